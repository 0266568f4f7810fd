/*
 * Stand-in for the AppLovin ad SDK's entry point (an outside ad SDK that is not here).
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk();
    }
}
