/*
 * Stand-in for the AppLovin ad SDK's settings (an outside ad SDK that is not here).
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private String autoPreloadTypes;
    private String autoPreloadSizes;
    private boolean verboseLogging;

    public void setAutoPreloadTypes(String autoPreloadTypes) {
        this.autoPreloadTypes = autoPreloadTypes;
    }

    public void setAutoPreloadSizes(String autoPreloadSizes) {
        this.autoPreloadSizes = autoPreloadSizes;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
