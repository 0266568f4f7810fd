/*
 * Stand-in for the AdColony ad SDK's AdColonyReward (an outside ad SDK that is not here).
 */
package com.adcolony.sdk;

public class AdColonyReward {
    private final boolean success;

    AdColonyReward(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
