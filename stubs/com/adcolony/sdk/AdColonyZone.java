/*
 * Stand-in for the AdColony ad SDK's AdColonyZone (an outside ad SDK that is not here): a configured zone is a
 * valid, rewarded interstitial zone (type 0).
 */
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;
    private final boolean configured;

    AdColonyZone(String zoneId, boolean configured) {
        this.zoneId = zoneId;
        this.configured = configured;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isValid() {
        return configured;
    }

    public boolean isRewarded() {
        return configured;
    }

    public int getZoneType() {
        return 0;
    }
}
