/*
 * Bridges Unity script calls to HyprMediate and sends HyprMediate's listener events back to Unity.
 * The static methods are the entry points; each makes sure the shared instance exists before it
 * forwards to HyprMediate. Every event goes through UnitySendMessage to the game object named
 * HyprMediate, with its own callback method name and a string payload, which is JSON when the
 * event carries data.
 */
package com.draratix.mediate;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

public class UnityInterpreter implements HyprMediateListener {
    /**
     * Held statically so that the listener registered with HyprMediate stays the same object
     * across calls.
     */
    private static UnityInterpreter sharedInterpreter;

    public static void checkInventory() {
        Log.i("Unity", "Entered public static void canShowAd() method in UnityInterpreter.java");
        getInstance();
        HyprMediate.getInstance().checkInventory();
    }

    /**
     * Lazy singleton. Only the call that creates it registers it as HyprMediate's listener; every
     * entry point calls it, so answers reach Unity even before initialize.
     */
    public static UnityInterpreter getInstance() {
        if (sharedInterpreter == null) {
            sharedInterpreter = new UnityInterpreter();
            HyprMediate.getInstance().setListener(sharedInterpreter);
        }
        return sharedInterpreter;
    }

    public static void initialize(Activity activity, String hyprMediateProperty, String hyprMediateDistributor, String hyprMediateUser) {
        UnityInterpreter interpreter = getInstance();
        // The interpreter is also passed to initialize as its listener argument.
        HyprMediate.getInstance().initialize(activity, hyprMediateProperty, hyprMediateDistributor, hyprMediateUser, interpreter);
    }

    public static void showAd() {
        getInstance();
        HyprMediate.getInstance().showAd();
    }

    @Override
    public void hyprMediateCanShowAd(boolean canShowAd) {
        // Unity receives the result as the literal text true or false.
        UnityPlayer.UnitySendMessage("HyprMediate", "NativeInventoryCallback", canShowAd ? "true" : "false");
    }

    @Override
    public void hyprMediateErrorOccurred(HyprMediateError error) {
        JsonObject json = new JsonObject();
        // errorType carries the ErrorType's readable text, such as Failed to deliver reward, not
        // the enum constant name.
        json.addProperty("errorType", error.errorType().toString());
        json.addProperty("errorTitle", error.errorTitle());
        json.addProperty("errorDescription", error.errorDescription());
        UnityPlayer.UnitySendMessage("HyprMediate", "NativeErrorCallback", json.toString());
    }

    @Override
    public void hyprMediateFinishedDisplaying() {
        // Events without data send an empty string as the message.
        UnityPlayer.UnitySendMessage("HyprMediate", "NativeAdFinishedCallback", "");
    }

    @Override
    public void hyprMediateRewardDelivered(HyprMediateReward reward) {
        JsonObject json = new JsonObject();
        // The amount goes in as a JSON number and the name as a JSON string.
        json.addProperty("virtualCurrencyAmount", reward.virtualCurrencyAmount());
        json.addProperty("virtualCurrencyName", reward.virtualCurrencyName());
        UnityPlayer.UnitySendMessage("HyprMediate", "NativeRewardCallback", json.toString());
    }

    @Override
    public void hyprMediateStartedDisplaying() {
        UnityPlayer.UnitySendMessage("HyprMediate", "NativeAdStartedCallback", "");
    }
}
