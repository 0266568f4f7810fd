/*
 * Forwards an incoming link intent to the app's launcher activity and reports the link URL to the
 * Unity side as a "deeplink_url:<url>" message. The latest message is kept in a static field so it
 * can be polled later. The launcher class is looked up from the package manager on each create,
 * and the Unity player activity is used when that lookup fails. A separate static method reads the
 * clipboard and reports it as a "retrieval_url" message only when its first item parses as a URI
 * with a query string.
 */
package com.belbeza.centraltech;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class DeeplinkActivity extends Activity {

    private static final String LOG_TAG = "DeeplinkActivity";
    /**
     * Static, so it outlives this short-lived activity; it holds the formatted message rather than
     * the raw URL, and stays null until the first onCreate.
     */
    private static String lastDeeplink;

    private static String formatDeeplinkUrlMessage(String url) {
        return String.format("%s:%s", "deeplink_url", url);
    }

    private static String formatRetrievalUrlMessage(String url) {
        return String.format("%s:%s", "retrieval_url", url);
    }

    public static String getLastDeeplink() {
        return lastDeeplink;
    }

    /**
     * Any exception yields UnityPlayerActivity instead, including a null launch intent or a class
     * name that cannot be loaded.
     */
    private Class<?> getMainActivityClass() {
        String packageName = getPackageName();
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            String className = launchIntentForPackage.getComponent().getClassName();
            Log.d(LOG_TAG, String.format("Launch intent class: %s", className));
            return Class.forName(className);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to find Main Activity Class");
            return UnityPlayerActivity.class;
        }
    }

    public static String readClipboard() {
        ClipData primaryClip = ((ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (primaryClip != null && primaryClip.getItemCount() > 0) {
            CharSequence text = primaryClip.getItemAt(0).getText();
            if (text != null) {
                Uri uri = Uri.parse(text.toString());
                // Uri.parse accepts almost any text, so the query string is the only test that the
                // text looks like a link.
                if (uri.getQuery() != null) {
                    return formatRetrievalUrlMessage(uri.toString());
                }
                return null;
            }
            return null;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Class<?> mainActivityClass = getMainActivityClass();
        // The received intent is reused, so its data URI and extras carry over to the main
        // activity.
        intent.setClass(this, mainActivityClass);
        String url = intent.getData().toString();
        Log.d(LOG_TAG, String.format("Received App Link URL: %s", url));
        String deeplinkMessage = formatDeeplinkUrlMessage(url);
        // Stored before the Unity message is sent, so getLastDeeplink already returns it when the
        // message arrives.
        lastDeeplink = deeplinkMessage;
        startActivityWithSafeDkLog(this, intent);
        UnityPlayer.UnitySendMessage("BelbeZa.DeepLinksSdk", "ReceiveNativeMessage", deeplinkMessage);
        // The activity only relays, so it finishes right after starting the main activity.
        finish();
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void startActivityWithSafeDkLog(Context context, Intent intent) {
        // The log line is written even when the intent is null and nothing is started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
