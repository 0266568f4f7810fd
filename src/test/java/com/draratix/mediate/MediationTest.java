/*
 * Drives the SDK end to end against a local configuration server that reads its answers from files
 * in a temporary folder. Before each test, the server is started, SdkManager is pointed at its URL
 * through a system property, the static singletons are cleared and ServicesActivity is launched.
 * Each test writes a configuration with serve and calls UnityInterpreter as Unity would. It then
 * polls with waitFor, which runs the main Looper between sleeps, until an expected Unity message
 * or state appears. Results are read back from ShadowLog: Unity messages through UnityMessages,
 * and the SDK's own log through the HYPRMEDIATE_LOG tag.
 */
package com.draratix.mediate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.draratix.mediate.server.ConfigurationServer;
import com.galreto.servicesplugin.ServicesActivity;
import com.unity3d.player.UnityMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Drives the mediation as Unity does, through UnityInterpreter, against the configuration server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    /**
     * The configuration is written to a file named after this key. A key with no file behind it
     * makes initialize log "Unknown API key".
     */
    static final String KEY = "test-key";
    static final String MARKETPLACE = "{\"providerName\":\"Hypr Marketplace\",\"eCPM\":800,\"providerID\":1,\"propertyID\":\"p\",\"distributorID\":\"d\"}";

    /**
     * Each of these is the only provider in its showAdThroughOnly test. With exchange rate 100,
     * eCPMs 90, 80 and 70 give rewards of 9, 8 and 7 (for example 90 x 100 / 1000 = 9), all under
     * the maximum of 50.
     */
    static final String ADCOLONY = "{\"providerName\":\"AdColony\",\"eCPM\":90,\"providerID\":2,\"appID\":\"app\",\"zoneIds\":[\"zone\"]}";
    static final String APPLOVIN = "{\"providerName\":\"AppLovin\",\"eCPM\":80,\"providerID\":3,\"sdkKey\":\"sdk-key\"}";
    static final String VUNGLE = "{\"providerName\":\"Vungle\",\"eCPM\":70,\"providerID\":4,\"appID\":\"vungle\"}";

    /**
     * A fresh folder per test keeps files served by one test away from the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ConfigurationServer server;
    ActivityController<ServicesActivity> game;

    @Before
    public void start() throws Exception {
        server = new ConfigurationServer(folder.getRoot(), 0);
        // Set before any initialize call, so configuration fetches go to this server rather than
        // elsewhere.
        System.setProperty(SdkManager.CONFIGURATION_URL_PROPERTY, server.url());
        // These singletons and the flag below are static and keep their values from one test to
        // the next. Without the reset, adapters or a busy state from an earlier test would leak
        // in. The field sharedInterpreter is private, so it is cleared through reflection.
        HyprMediate.instance = null;
        SdkManager.instance = null;
        Field interpreter = UnityInterpreter.class.getDeclaredField("sharedInterpreter");
        interpreter.setAccessible(true);
        interpreter.set(null, null);
        AdDisplayState.onAdDisplayEnded();
        // setup() runs the activity through create, start and resume. Its onCreate starts reading
        // the install referrer.
        game = Robolectric.buildActivity(ServicesActivity.class).setup();
        // Drops the launch's logs so that logged() and unity() see only what the test itself
        // causes.
        ShadowLog.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    void serve(long ttl, String... providers) throws Exception {
        // The virtual currency values (rate 100, min 1, max 50) are the inputs to every reward
        // asserted below. With no providers, the array is empty.
        String json = "{\"configurationTTL\":" + ttl + ",\"analyticsConfiguration\":{\"enabled\":true},"
                + "\"virtualCurrency\":{\"name\":\"Gems\",\"exchangeRate\":100,\"rewardMin\":1,\"rewardMax\":50},"
                + "\"adProviderConfigurations\":[" + String.join(",", providers) + "]}";
        // Writing again overwrites the file; expiredConfigurationIsFetchedAgainBeforeSearch relies
        // on this to change the answer mid-test.
        Files.write(new File(folder.getRoot(), KEY + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds. Each round first runs tasks posted to the
        // main Looper, such as the ad SDK callbacks, which would not run otherwise. The assert
        // fails the test if the condition never held.
        for (int wait = 0; wait < 1000 && !condition.getAsBoolean(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    void initialize(String apiKey, String userId) throws InterruptedException {
        UnityInterpreter.initialize(game.get(), apiKey, userId, null);
        // initialize returns before loading ends, so the test waits until the SDK is no longer
        // busy.
        waitFor(() -> !HyprMediate.getInstance().isBusy());
    }

    /** The message that the Unity object HyprMediate got through the method, once it came. */
    static String unity(String method) throws InterruptedException {
        // A message such as "HyprMediate|NativeInventoryCallback|true" yields "true". The first
        // match is returned, so a repeated callback reads the earliest one unless the log is
        // cleared.
        String prefix = "HyprMediate|" + method + "|";
        waitFor(() -> UnityMessages.sent().stream().anyMatch(m -> m.startsWith(prefix)));
        return UnityMessages.sent().stream().filter(m -> m.startsWith(prefix)).findFirst().get().substring(prefix.length());
    }

    static boolean logged(String text) {
        return ShadowLog.getLogsForTag("HYPRMEDIATE_LOG").stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Android's part of a marketplace display: starts the adapter activity and returns the offer's result. */
    void playMarketplaceOffer(int resultCode) {
        // showAd started HyprMarketplaceAdapterActivity from the game activity. It is built from
        // that intent, the offer it started for a result is answered with resultCode, and the host
        // must then finish.
        Intent next = shadowOf(game.get()).getNextStartedActivity();
        HyprMarketplaceAdapterActivity host = Robolectric.buildActivity(HyprMarketplaceAdapterActivity.class, next).setup().get();
        Intent offer = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(offer, resultCode, null);
        assertTrue(host.isFinishing());
    }

    @Test
    public void initializeLoadsMarketplaceAndInventoryIsAvailable() throws Exception {
        serve(3600, MARKETPLACE);
        initialize(KEY, "user-1");

        assertEquals(1, HyprMediate.getInstance().getAdapters().size());
        assertTrue(HyprMediate.getInstance().getAdapters().get(0) instanceof HyprMarketplace_HyprAdapter);
        UnityInterpreter.checkInventory();
        assertEquals("true", unity("NativeInventoryCallback"));
    }

    @Test
    public void callsBeforeInitializeAnswerNoAd() throws Exception {
        // Before initialize, inventory answers false and showAd reports an error instead of
        // starting.
        UnityInterpreter.checkInventory();
        assertEquals("false", unity("NativeInventoryCallback"));
        UnityInterpreter.showAd();
        assertTrue(unity("NativeErrorCallback").contains("The SDK has not been initialized"));
        HyprMediate.getInstance().setUserId("user-2");
        assertTrue(logged("HyprMediate was not initialized before calling setUserId"));
    }

    @Test
    public void initializeReportsMistakesAndLoadsNothing() throws Exception {
        // No waitFor here: an empty userId is rejected before any load, so the adapter list stays
        // null.
        UnityInterpreter.initialize(game.get(), KEY, "", null);
        assertTrue(logged("userId must be a non empty string"));
        assertNull(HyprMediate.getInstance().getAdapters());

        initialize("unknown-key", "user-1");
        assertTrue(logged("Configuration failed to load. Please check your API token. Unknown API key unknown-key"));
        assertNull(HyprMediate.getInstance().getAdapters());

        // The expected log names the adapter as providerName followed by _HyprAdapter. When that
        // adapter cannot be loaded, the list is empty rather than null.
        serve(3600, "{\"providerName\":\"Nowhere\",\"eCPM\":800,\"providerID\":9}");
        initialize(KEY, "user-1");
        assertTrue(logged("Adapter Nowhere_HyprAdapter is unavailable"));
        assertEquals(0, HyprMediate.getInstance().getAdapters().size());
    }

    @Test
    public void showAdThroughMarketplaceRewardsAndNextAdIsFound() throws Exception {
        serve(3600, MARKETPLACE);
        initialize(KEY, "user-1");

        UnityInterpreter.showAd();
        assertEquals("", unity("NativeAdStartedCallback"));
        playMarketplaceOffer(Activity.RESULT_OK);
        assertEquals("", unity("NativeAdFinishedCallback"));
        // eCPM 800 x rate 100 / 1000 = 80, capped at the maximum 50
        assertEquals("{\"virtualCurrencyAmount\":50,\"virtualCurrencyName\":\"Gems\"}", unity("NativeRewardCallback"));

        // Without clearing, unity() would return the first display's messages again.
        ShadowLog.clear();
        UnityInterpreter.showAd();
        assertEquals("", unity("NativeAdStartedCallback"));
        playMarketplaceOffer(Activity.RESULT_CANCELED);
        // A cancelled offer reports an error, gives no reward, and still ends the display.
        assertTrue(unity("NativeErrorCallback").contains("User cancelled offer for HyprMarketplace"));
        assertEquals("", unity("NativeAdFinishedCallback"));
    }

    @Test
    public void setUserIdReachesLoadedAdapter() throws Exception {
        serve(3600, MARKETPLACE);
        initialize(KEY, "user-1");

        HyprMediate.getInstance().setUserId("user-2");
        assertTrue(ShadowLog.getLogsForTag("DraraTix").stream().anyMatch(item -> item.msg.endsWith("user user-2")));
    }

    @Test
    public void expiredConfigurationIsFetchedAgainBeforeSearch() throws Exception {
        // A TTL of 0 makes the configuration stale at once. Serving an empty list then makes the
        // next inventory check fetch again, find nothing and empty the adapter list.
        serve(0, MARKETPLACE);
        initialize(KEY, "user-1");
        serve(0);

        UnityInterpreter.checkInventory();
        assertEquals("false", unity("NativeInventoryCallback"));
        assertEquals(0, HyprMediate.getInstance().getAdapters().size());
    }

    @Test
    public void mainActivityResumeClosesDisplay() throws Exception {
        serve(3600, MARKETPLACE);
        initialize(KEY, "user-1");
        UnityInterpreter.showAd();
        assertEquals("", unity("NativeAdStartedCallback"));

        // Resuming the main activity while an ad is up ends the display. This clears both the busy
        // and the showing flags.
        game.pause().resume();
        assertEquals("", unity("NativeAdFinishedCallback"));
        assertTrue(!HyprMediate.getInstance().isBusy() && !AdDisplayState.isShowingAd());
    }

    private void showAdThroughOnly(String provider, long reward) throws Exception {
        serve(3600, provider);
        initialize(KEY, "user-1");

        UnityInterpreter.showAd();
        assertEquals("", unity("NativeAdStartedCallback"));
        assertEquals("{\"virtualCurrencyAmount\":" + reward + ",\"virtualCurrencyName\":\"Gems\"}", unity("NativeRewardCallback"));
        assertEquals("", unity("NativeAdFinishedCallback"));
    }

    @Test
    public void showAdThroughAdColony() throws Exception {
        showAdThroughOnly(ADCOLONY, 9);
    }

    @Test
    public void showAdThroughAppLovin() throws Exception {
        showAdThroughOnly(APPLOVIN, 8);
    }

    @Test
    public void showAdThroughVungle() throws Exception {
        showAdThroughOnly(VUNGLE, 7);
    }

    @Test
    public void firstProviderInListOrderWinsAndInvalidConfigIsNotLoaded() throws Exception {
        // The key "abc" has 3 characters and fails the 4-character rule, so 2 of 3 adapters load.
        // Vungle, with eCPM 70, shows ahead of AdColony at 90, so list order, not eCPM, picks the
        // provider.
        serve(3600, APPLOVIN.replace("sdk-key", "abc"), VUNGLE, ADCOLONY);
        initialize(KEY, "user-1");

        assertTrue(logged("sdkKey must contain at least 4 characters"));
        assertEquals(2, HyprMediate.getInstance().getAdapters().size());
        UnityInterpreter.checkInventory();
        assertEquals("true", unity("NativeInventoryCallback"));
        UnityInterpreter.showAd();
        assertTrue(logged("Vungle_HyprAdapter is showing an ad"));
    }
}
