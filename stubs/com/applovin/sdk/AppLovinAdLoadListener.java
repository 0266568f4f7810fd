/*
 * Stand-in for the AppLovin ad SDK's load listener (an outside ad SDK that is not here).
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
