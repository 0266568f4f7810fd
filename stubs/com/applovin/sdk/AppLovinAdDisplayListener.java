/*
 * Stand-in for the AppLovin ad SDK's display listener (an outside ad SDK that is not here).
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
