/*
 * Adapts the VunglePub SDK to the mediation adapter interface. init checks the appID entry, starts
 * the SDK, registers a VungleListener and marks ads as incentivized for the given user. canShowAd
 * and showAd query the SDK's playability, and the listener turns SDK ad events into delegate calls
 * after reposting them to the main looper. A thread assertion guards most entry points and throws
 * only in a debuggable app running off the main looper.
 */
package com.draratix.mediate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class Vungle_HyprAdapter implements HyprMediateAdapter {
    private static final int REQUIRED_MEDIATION_API_VERSION = 2;
    private static final int ADAPTER_VERSION = 7;
    private static final String ERROR_NO_AD_AVAILABLE_TO_PLAY = "No ad available to play";
    /**
     * False until init reads the debuggable flag, so assertions made before init never throw.
     */
    private boolean mCanThrowException = false;

    static final String HYPR_MEDIATE_APP_CONFIG_KEY_VUNGLE_APP_ID = "appID";
    static final String AD_PROVIDER = "Vungle";

    /**
     * Taken from the SDK singleton when the adapter object is constructed, so adapter instances
     * share one SDK object.
     */
    VunglePub mVunglePub=VunglePub.getInstance();

    HyprMediateAdapterDelegate mHyprMediateAdapterDelegate;

    VungleListener vungleListener;

    @Override
    public String adProviderSdkVersion() {
        return "VungleDroid/4.0.2";
    }

    protected void assertMyLooperIsMainLooper() {
        // Passes when either side is true: on the main looper, or in a non-debuggable app; only a
        // debuggable app on another thread reaches the throw.
        if (Looper.getMainLooper().equals(Looper.myLooper()) | !mCanThrowException) { // Our method is allowed to run on both threads when the app is not debuggable
            return; // Success
        }

        throw new RuntimeException("Expected to be on the main thread, but something went wrong. If you experience this error, please contact publishing@mediation.example.");
    }

    @Override
    public void canShowAd(HyprMediate.CanShowAdCallback callback) {
        assertMyLooperIsMainLooper();
        // The callback runs synchronously with the SDK's current playability.
        callback.OnResult(mVunglePub.isAdPlayable());
    }

    @Override
    public HyprMediateAdapter init(final Activity activity, JsonObject hyprMediatePrimaryInfo, String hyprMediateUserID, HyprMediateAdapterDelegate hyprMediateDelegate) {

        // mCanThrowException - only in a debuggable app does running off the main looper throw.
        mCanThrowException=(activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // The assertion comes after the flag is set, so in a debuggable app init itself is
        // checked.
        assertMyLooperIsMainLooper();

        // The delegate is stored before validation, so the failure reports below and any later
        // listener events both use it.
        mHyprMediateAdapterDelegate=hyprMediateDelegate;

        if (!hyprMediatePrimaryInfo.has(HYPR_MEDIATE_APP_CONFIG_KEY_VUNGLE_APP_ID)) {
            mHyprMediateAdapterDelegate.mediateAdapterFailedToInitializeWithError(this, "Vungle_HyprAdapter could not initialize - app_id is a required field");
            return null;
        }
        JsonElement appIDJSONElement=hyprMediatePrimaryInfo.get(HYPR_MEDIATE_APP_CONFIG_KEY_VUNGLE_APP_ID);
        // An appID that is present but is a number, object or JSON null gets a different message
        // from a missing one.
        if (!appIDJSONElement.isJsonPrimitive() || !appIDJSONElement.getAsJsonPrimitive().isString()) {
            mHyprMediateAdapterDelegate.mediateAdapterFailedToInitializeWithError(this, "Vungle_HyprAdapter could not initialize - app_id must be a string");
            return null;
        }
        String vungleAppID=hyprMediatePrimaryInfo.get(HYPR_MEDIATE_APP_CONFIG_KEY_VUNGLE_APP_ID).getAsString();

        // The SDK is started with the appID before listeners and ad config are set on it.
        mVunglePub.init(activity, vungleAppID);
        // Each init creates and registers a new listener.
        vungleListener = new VungleListener();
        mVunglePub.setEventListeners(vungleListener);
        mVunglePub.getGlobalAdConfig().setIncentivizedUserId(hyprMediateUserID);
        // Ads are marked incentivized for the user id set just above; setUserId later replaces
        // only the id.
        mVunglePub.getGlobalAdConfig().setIncentivized(true);
        return this;
    }

    @Override
    public void onPause(Activity activity) {
        assertMyLooperIsMainLooper();
        // Pause and resume are forwarded so the SDK follows the host activity's lifecycle.
        mVunglePub.onPause();
    }

    @Override
    public void onResume(Activity activity) {
        assertMyLooperIsMainLooper();
        mVunglePub.onResume();
    }

    @Override
    public int requiredAdapterAPIVersion() {
        return REQUIRED_MEDIATION_API_VERSION;
    }

    @Override
    public void setUserId(String userId) {
        assertMyLooperIsMainLooper();
        mVunglePub.getGlobalAdConfig().setIncentivizedUserId(userId);
    }

    /**
     *
     * @param activity The host {@link Activity} of your ad. Since we do not use this parameter,
     *                 you may use this {@link Activity} or any other appropriate {@link
     *                 Activity}.
     */
    @Override
    public void showAd(Activity activity) {
        assertMyLooperIsMainLooper();
        // Playability is checked again because it can change after canShowAd; when no ad is
        // playable, the delegate gets an AD_ERROR display failure instead of playAd.
        if(mVunglePub.isAdPlayable()){
            mVunglePub.playAd();
        }
        else{
            this.mHyprMediateAdapterDelegate.mediateAdapterFailedToDisplay(this, new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, AD_PROVIDER, "Vungle stopped having an ad available just before attempting to play an ad."));
        }
    }

    @Override
    public int version() {
        return ADAPTER_VERSION;
    }

    /**
     * Each SDK callback that reaches the delegate is first posted to the main looper, so the
     * delegate always runs there and the thread assertion inside passes.
     */
    public class VungleListener implements EventListener {

        @Override
        public void onAdEnd(final boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            Handler handler=new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    assertMyLooperIsMainLooper();
                    // Finished displaying is always reported first, followed by either the reward
                    // for a successful view or a REWARD_ERROR treating the view as a cancelled
                    // offer.
                    mHyprMediateAdapterDelegate.mediateAdapterFinishedDisplaying(Vungle_HyprAdapter.this);
                    if (wasSuccessfulView) {
                        mHyprMediateAdapterDelegate.mediateAdapterRewardReceived(Vungle_HyprAdapter.this);
                    }
                    else {
                        mHyprMediateAdapterDelegate.mediateAdapterErrorOccurred(Vungle_HyprAdapter.this, new HyprMediateError(HyprMediateError.ErrorType.REWARD_ERROR, "onOfferCancelled", "User cancelled offer for Vungle"));
                    }
                }
            });
        }

        @Override
        public void onAdStart() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    assertMyLooperIsMainLooper();
                    mHyprMediateAdapterDelegate.mediateStartedDisplaying(Vungle_HyprAdapter.this);
                }
            });
        }

        @Override
        @Deprecated
        public void onVideoView(boolean b, int i, int i1) {
            // deprecated event
        }

        /**
         * Playability changes are ignored; canShowAd and showAd query the SDK directly instead.
         */
        @Override
        public void onAdPlayableChanged(boolean b) {
        }

        @Override
        public void onAdUnavailable(final String s) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    assertMyLooperIsMainLooper();
                    // The SDK's reason is appended to the fixed text, so reason X gives the
                    // description "No ad available to play : X".
                    mHyprMediateAdapterDelegate.mediateAdapterFailedToDisplay(Vungle_HyprAdapter.this,
                            new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, AD_PROVIDER, ERROR_NO_AD_AVAILABLE_TO_PLAY + " : " + s));
                }
            });

        }
    }
}
