/*
 * Callbacks to the game: whether an ad can show, errors, a delivered reward, and a display's start
 * and end.
 */
package com.draratix.mediate;

/**
 * Receives the results of HyprMediate calls.
 */
public interface HyprMediateListener {
    void hyprMediateCanShowAd(boolean canShowAd);

    void hyprMediateErrorOccurred(HyprMediateError error);

    void hyprMediateFinishedDisplaying();

    void hyprMediateRewardDelivered(HyprMediateReward reward);

    void hyprMediateStartedDisplaying();
}
