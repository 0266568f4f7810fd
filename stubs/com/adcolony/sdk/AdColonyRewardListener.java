/*
 * Stand-in for the AdColony ad SDK's AdColonyRewardListener (an outside ad SDK that is not here).
 */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
