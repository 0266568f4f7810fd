/*
 * Stand-in for the Vungle ad SDK's entry point (an outside ad SDK that is not here): once
 * initialized an ad is playable; playing it tells the listeners it started and ended as a
 * successful view.
 */
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private final AdConfig globalAdConfig = new AdConfig();
    private EventListener[] listeners = new EventListener[0];
    private String appId;

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId) {
        this.appId = appId;
        return true;
    }

    public void setEventListeners(EventListener... listeners) {
        this.listeners = listeners;
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public boolean isAdPlayable() {
        return appId != null;
    }

    public void playAd() {
        for (EventListener listener : listeners)
            listener.onAdStart();
        for (EventListener listener : listeners)
            listener.onAdEnd(true, false);
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
