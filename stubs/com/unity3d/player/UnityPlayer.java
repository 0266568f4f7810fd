/*
 * Stand-in for the Unity engine's UnityPlayer (Unity is the host program and is not here).
 * UnitySendMessage only logs the game object, method and message that would reach Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String LOG_TAG = "UnityPlayer";
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(LOG_TAG, gameObject + "|" + method + "|" + message);
    }
}
