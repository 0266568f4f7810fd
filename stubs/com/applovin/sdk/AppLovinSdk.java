/*
 * Stand-in for the AppLovin ad SDK's entry point (an outside ad SDK that is not here): it keeps
 * the SDK key and settings it was made with.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private final String sdkKey;
    private final AppLovinSdkSettings settings;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        this.sdkKey = sdkKey;
        this.settings = settings;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey, settings);
    }
}
