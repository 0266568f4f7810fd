/*
 * Stand-in for the Vungle ad SDK's global ad configuration (an outside ad SDK that is not here):
 * the stand-in always plays an incentivized ad, so the settings are accepted and not used.
 */
package com.vungle.publisher;

public class AdConfig {
    public void setIncentivizedUserId(String incentivizedUserId) {
    }

    public void setIncentivized(boolean incentivized) {
    }
}
