/*
 * Stand-in for the AppLovin ad SDK's ad (an outside ad SDK that is not here).
 */
package com.applovin.sdk;

public class AppLovinAd {
}
