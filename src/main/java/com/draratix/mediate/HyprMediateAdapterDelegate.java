/*
 * Callbacks an adapter uses to report back: general and display errors, an initialization failure
 * given as a message string, a reward, and a display's start and end.
 */
package com.draratix.mediate;

/**
 * What an adapter reports back to HyprMediate.
 */
public interface HyprMediateAdapterDelegate {
    void mediateAdapterErrorOccurred(HyprMediateAdapter adapter, HyprMediateError error);

    void mediateAdapterFailedToInitializeWithError(HyprMediateAdapter adapter, String error);

    void mediateAdapterFailedToDisplay(HyprMediateAdapter adapter, HyprMediateError error);

    void mediateAdapterRewardReceived(HyprMediateAdapter adapter);

    void mediateStartedDisplaying(HyprMediateAdapter adapter);

    void mediateAdapterFinishedDisplaying(HyprMediateAdapter adapter);
}
