/*
 * Stand-in for the AppLovin ad SDK's settings (an outside ad SDK that is not here): the stand-in
 * SDK has no preloading or logging to set, so the settings are accepted and not used.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setAutoPreloadTypes(String autoPreloadTypes) {
    }

    public void setAutoPreloadSizes(String autoPreloadSizes) {
    }

    public void setVerboseLogging(boolean verboseLogging) {
    }
}
