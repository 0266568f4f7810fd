/*
 * Stand-in for the Vungle ad SDK's global ad configuration (an outside ad SDK that is not here).
 */
package com.vungle.publisher;

public class AdConfig {
    private String incentivizedUserId;
    private boolean incentivized;

    public void setIncentivizedUserId(String incentivizedUserId) {
        this.incentivizedUserId = incentivizedUserId;
    }

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }
}
