/*
 * Checks DeeplinkActivity under Robolectric. An https app link must resolve to it, and it must
 * then launch the app's launcher with the same data, send Unity a deeplink_url message, remember
 * that message as the last deeplink, and finish. When ServicesActivity is removed from the package
 * manager, it starts UnityPlayerActivity instead. readClipboard must answer for a link with a
 * query and give null for an empty clipboard or plain words.
 */
package com.belbeza.centraltech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import com.galreto.servicesplugin.ServicesActivity;
import com.unity3d.player.UnityMessages;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkActivityTest {
    private static final String LINK = "https://links.belbeza.com/open?item=42";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // currentActivity is static, so clearing it keeps each test from starting with an activity
        // set by another test.
        UnityPlayer.currentActivity = null;
    }

    private DeeplinkActivity openAppLink() {
        // The BROWSABLE category is needed for the link to match an app link filter, as it would
        // when opened from a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).addCategory(Intent.CATEGORY_BROWSABLE);
        ComponentName handler = intent.resolveActivity(context.getPackageManager());
        // The link has to resolve to DeeplinkActivity itself, not just be delivered to it.
        assertEquals(DeeplinkActivity.class.getName(), handler.getClassName());
        return Robolectric.buildActivity(DeeplinkActivity.class, intent.setComponent(handler)).setup().get();
    }

    @Test
    public void appLinkStartsLauncherAndReachesUnity() {
        DeeplinkActivity activity = openAppLink();

        // The activity's first started intent has to be the launcher, carrying the link as its
        // data.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServicesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse(LINK), started.getData());
        // Unity's message is the receiver, method and payload joined by "|", with the payload
        // prefixed deeplink_url:.
        assertTrue(UnityMessages.sent().contains("BelbeZa.DeepLinksSdk|ReceiveNativeMessage|deeplink_url:" + LINK));
        assertEquals("deeplink_url:" + LINK, DeeplinkActivity.getLastDeeplink());
        // DeeplinkActivity hands the link on and closes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLinkFallsBackToUnityPlayerActivityWithoutLauncher() {
        // Removing the launcher from the package manager forces the fallback to
        // UnityPlayerActivity.
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName(context, ServicesActivity.class));

        Intent started = shadowOf(openAppLink()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void readClipboardAnswersOnlyLinksWithQuery() {
        Robolectric.buildActivity(ServicesActivity.class).setup();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard gives null.
        assertNull(DeeplinkActivity.readClipboard());

        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://links.belbeza.com/r?code=7"));
        // A link with a query comes back with the retrieval_url: prefix.
        assertEquals("retrieval_url:https://links.belbeza.com/r?code=7", DeeplinkActivity.readClipboard());

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "just some words"));
        // Text that is not a link gives null again, even though the clipboard had held a link
        // before.
        assertNull(DeeplinkActivity.readClipboard());
    }
}
