package com.draratix.mediate;

/**
 * Whether an ad is showing. While it is, no adapter is offered for another ad.
 */
public final class AdDisplayState {
    private static boolean showingAd;

    private AdDisplayState() {
    }

    public static synchronized void onShowAd() {
        showingAd = true;
    }

    public static synchronized void onAdDisplayEnded() {
        showingAd = false;
    }

    public static synchronized boolean isShowingAd() {
        return showingAd;
    }
}
