/*
 * Stand-in for the AdColony ad SDK's AdColony (an outside ad SDK that is not here): configure keeps the
 * zones; a request for a configured zone is filled on the main Looper, any other is not.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
    private static final Set<String> zones = new HashSet<String>();
    static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        zones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (zones.contains(zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(getZone(zoneId));
                }
            }
        });
        return true;
    }

    public static AdColonyZone getZone(String zoneId) {
        return new AdColonyZone(zoneId, zones.contains(zoneId));
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean setAppOptions(AdColonyAppOptions options) {
        return true;
    }

    public static String getSDKVersion() {
        return "3.0.0";
    }
}
