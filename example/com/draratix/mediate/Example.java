package com.draratix.mediate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.belbeza.centraltech.DeeplinkActivity;
import com.belbeza.centraltech.InstallReferrerActivity;
import com.belbeza.centraltech.PlayStoreStandIn;
import com.draratix.mediate.server.ConfigurationServer;
import com.galreto.servicesplugin.ServicesActivity;
import com.lantatra.providermanager.JudiContentResolver;
import com.lantatra.providermanager.JudiPersistence;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.video.module.MBridgeVideoView;
import com.unity3d.player.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Does the hosts' part: Android (Robolectric) starts the activities and the provider, and the
 * calls below are the ones the game's Unity scripts make. Prints what reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Index of the first Unity message not yet echoed; print advances it and the waitFor
     * conditions compare the message count against it.
     */
    private int printed;

    private void print(String step) {
        System.out.println("== " + step);
        // Echoes the tail from printed onward; with printed at 3 and five messages sent, messages
        // 3 and 4 are printed and printed becomes 5.
        for (String message : UnityMessages.sent().subList(printed, UnityMessages.sent().size()))
            System.out.println("   Unity <- " + message);
        printed = UnityMessages.sent().size();
    }

    /**
     * Polls at most 1000 times with a 10 ms sleep, so it gives up after about ten seconds without
     * failing, and the next print shows whatever has arrived by then.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int wait = 0; wait < 1000 && !condition.getAsBoolean(); wait++) {
            // Idling the main Looper runs callbacks posted to it, such as the ones
            // SdkManager.runOnMainThread posts; without this the condition could never turn true
            // while the test holds the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationServer server = new ConfigurationServer(new File("stubs/configurations"), 0);
        // Has to be set before mediation is initialized, because fetchConfiguration reads this
        // property each time it builds the request URL.
        System.setProperty("com.draratix.mediate.configurationUrl", server.url());
        // Installed before the launch and before InstallReferrerActivity connects, so the referrer
        // steps have an answer to give.
        PlayStoreStandIn.install(app, "utm_source=universallink&utm_medium=email");

        Activity game = Robolectric.buildActivity(ServicesActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Runs what the launcher's onCreate posted to the main Looper before accessFrom is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        print("launch: ServicesActivity.accessFrom = " + ServicesActivity.accessFrom);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.belbeza.com/open?item=42"));
        Robolectric.buildActivity(DeeplinkActivity.class, link.setComponent(link.resolveActivity(app.getPackageManager()))).setup();
        print("app link: getLastDeeplink() = " + DeeplinkActivity.getLastDeeplink());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "https://links.belbeza.com/r?code=7"));
        print("readClipboard() = " + DeeplinkActivity.readClipboard());

        new InstallReferrerActivity(app).startConnection();
        // startConnection answers on a thread of its own, so this waits for at least one new Unity
        // message.
        waitFor(() -> UnityMessages.sent().size() > printed);
        print("install referrer");

        app.getSharedPreferences(JudiPersistence.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(JudiPersistence.KEY_JUDI, "J-2026").commit();
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.belbeza.centraltech.judi/judi"), new String[]{"judi"}, null, null, null)) {
            cursor.moveToFirst();
            print("provider query: judi = " + cursor.getString(0));
        }
        print("retrieveJudi() = " + new JudiContentResolver(app).retrieveJudi());

        UnityInterpreter.initialize(game, "demo-key", "player-1", null);
        // Waits for mediation to finish initializing before the loaded adapters are listed by
        // their record names.
        waitFor(() -> !HyprMediate.getInstance().isBusy());
        StringBuilder loaded = new StringBuilder();
        for (HyprMediateAdapter adapter : HyprMediate.getInstance().getAdapters())
            loaded.append(' ').append(SdkManager.getInstance().getAdapterName(adapter));
        print("initialize: adapters loaded:" + loaded);
        UnityInterpreter.checkInventory();
        waitFor(() -> UnityMessages.sent().size() > printed);
        print("checkInventory");
        UnityInterpreter.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        // showAd starts the marketplace host activity from the game; building that activity from
        // the started intent is what lets it run.
        Activity host = Robolectric.buildActivity(HyprMarketplaceAdapterActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Delivers RESULT_OK for the activity the host started for a result, which counts as the
        // offer being completed.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        print("showAd through the marketplace, offer completed");
        // The log is cleared so that the first entry read under the tag below is the one setUserId
        // writes.
        ShadowLog.clear();
        printed = 0;
        HyprMediate.getInstance().setUserId("player-2");
        print("setUserId: " + ShadowLog.getLogsForTag("DraraTix").get(0).msg);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MBridgeVideoView video = new MBridgeVideoView(screen);
        video.campaign = new CampaignEx(new CampaignEx.RewardTemplateMode(902));
        TextView label = new TextView(screen);
        label.setClickable(true);
        video.addView(label);
        screen.setContentView(video);
        // Clicks the child label inside the video view; the print then shows the campaign's click
        // source and the first log line under the view's tag.
        label.performClick();
        print("video view click: click source " + video.campaign.triggerClickSource + ", action "
                + ShadowLog.getLogsForTag(MBridgeVideoView.LOG_TAG).get(0).msg);
        server.stop();
    }
}
