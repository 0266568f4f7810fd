package com.draratix.mediate;

import android.app.Activity;

import com.google.gson.JsonObject;

/**
 * An ad provider adapter. HyprMediate loads it by name, initializes it with its configuration and
 * asks it for ads.
 */
public interface HyprMediateAdapter {
    String adProviderSdkVersion();

    void canShowAd(HyprMediate.CanShowAdCallback callback);

    /**
     * @return the adapter to use, or null when the configuration is unusable; the delegate is told
     * why.
     */
    HyprMediateAdapter init(Activity activity, JsonObject config, String userId, HyprMediateAdapterDelegate delegate);

    void onPause(Activity activity);

    void onResume(Activity activity);

    int requiredAdapterAPIVersion();

    void setUserId(String userId);

    void showAd(Activity activity);

    int version();
}
