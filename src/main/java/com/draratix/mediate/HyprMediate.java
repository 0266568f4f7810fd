package com.draratix.mediate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point to hyprMediate Android SDK.
 * <p>
 * The purpose of this class is to facilitate multiple ad providers.  It functions by connecting
 * the user to any available ad provider.
 * <p>
 * In order to initialize the hyprMediate SDK, call:
 * HyprMediate.getInstance().initialize(activity, mediateApiKey, userId, listener);
 * <p>
 * The user's id can be changed with
 * <p>
 * HyprMediate.getInstance().setUserId(String id);
 * <p>
 * Whenever the user receives a reward, hyprMediateRewardDelivered is called on your listener.
 * <p>
 * In order to check for an ad, call:
 * <p>
 * HyprMediate.getInstance().checkInventory();
 * <p>
 * In order to display an ad, call:
 * <p>
 * HyprMediate.getInstance().showAd();
 */
public class HyprMediate {
    /**
     * The enum AvailabilityState represents the possible values of whether an HyprMediateAdapter
     * <p>
     * can or cannot presently show an ad.  It is necessary to keep track of availability for each ad
     * <p>
     * provider adapter being tested since we stop checking as soon as the first available ad
     * <p>
     * provider is encountered.
     */
    protected enum AvailabilityState {
        /**
         * The availability state when an adapter has not yet been queried.
         */
        MEDIATION_AVAILABILITY_STATE_UNKNOWN,
        /**
         * The availability state when an adapter has been queried and can show an ad.
         */
        MEDIATION_AVAILABILITY_STATE_AVAILABLE,
        /**
         * The availability state when an adapter has been queried and cannot show an ad.
         */
        MEDIATION_AVAILABILITY_STATE_UNAVAILABLE
    }

    /**
     * An InvalidAdapter exception to throw if the hyprMediate adapter is incorrectly packaged.
     */
    public static class InvalidAdapterException extends RuntimeException {
        /**
         * The InvalidAdapterException wraps a RuntimeException.
         *
         * @param detailMessage The detailMessage is attached to the Exception.
         */
        InvalidAdapterException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Holds the adapter information read from an adapter configuration so that it can be
     * <p>
     * filled in by the anonymous readers in loadAdapter.
     */
    protected static class GatherAdapterInfo {
        /**
         * Filled in from the anonymous read callbacks, which cannot assign to locals of
         * loadAdapter.
         */
        public String _name;
        public double _eCPM;
        public long _adProviderId;
    }

    /**
     * This is used as a pseudo delegate protocol for checking hyprMediate initialization.
     */
    interface InitializationCallback {
        /**
         * This method is called when hyprMediate has completed initializing.
         */
        void onComplete();
    }

    /**
     * The callback to use for asynchronous querying of an adapter for its availability.
     */
    protected interface AdapterCallback {
        /**
         * Callback to use when HyprMediate has the result of the calls to
         * <p>
         * canShowAd in each adapter.  OnResult will either have an adapter or null.
         * <p>
         * If it has an HyprMediateAdapter, the first found adapter that can show an ad.
         *
         * @param adapter this is the first adapter found that has an ad to show.  If this is null, it
         *                either means that HyprMediate is disabled due to various conditions or
         *                there were no adapters that were capable of showing an ad at the time.
         */
        void OnResult(HyprMediateAdapter adapter);
    }

    /**
     * The callback to use for asynchronous querying of an adapter for its availability.
     */
    public interface CanShowAdCallback {
        /**
         * Callback to use when the adapter has the result of its canShowAd call.
         *
         * @param canShowAd this flag describes whether the adapter can or cannot show an ad.
         */
        void OnResult(boolean canShowAd);
    }

    static HyprMediate instance;
    boolean disabled;
    protected Activity activity;
    protected boolean busy;
    protected List<HyprMediateAdapter> adapters;
    protected HyprMediateListener listener;
    protected Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private HyprMediateAdapter displayingAdapter = null;

    protected AdapterDelegate adapterDelegate = new AdapterDelegate();

    /**
     * Instance getter for the HyprMediate singleton object.
     *
     * @return HyprMediate The singleton instance of the HyprMediate SDK.
     */
    public static synchronized HyprMediate getInstance() {
        // Lazily created on first use; synchronized so two threads cannot each create an instance.
        if (instance == null)
            instance = new HyprMediate();

        return instance;
    }

    /**
     * Default constructor for the HyprMediate SDK.
     * <p>
     * SHOULD NEVER BE CALLED BY ANYTHING BUT getInstance().  DO NOT USE OTHERWISE!
     */
    protected HyprMediate() {
    }

    /**
     * Getter for the activity.
     *
     * @return The most recently activated activity.
     */
    protected Activity getActivity() {
        ThreadGuard.getInstance().checkThread();
        return activity;
    }

    /**
     * Setter for the active Activity.
     *
     * @param activity The active activity.
     */
    protected void setActivity(Activity activity) {
        ThreadGuard.getInstance().checkThread();
        this.activity = activity;
    }

    /**
     * This method adds an activity lifecycle monitor to the activity passed in.
     *
     * @param activity The activity to add a lifecycle monitor to.
     */
    protected void registerLifecycleCallbacks(Activity activity) {
        ThreadGuard.getInstance().checkThread();
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                ThreadGuard.getInstance().checkThread();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ThreadGuard.getInstance().checkThread();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ThreadGuard.getInstance().checkThread();
                // Only the main activity's pause and resume are forwarded to adapters; other
                // activities of the app are ignored here.
                if (SdkManager.getInstance().getMainActivity() == activity)
                    HyprMediate.this.pauseAdapters(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ThreadGuard.getInstance().checkThread();
                // Tracks the most recently resumed activity of any kind; showAd compares it with
                // the main activity to detect calls from another screen.
                HyprMediate.this.setActivity(activity);

                if (SdkManager.getInstance().getMainActivity() == activity) {
                    HyprMediate.this.resumeAdapters(activity);

                    // When the main activity resumes while an ad is marked as displaying, the ad
                    // is treated as finished so busy is cleared. The adapter's own finish callback
                    // that may follow then finds displayingAdapter null and is only logged.
                    if (HyprMediate.this.isBusy()) {
                        if (HyprMediate.this.displayingAdapter != null) {
                            HyprMediate.this.adapterDelegate.mediateAdapterFinishedDisplaying(HyprMediate.this.displayingAdapter);
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                ThreadGuard.getInstance().checkThread();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ThreadGuard.getInstance().checkThread();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ThreadGuard.getInstance().checkThread();
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    /**
     * This method pauses all the ad providers.
     *
     * @param activity The activity that is pausing.
     */
    protected void pauseAdapters(Activity activity) {
        ThreadGuard.getInstance().checkThread();
        if (null != this.getAdapters())

            for (HyprMediateAdapter adapter : this.getAdapters()) {
                adapter.onPause(activity);
            }
    }

    /**
     * This method resume all the ad providers.
     *
     * @param activity The activity that is resuming.
     */
    protected void resumeAdapters(Activity activity) {
        ThreadGuard.getInstance().checkThread();
        if (null != this.getAdapters())

            for (HyprMediateAdapter adapter : this.getAdapters()) {
                adapter.onResume(activity);
            }
    }

    /**
     * Checks whether the SDK is busy.
     *
     * @return boolean The value of the busy flag for giving feedback as to whether the SDK is busy.
     */
    protected boolean isBusy() {
        ThreadGuard.getInstance().checkThread();
        return busy;
    }

    /**
     * Call this method to set the busy status of hyprMediate.
     *
     * @param busy A flag describing whether hyprMediate is currently busy working on a video.
     */
    protected void setBusy(boolean busy) {
        ThreadGuard.getInstance().checkThread();
        this.busy = busy;
        HyprMediateLog.d("isBusy set to " + busy);
    }

    /**
     * Tells whether or not hyprmediate is in a disabled state.
     *
     * @return A boolean value indicating if the sdk is disabled.
     */
    protected boolean isDisabled() {
        ThreadGuard.getInstance().checkThread();
        return disabled;
    }

    /**
     * Tells whether the Android build version is unsupported.
     *
     * @return false if the build is supported or true if the build is unsupported.
     */
    protected boolean isBuildVersionUnsupported() {
        ThreadGuard.getInstance().checkThread();
        boolean unsupported = Utils.isBuildVersionUnsupported();
        if (unsupported) {
            HyprMediateLog.e("HyprMediate requires Android OS version 4.1 or newer. SDK disabled.");
        }
        return unsupported;
    }

    /**
     * Tells whether the sdk has been initialized.
     *
     * @return A boolean value indicating if the sdk has been initialized.
     */
    protected boolean isInitialized() {
        ThreadGuard.getInstance().checkThread();
        // Initialized means a user id has been stored; this becomes true in fetchConfiguration
        // before SdkManager.initialize has finished.
        return SdkManager.getInstance().getUserId() != null;
    }

    /**
     * Call this method to fetch the configuration from the configuration server.
     *
     * @param MediateAPIKey The apikey to send to the configuration server.
     * @param userID        This is the user id to send to the configuration server and to the
     *                      ad providers.
     * @param callback      This is the callback to execute once the configuration has been
     *                      fetched and the SDK has finished initializing.
     */
    protected void fetchConfiguration(String MediateAPIKey, String userID, final InitializationCallback callback) {
        ThreadGuard.getInstance().checkThread();
        // Adapters report init failures through AdapterDelegate into this list, so it is emptied
        // before each fetch. Its state after loading then decides between reportConfiguration and
        // reportConfigurationErrors.
        SdkManager.getInstance().setAdapterErrors(new ArrayList<JsonObject>());
        // Must be read before setUserId below, because isInitialized() only tests for a user id.
        // With the order swapped, the first call would see itself as initialized and skip
        // lifecycle registration and SdkManager.initialize.
        boolean threadSafeInitialized = this.isInitialized();
        // Mutable holder so the anonymous Runnable below can flip it. It starts true on a
        // re-fetch, so the completion callback is not held back then.
        final AtomicBoolean initialized = new AtomicBoolean(threadSafeInitialized);
        if (!threadSafeInitialized) {
            Activity activity = SdkManager.getInstance().getMainActivity();
            this.registerLifecycleCallbacks(activity);
            this.setActivity(activity);
            String auid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            SdkManager.getInstance().setAndroidId(auid);
            SdkManager.getInstance().initialize(activity, new Runnable() {
                @Override
                public void run() {
                    ThreadGuard.getInstance().checkThread();
                    initialized.set(true);
                }
            });
        }

        SdkManager.getInstance().setApiKey(MediateAPIKey);

        SdkManager.getInstance().setUserId(userID);

        SdkManager.getInstance().fetchConfiguration(MediateAPIKey, new SdkManager.ConfigCallback() {
            @Override
            public void onResult(int status, JsonObject config) {
                ThreadGuard.getInstance().checkThread();
                boolean isErrorResponse;

                if (null != config) {
                    try {
                        // A missing "status" makes getAsJsonPrimitive return null and the call
                        // throw, as does a non-primitive value; either case is caught and treated
                        // as a normal configuration.
                        isErrorResponse = "error".equals(config.getAsJsonPrimitive("status").getAsString());
                    } catch (RuntimeException e) {
                        // Not an error response
                        isErrorResponse = false;
                    }

                    if (isErrorResponse) {
                        try {
                            SdkManager.getInstance().reportError("configurationError", "Configuration failed to load. Please check your API token.", config.getAsJsonPrimitive("message").getAsString());
                        } catch (Exception e) {
                            SdkManager.getInstance().reportError("configurationError", "Configuration failed to load. Please check your API token.", "Unknown error");
                        }
                    } else {

                        // Captured before applyConfiguration so the check below can log test mode
                        // when it changes, or when no test mode state has been recorded yet.
                        boolean changedTestMode = SdkManager.getInstance().isTestMode();

                        SdkManager.getInstance().applyConfiguration(config);
                        // Parse virtual currency
                        SdkManager.getInstance().parseVirtualCurrency("virtualCurrency", config);

                        SdkManager.getInstance().parseAnalyticsConfiguration("analyticsConfiguration", config);
                        SdkManager.getInstance().parseErrorReportingConfiguration("errorReportingConfiguration", config);

                        JsonArray newAdapterConfigs = SdkManager.getInstance().getJsonArray(config, "adProviderConfigurations");

                        // only add adapter config info if the list of log entries is empty
                        if (null != newAdapterConfigs && SdkManager.getInstance().getAdapterErrors().isEmpty()) {
                            SdkManager.getInstance().syncState();

                            if (null == SdkManager.getInstance().getTestModeState()
                                    || SdkManager.getInstance().isTestMode() != changedTestMode) {
                                HyprMediate.this.logTestMode();
                            }

                            // The list is replaced, not cleared in place. Adapter instances
                            // survive in the adapter records and are picked up again by
                            // loadAdapter.
                            HyprMediate.this.setAdapters(new ArrayList<HyprMediateAdapter>());

                            // Load the adapter for each ad provider configuration
                            for (int i = 0, n = newAdapterConfigs.size(); i < n; ++i) {
                                JsonObject adapterConfig = newAdapterConfigs.get(i).getAsJsonObject();

                                HyprMediateAdapter adapter = HyprMediate.this.loadAdapter(adapterConfig);

                                if (null != adapter) {
                                    SdkManager.getInstance().syncState();
                                    HyprMediate.this.getAdapters().add(adapter);
                                } else {
                                    // The adapter failed to load
                                    SdkManager.getInstance().reportConfigurationErrors(config);
                                }
                            }
                        }
                    }
                }
                if (null != config) {
                    if (SdkManager.getInstance().getAdapterErrors().isEmpty()) {
                        SdkManager.getInstance().reportConfiguration(config);
                    } else {
                        // A 406 status with adapter errors disables both SdkManager and this
                        // object. Nothing in this class sets disabled back to false, so later
                        // calls report that no ad is available.
                        if (status == 406) {
                            SdkManager.getInstance().setDisabled(true);
                            // prevent serving ads
                            HyprMediate.this.disabled = true;
                        }
                        SdkManager.getInstance().reportConfigurationErrors(config);
                    }
                }

                // onComplete runs only once both the configuration answer has arrived and
                // SdkManager.initialize has finished. Until then this runnable reposts itself with
                // a delay of 1.0 and checks again.
                final Runnable callbackOnceInitialized = new Runnable() {
                    @Override
                    public void run() {
                        if (initialized.get()) {
                            // Reset the ttl so a new configuration is fetched when it expires.
                            Date expiration = new Date(new Date().getTime() + TimeUnit.SECONDS.toMillis(SdkManager.getInstance().getConfigurationTtl()));
                            SdkManager.getInstance().setConfigurationExpiration(expiration);

                            // Notify the caller
                            callback.onComplete();
                        } else {
                            SdkManager.getInstance().postDelayed(this, 1.0);
                        }
                    }
                };
                callbackOnceInitialized.run();
            }
        });
    }

    /**
     * Method for handling invalid arguments.
     * <p>
     * In debug mode an IllegalArgumentException is thrown; otherwise the error
     * <p>
     * is reported.
     *
     * @param description A description as to why the argument was invalid.
     */
    protected void handleInvalidArgument(String description) {
        ThreadGuard.getInstance().checkThread();
        HyprMediateLog.e(description);
        // Debug mode throws, so callers only ever see a false result from isValidArgument in
        // release builds.
        if (SdkManager.getInstance().isDebugMode()) {
            throw new IllegalArgumentException("Invalid argument. " + description);
        } else {
            JsonObject metaData = new JsonObject();
            metaData.addProperty("error_type", "invalidArgument");
            metaData.addProperty("error_title", "The SDK received an invalid argument in Release mode.");
            metaData.addProperty("error_description", description);
            AnalyticsTracker.getInstance().trackError(metaData, null);
        }
    }

    /**
     * Method for testing the argument.  Will call {@link #handleInvalidArgument(String)} if the
     * <p>
     * argument is invalid.
     *
     * @param arg    This is the string to test.
     * @param format The format string to put into the hyprMediate
     *               handleInvalidArgument method for displaying to the user.
     *               <p>
     *               For example:  To test the MediateApiKey in initialize, you'd pass
     *               <p>
     *               isValidArgument(mediateApiKey, "Mediate.initialize(\"%s\")");
     *               <p>
     *               This then leaves the format in the correct context for display to the user
     *               <p>
     *               when error occurs.
     * @return A boolean value indicating whether the argument was valid.
     */
    protected boolean isValidArgument(String arg, String format) {
        ThreadGuard.getInstance().checkThread();
        boolean retVal = false;

        if (null == arg) {
            // Example: format "HyprMediate.setUserId(%s) userId" with null gives
            // "HyprMediate.setUserId(null) userId is a required argument."
            this.handleInvalidArgument(String.format("%s is a required argument.", String.format(format, "null")));
        } else if (arg.isEmpty()) {
            this.handleInvalidArgument(String.format("%s must be a non empty string.", String.format(format, "\"\"")));
        } else {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Method for handling invalid adapters.
     *
     * @param format The format string to display to the user.
     */
    protected void throwInvalidAdapter(String format) {
        ThreadGuard.getInstance().checkThread();
        throw new InvalidAdapterException(format);
    }

    /**
     * Method for handling invalid adapters.
     *
     * @param description An explanation of why the adapter is invalid.
     */
    protected void handleInvalidAdapter(String description) {
        ThreadGuard.getInstance().checkThread();
        HyprMediateLog.e(description);

        if (SdkManager.getInstance().isDebugMode()) {
            throwInvalidAdapter("Invalid adapter. " + description);
        } else {
            JsonObject metaData = new JsonObject();
            metaData.addProperty("error_type", "invalidAdapter");
            metaData.addProperty("error_title", "An adapter could not be initialized.");
            metaData.addProperty("error_description", description);
            AnalyticsTracker.getInstance().trackError(metaData, null);
        }
    }

    /**
     * Method to find the first available adapter.
     * If an adapter does not answer before the timeout, it is considered unavailable.
     *
     * @param callback The callback to use to send the result of the search.
     */
    protected void findAvailableAdapter(final AdapterCallback callback, final String errorTitle) {
        ThreadGuard.getInstance().checkThread();

        {
            // request for the mediation
            AnalyticsTracker.getInstance().trackRequest(errorTitle);
        }

        // A null adapter list counts as zero adapters.
        int count = null == this.getAdapters() ? 0 : this.getAdapters().size();

        // Respond with no adapter when an ad is being shown or there are no adapters.
        if (AdDisplayState.isShowingAd() || 0 == count) {
            callback.OnResult(null);
            return;
        }

        // Parallel to getAdapters() by index; every adapter starts as UNKNOWN so the ordering rule
        // above can tell "not answered yet" from "unavailable".
        final List<AvailabilityState> availabilityStates = new ArrayList<AvailabilityState>(count);

        for (int i = 0; i < count; i++) {
            availabilityStates.add(AvailabilityState.MEDIATION_AVAILABILITY_STATE_UNKNOWN);
        }

        final AtomicBoolean found = new AtomicBoolean(false);

        for (int idx = 0; idx < count; idx++) {
            final HyprMediateAdapter adapter = this.getAdapters().get(idx);

            {
                // adapter check
                AnalyticsTracker.getInstance().trackAdapterCheck(null, adapter, errorTitle);
            }

            final AtomicBoolean canShowAdCallbackCalled = new AtomicBoolean(false);
            final int index = idx;
            final int adapterCount = count;
            final CanShowAdCallback canShowAdCallback = new CanShowAdCallback() {
                @Override
                public void OnResult(boolean canShowAd) {
                    ThreadGuard.getInstance().checkThread();

                    // Only the first answer from this adapter is tracked as "available". The
                    // timeout below also goes through this flag, so a late real reply after a
                    // timeout is never tracked.
                    if (false == canShowAdCallbackCalled.getAndSet(true)) {
                        if (canShowAd) {
                            // check good
                            AnalyticsTracker.getInstance().trackAdapterAvailable(null, adapter, errorTitle);
                        }
                    }

                    // Availability is resolved in list order, not arrival order. The first
                    // AVAILABLE entry wins only once every adapter before it has answered; while
                    // an earlier entry is still UNKNOWN the method returns and waits for a later
                    // answer. An answer for an index that is no longer UNKNOWN (for example a real
                    // reply after the timeout) is ignored, and found keeps the callback to a
                    // single call.
                    if (AvailabilityState.MEDIATION_AVAILABILITY_STATE_UNKNOWN == availabilityStates.get(index) && false == found.get()) {
                        availabilityStates.set(index, canShowAd ? AvailabilityState.MEDIATION_AVAILABILITY_STATE_AVAILABLE : AvailabilityState.MEDIATION_AVAILABILITY_STATE_UNAVAILABLE);

                        HyprMediateLog.d("" + errorTitle + ": Adapter " + (canShowAd ? "can" : "cannot") + " show an ad: " + adapter);

                        HyprMediateAdapter nextAdapter = null;
                        for (int ai = 0; ai < adapterCount; ++ai) {
                            AvailabilityState state = availabilityStates.get(ai);
                            if (AvailabilityState.MEDIATION_AVAILABILITY_STATE_AVAILABLE == state) {
                                nextAdapter = HyprMediate.this.getAdapters().get(ai);

                                {
                                    // request winner
                                    AnalyticsTracker.getInstance().trackRequestWinner(null, nextAdapter, errorTitle);
                                }

                                break;
                            } else if (AvailabilityState.MEDIATION_AVAILABILITY_STATE_UNKNOWN == state) {
                                // A preceding adapter has not answered yet
                                return;
                            }
                        }

                        // The loop only gets here when no earlier entry is UNKNOWN, so nextAdapter
                        // is either the first available adapter or null when every adapter
                        // reported unavailable.
                        found.set(true);
                        callback.OnResult(nextAdapter);
                    }
                }
            };

            adapter.canShowAd(new CanShowAdCallback() {
                @Override
                public void OnResult(boolean canShowAd) {
                    ThreadGuard.getInstance().checkThread();

                    canShowAdCallback.OnResult(canShowAd);
                }
            });

            // If the adapter has not answered when this fires, it is treated as unable to show an
            // ad. This keeps one silent adapter from stalling every adapter after it in the list.
            final Runnable canShowAdTimeout = new Runnable() {
                @Override
                public void run() {
                    ThreadGuard.getInstance().checkThread();
                    if (!canShowAdCallbackCalled.get()) {
                        HyprMediateLog.w(errorTitle + ": Adapter timed out trying to check availability: " + adapter + " according to " + this);
                        JsonObject metaData = new JsonObject();
                        metaData.addProperty("error_type", "canShowAdError");
                        metaData.addProperty("error_title", "canShowAdTimeout");
                        metaData.addProperty("error_description", "Adapter did not call canShowAd before timeout expired.");

                        AnalyticsTracker.getInstance().trackError(metaData, adapter);

                        canShowAdCallback.OnResult(false);
                    }
                }
            };

            // One timeout is posted per adapter. Each checks only its own adapter's flag, so an
            // adapter that answered in time is left alone.
            SdkManager.getInstance().postDelayed(canShowAdTimeout, SdkManager.getInstance().getCanShowAdTimeout());
        }
    }

    /**
     * Log an informative message telling whether mediation is in test mode.
     */
    protected void logTestMode() {
        ThreadGuard.getInstance().checkThread();

        HyprMediateLog.i(SdkManager.getInstance().isTestMode() ? "Mediate is in test mode." : "Mediate is not in test mode.");
    }

    /**
     * Construct and report the data on HyprMediate's reward delivery system.
     */
    protected HyprMediateReward buildReward(@NonNull HyprMediateAdapter adapter) {
        ThreadGuard.getInstance().checkThread();
        String key = SdkManager.getInstance().getAdapterName(adapter);
        AdapterRecord record = SdkManager.getInstance().getAdapterRecords().get(key);

        JsonObject rewardMetaData = new JsonObject();
        // Multiply exchange rate by the eCPM of the ad provider / 1000

        long perAdExchangeRate = (long)(record.getEcpm() * SdkManager.getInstance().getExchangeRate() / 1000.0);

        long minimum = SdkManager.getInstance().getRewardMin();
        // A null maximum means no upper cap.
        long maximum = SdkManager.getInstance().getRewardMax() != null ? SdkManager.getInstance().getRewardMax() : Long.MAX_VALUE;
        // Clamped to [minimum, maximum]. If minimum exceeds maximum, Math.max applies last, so
        // minimum wins.
        long perAdReward = Math.max(minimum, Math.min(maximum, perAdExchangeRate));

        HyprMediateReward reward = new HyprMediateReward(SdkManager.getInstance().getCurrencyName(), perAdReward);

        rewardMetaData.addProperty("ad_provider_eCPM", record.getEcpm());
        rewardMetaData.addProperty("virtual_currency_exchange_rate", SdkManager.getInstance().getExchangeRate());
        rewardMetaData.addProperty("virtual_currency_awarded", reward.virtualCurrencyAmount());
        rewardMetaData.addProperty("virtual_currency_name", SdkManager.getInstance().getCurrencyName());
        rewardMetaData.addProperty("virtual_currency_reward_max", SdkManager.getInstance().getRewardMax());
        rewardMetaData.addProperty("virtual_currency_reward_min", SdkManager.getInstance().getRewardMin());
        rewardMetaData.addProperty("virtual_currency_round_up", SdkManager.getInstance().isRoundUp());

        AnalyticsTracker.getInstance().trackReward(rewardMetaData, adapter);
        return reward;
    }

    /**
     * Method to cache an adapter and its respective metadata
     */
    protected void cacheAdapter(JsonObject metaData, GatherAdapterInfo adapterInfo, AdapterRecord rec) {
        ThreadGuard.getInstance().checkThread();

        rec.setMetaData(metaData);
        rec.setEcpm(adapterInfo._eCPM);
        rec.setProviderId(adapterInfo._adProviderId);

        if (null == SdkManager.getInstance().getAdapterRecords()) {
            SdkManager.getInstance().setAdapterRecords(new HashMap<String, AdapterRecord>());
        }

        SdkManager.getInstance().getAdapterRecords().put(adapterInfo._name, rec);
    }

    /**
     * Method to load an adapter and its respective metadata
     */
    protected HyprMediateAdapter loadAdapter(JsonObject adapterConfig) throws InvalidAdapterException {
        ThreadGuard.getInstance().checkThread();
        final GatherAdapterInfo adapterInfo = new GatherAdapterInfo();

        HyprMediateAdapter loadedAdapter = null;

        boolean valid = true;
        // The && chain stops at the first failed read, so later fields are not read and no adapter
        // is loaded.
        valid = valid && SdkManager.getInstance().readString(new SdkManager.StringCallback() {
            @Override
            public void onRead() {
                ThreadGuard.getInstance().checkThread();
                // The read result arrives through the callback's value field, not through a return
                // value.
                adapterInfo._name = value;
            }
        }, adapterConfig, "providerName");
        // Without round-up, the eCPM floor is the value whose reward just reaches the minimum.
        // Example: reward min 10 at exchange rate 200 gives 10 * 1000 / 200 = 50. With round-up
        // the floor is 0 and buildReward's clamp supplies the minimum.
        double ecpm = SdkManager.getInstance().isRoundUp() ? 0 : (double)SdkManager.getInstance().getRewardMin() * 1000 / SdkManager.getInstance().getExchangeRate();
        valid = valid && SdkManager.getInstance().readDouble(new SdkManager.DoubleCallback() {
            @Override
            public void onRead() {
                ThreadGuard.getInstance().checkThread();
                adapterInfo._eCPM = value;
            }
        }, adapterConfig, "eCPM", ecpm, Double.MAX_VALUE);
        valid = valid && SdkManager.getInstance().readLong(new SdkManager.LongCallback() {
            @Override
            public void onRead() {
                ThreadGuard.getInstance().checkThread();
                adapterInfo._adProviderId = value;
            }
        }, adapterConfig, "providerID");
        if (valid) {
            SdkManager.getInstance().syncState();
            // Spaces are removed before the name is used both as the record key and as the class
            // name. Example: "Hypr Marketplace" becomes HyprMarketplace and loads
            // com.draratix.mediate.HyprMarketplace_HyprAdapter.
            adapterInfo._name = adapterInfo._name.replace(" ", "");
            if (SdkManager.getInstance().getCustomInfo() != null) {
                adapterConfig.add("custom_info", SdkManager.getInstance().getCustomInfo());
            }

            // A record with this name means the adapter was loaded by an earlier configuration.
            // Only the marketplace adapter is re-initialized with the new config; the others keep
            // their instance and only get the new eCPM.
            if (null != SdkManager.getInstance().getAdapterRecords() && null != SdkManager.getInstance().getAdapterRecords().get(adapterInfo._name)) {
                // The adapter is already loaded
                HyprMediateLog.d("Reusing adapter for " + adapterInfo._name);
                AdapterRecord rec = SdkManager.getInstance().getAdapterRecords().get(adapterInfo._name);

                loadedAdapter = rec.getAdapter();

                // Initialize the adapter
                if (loadedAdapter instanceof HyprMarketplace_HyprAdapter) {
                    loadedAdapter = loadedAdapter.init(SdkManager.getInstance().getMainActivity(), adapterConfig, SdkManager.getInstance().getUserId(), adapterDelegate);

                    if (loadedAdapter != null) {
                        cacheAdapter(adapterConfig, adapterInfo, rec);
                    }
                } else {
                    rec.setEcpm(adapterInfo._eCPM);
                }
            } else {
                HyprMediateLog.d("Initializing adapter for " + adapterInfo._name);
                // Adapter doesn't exist yet
                // From name create adapter class name

                String className = adapterInfo._name + "_HyprAdapter";
                Object adapter;
                try {
                    adapter = Class.forName("com.draratix.mediate." + className).newInstance();

                    // Check if the class implements Mediate Adapter interface
                    boolean implementsMediateAdapterInterface = adapter instanceof HyprMediateAdapter;
                    // Only adapters that report Adapter API version 2 are initialized; any other
                    // version goes to handleInvalidAdapter.
                    if (implementsMediateAdapterInterface && 2 == ((HyprMediateAdapter)adapter).requiredAdapterAPIVersion()) {
                        // Cast to Mediate Adapter

                        loadedAdapter = (HyprMediateAdapter)adapter;
                        // Initialize the adapter
                        loadedAdapter = loadedAdapter.init(SdkManager.getInstance().getMainActivity(), adapterConfig, SdkManager.getInstance().getUserId(), adapterDelegate);

                        if (loadedAdapter != null) {
                            AdapterRecord rec = new AdapterRecord();
                            // The record stores the instance as constructed, while the list
                            // receives what init returned.
                            rec.setAdapter(((HyprMediateAdapter)adapter));
                            cacheAdapter(adapterConfig, adapterInfo, rec);
                        }
                    } else if (implementsMediateAdapterInterface) {

                        // In debug mode handleInvalidAdapter throws, so the exception leaves
                        // loadAdapter and the configuration callback. In release it returns and
                        // the null result makes fetchConfiguration report configuration errors.
                        handleInvalidAdapter("Adapter " + className + " version " + ((HyprMediateAdapter)adapter).version() + " is unsupported. It expected hyprMediate Android SDK Adapter API version " + ((HyprMediateAdapter)adapter).requiredAdapterAPIVersion() + ", but this SDK version " + HyprMediate.this.version() + " has Adapter API version 2. Visit our website to download the latest hyprMediate Android SDK and ad provider adapters.");
                        loadedAdapter = null;
                    } else {
                        handleInvalidAdapter(adapter + ", an instance of " + className + ", does not implement the HYPRMediateAdapter interface. Visit our website to download the latest hyprMediate Android SDK and ad provider adapters.");
                        loadedAdapter = null;
                    }
                } catch (ClassNotFoundException e) {
                    // Reached when no class named com.draratix.mediate.<name>_HyprAdapter is on the
                    // class path.
                    handleInvalidAdapter("Adapter " + className + " is unavailable. Please follow the 'Adding Ad Providers' documentation to setup the ad provider in your project.");
                } catch (IllegalAccessException e) {
                    handleInvalidAdapter("Adapter " + className + " must have a default constructor and must be a non-abstract class.");
                } catch (InstantiationException | ExceptionInInitializerError | SecurityException e) {
                    handleInvalidAdapter("Exception thrown when instantiating " + className + ": " + e.getMessage());
                }
            }
        }
        return loadedAdapter;
    }

    /**
     * This property is the list of valid adapters that HyprMediate has set up.
     */
    protected List<HyprMediateAdapter> getAdapters() {
        ThreadGuard.getInstance().checkThread();
        return adapters;
    }

    /**
     * Sets the list of valid adapters that HyprMediate has set up.
     *
     * @param adapters The new list of HyprMediate adapters
     */
    protected void setAdapters(ArrayList<HyprMediateAdapter> adapters) {
        ThreadGuard.getInstance().checkThread();
        this.adapters = adapters;
    }

    /**
     * The listener that is informed of HyprMediate events.
     */
    @Nullable
    protected HyprMediateListener getListener() {
        ThreadGuard.getInstance().checkThread();
        return this.listener;
    }

    /**
     * HyprMediate listener.
     * <p>
     * This is the callback for HyprMediate that will inform you of interesting
     * <p>
     * occurrences in the Mediate lifecycle and sdk.
     *
     * @param listener The new HyprMediate listener.
     */
    @MainThread
    public void setListener(@Nullable final HyprMediateListener listener) {
        // Calls from other threads are reposted to the main thread and return at once, so the new
        // listener is set later, not when this returns.
        if (false == Looper.getMainLooper().equals(Looper.myLooper())) {
            SdkManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    HyprMediate.this.setListener(listener);
                }
            });
            return;
        }

        ThreadGuard.getInstance().checkThread();
        this.listener = listener;
    }

    /**
     * Available ad inventory check.
     * <p>
     * This method searches to see whether there is any ad available
     * <p>
     * to show.  This method is asynchronous and the result will be returned through
     * <p>
     * your listener's hyprMediateCanShowAd method.
     */
    public void checkInventory() {
        // Off the main thread the check is reposted and this call returns; the answer always comes
        // through hyprMediateCanShowAd.
        if (false == Looper.getMainLooper().equals(Looper.myLooper())) {
            SdkManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ThreadGuard.getInstance().checkThread();

                    HyprMediate.this.checkInventory();
                }
            });
            return;
        }

        ThreadGuard.getInstance().checkThread();

        if (this.isDisabled()) {
            if (HyprMediate.this.getListener() != null) HyprMediate.this.getListener().hyprMediateCanShowAd(false);
        } else if (this.isBuildVersionUnsupported()) {
            if (HyprMediate.this.getListener() != null) HyprMediate.this.getListener().hyprMediateCanShowAd(false);
        } else if (!this.isInitialized()) {
            HyprMediateLog.w("HyprMediate was not initialized before calling canShowAd");
            if (HyprMediate.this.getListener() != null) HyprMediate.this.getListener().hyprMediateCanShowAd(false);

        } else if (this.isBusy()) {
            HyprMediateLog.w("HyprMediate is busy. Wait for HyprMediate to call your listener before making new calls to HyprMediate.");
            if (HyprMediate.this.getListener() != null) HyprMediate.this.getListener().hyprMediateCanShowAd(false);

        } else {
            // Busy stays set until the search callback below clears it; calls made in between get
            // false at once.
            this.setBusy(true);
            this.requestAdapter(new AdapterCallback() {
                @Override
                public void OnResult(HyprMediateAdapter adapter) {
                    ThreadGuard.getInstance().checkThread();
                    HyprMediate.this.setBusy(false);
                    if (HyprMediate.this.getListener() != null)
                        HyprMediate.this.getListener().hyprMediateCanShowAd(adapter != null);
                }
            }, "canShowAd");
        }
    }

    /**
     * Initializes HyprMediate without custom info.
     *
     * @param mainActivity        The main activity for the application.
     * @param mediateAPIKey       The MediateAPIKey for the global configuration.
     * @param userId              The user's ID as they should be kept within the ad provider.
     * @param hyprMediateListener The HyprMediateListener that will be called
     *                            with results of any HyprMediate calls.
     */
    @MainThread
    public void initialize(final Activity mainActivity, final String mediateAPIKey, final String userId, @Nullable final HyprMediateListener hyprMediateListener) {
        this.initialize(mainActivity, mediateAPIKey, userId, null, hyprMediateListener);
    }

    /**
     * This method is the initialization of HyprMediate.
     * <p>
     * You must call this method before making any additional calls to the SDK.
     *
     * @param mainActivity        The main activity for the application.
     * @param mediateAPIKey       The MediateAPIKey for the global configuration.
     * @param userId              The user's ID as they should be kept within the ad provider.
     * @param customInfo          A JSON string that is passed into each ad provider adapter.
     * @param hyprMediateListener The HyprMediateListener that will be called with results of any HyprMediate calls.
     */
    @MainThread
    public void initialize(final Activity mainActivity, final String mediateAPIKey, final String userId, @Nullable final String customInfo, @Nullable final HyprMediateListener hyprMediateListener) {
        if (false == Looper.getMainLooper().equals(Looper.myLooper())) {
            SdkManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    HyprMediate.this.initialize(mainActivity, mediateAPIKey, userId, customInfo, hyprMediateListener);
                }
            });
            return;
        }

        if (null == mainActivity) throw new IllegalArgumentException("mainActivity needs to be non null");

        // The guard thread comes from the main activity and must be set before the first
        // checkThread below.
        ThreadGuard.getInstance().setThread(ThreadGuard.threadOf(mainActivity));
        ThreadGuard.getInstance().checkThread();
        SdkManager.getInstance().setMainActivity(mainActivity);
        // The listener is stored even when the SDK is disabled or the OS version is unsupported,
        // so later calls can still report that state.
        this.setListener(hyprMediateListener);

        if (this.isDisabled()) return;
        else if (this.isBuildVersionUnsupported()) return;

        if (null != customInfo) {
            // parse json string
            JsonElement parsedJson = null;

            try {
                // If parsing fails, null is stored below, which drops any custom info from an
                // earlier call.
                parsedJson = new JsonParser().parse(customInfo);
            } catch (Exception e) {

                JsonObject metaData = new JsonObject();
                metaData.addProperty("error_type", "initializationError");
                metaData.addProperty("error_title", "customInfo passed to initialize is invalid");
                metaData.addProperty("error_description", "Invalid customInfo json: " + customInfo);
                AnalyticsTracker.getInstance().trackException(metaData, null, e);
            }

            SdkManager.getInstance().setCustomInfo(parsedJson);
        }

        if (!this.isValidArgument(mediateAPIKey, "HyprMediate.initialize(<main activity>, %s, <user id>, <listener>) mediateAPIKey")) {
            return;
        }

        if (!this.isValidArgument(userId, "HyprMediate.initialize(<main activity>, <api key>, %s, <listener>) userId")) {
            return;
        }

        // Custom info above is already applied even when this call then returns because of busy.
        if (this.isBusy()) {
            HyprMediateLog.d("Please wait for all callbacks to be called before re-initializing the SDK");
            return;
        }

        this.setBusy(true);

        this.fetchConfiguration(mediateAPIKey, userId, new InitializationCallback() {
            @Override
            public void onComplete() {
                ThreadGuard.getInstance().checkThread();
                HyprMediate.this.setBusy(false);
            }
        });
    }

    /**
     * Sets and changes the current user's ID.
     * <p>
     * The ID is passed on to every loaded adapter.
     *
     * @param userId The ID of your user.
     */
    public void setUserId(final String userId) {
        if (false == Looper.getMainLooper().equals(Looper.myLooper())) {
            SdkManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ThreadGuard.getInstance().checkThread();
                    HyprMediate.this.setUserId(userId);
                }
            });
            return;
        }

        ThreadGuard.getInstance().checkThread();
        // The new id is applied only after the SDK is initialized; before that the call is logged
        // and ignored.
        if (this.isDisabled()) return;
        else if (this.isBuildVersionUnsupported()) return;

        if (!this.isInitialized()) {
            HyprMediateLog.e("HyprMediate was not initialized before calling setUserId");
            return;
        }

        if (!this.isValidArgument(userId, "HyprMediate.setUserId(%s) userId")) {
            return;
        }

        // Stored in SdkManager first so adapters created by a later configuration fetch also get
        // the new id.
        SdkManager.getInstance().setUserId(userId);

        if (this.getAdapters() != null) {
            for (HyprMediateAdapter adapter : this.getAdapters()) {
                adapter.setUserId(userId);
            }
        }
    }

    /**
     * Method used for acquiring the current marketplace adapter.
     *
     * @return The current marketplace adapter, or null if there is none.
     */
    @Nullable
    protected HyprMarketplace_HyprAdapter getMarketplaceAdapter() {
        ThreadGuard.getInstance().checkThread();
        if (this.getAdapters() != null) {
            for (HyprMediateAdapter adapter : this.getAdapters()) {
                // Returns the first marketplace adapter in list order.
                if (adapter instanceof HyprMarketplace_HyprAdapter) {
                    return (HyprMarketplace_HyprAdapter)adapter;
                }
            }
        }

        return null;
    }

    /**
     * Method to find an available adapter, re-fetching the configuration first if it has expired.
     *
     * @param callback The callback that receives the available adapter, or null.
     */
    protected void requestAdapter(final AdapterCallback callback, final String errorTitle) {
        ThreadGuard.getInstance().checkThread();
        Date date = new Date();
        // Expired once the current time reaches the expiration; the fresh configuration is loaded
        // before any adapter is queried.
        if (date.compareTo(SdkManager.getInstance().getConfigurationExpiration()) >= 0) {
            // Re-fetch the configuration
            this.fetchConfiguration(SdkManager.getInstance().getApiKey(), SdkManager.getInstance().getUserId(), new InitializationCallback() {
                @Override
                public void onComplete() {
                    ThreadGuard.getInstance().checkThread();
                    HyprMediate.this.findAvailableAdapter(callback, errorTitle);
                }
            });
        } else {
            // Get the next available adapter right now
            this.findAvailableAdapter(callback, errorTitle);
        }
    }

    /**
     * Ad display command.
     * <p>
     * This will bring up an ad if available.  You should wait for
     * <p>
     * hyprMediateCanShowAd to be called with a result before executing
     * <p>
     * this call.  Otherwise, you may receive an error as there may not be
     * <p>
     * an ad to display.
     */
    public void showAd() {
        if (false == Looper.getMainLooper().equals(Looper.myLooper())) {
            SdkManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ThreadGuard.getInstance().checkThread();
                    HyprMediate.this.showAd();
                }
            });
            return;
        }

        ThreadGuard.getInstance().checkThread();

        if (this.isDisabled()) {
            if (HyprMediate.this.getListener() != null)
                HyprMediate.this.getListener().hyprMediateErrorOccurred(new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, HyprMediateError.ErrorType.AD_ERROR.toString(), "The SDK is disabled"));

        } else if (this.isBuildVersionUnsupported()) {
            if (HyprMediate.this.getListener() != null)
                HyprMediate.this.getListener().hyprMediateErrorOccurred(new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, HyprMediateError.ErrorType.AD_ERROR.toString(), "HyprMediate requires Android OS version 4.1 or newer. SDK disabled."));

        } else if (!this.isInitialized()) {
            if (HyprMediate.this.getListener() != null)
                HyprMediate.this.getListener().hyprMediateErrorOccurred(new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, HyprMediateError.ErrorType.AD_ERROR.toString(), "The SDK has not been initialized"));

        } else if (this.isBusy()) {
            if (HyprMediate.this.getListener() != null)
                HyprMediate.this.getListener().hyprMediateErrorOccurred(new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, HyprMediateError.ErrorType.AD_ERROR.toString(), "HyprMediate is busy. Wait for HyprMediate to call your listener before making new calls to HyprMediate."));

        } else {
            // On success busy stays set through the whole display; it is cleared only by the
            // finished or failed-to-display callbacks, or by the resume handling in
            // registerLifecycleCallbacks.
            this.setBusy(true);

            // getActivity() is the most recently resumed activity, so this catches showAd being
            // called while another activity is in front.
            if (this.getActivity() != SdkManager.getInstance().getMainActivity()) {
                String warningMessage = "Show ad was called from an activity different from the activity used to initialize mediation.  This may cause undesired behavior with ad providers.  Please use the same activity for initialization and showing ads.";
                warningMessage += "\n\tThe registered activity is " + SdkManager.getInstance().getMainActivity().getClass().getSimpleName();
                warningMessage += "\n\tThe calling activity is " + this.getActivity().getClass().getSimpleName();

                JsonObject metaData = new JsonObject();
                metaData.addProperty("error_type", "wrongActivity");
                metaData.addProperty("error_title", "showAd called from wrong Activity");
                metaData.addProperty("error_description", warningMessage);

                AnalyticsTracker.getInstance().trackError(metaData, null);
            }

            this.requestAdapter(new AdapterCallback() {
                @Override
                public void OnResult(HyprMediateAdapter adapter) {
                    ThreadGuard.getInstance().checkThread();
                    if (adapter != null) {
                        HyprMediateLog.i(adapter.getClass().getSimpleName() + " is showing an ad");
                        // Marks an ad as showing so findAvailableAdapter answers null to every
                        // request until the display state changes.
                        AdDisplayState.onShowAd();

                        {
                            // try to display
                            AnalyticsTracker.getInstance().trackDisplayAttempt(null, adapter);
                        }

                        adapter.showAd(SdkManager.getInstance().getMainActivity());
                    } else {
                        HyprMediate.this.setBusy(false);
                        if (HyprMediate.this.getListener() != null)
                            HyprMediate.this.getListener().hyprMediateErrorOccurred(new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, HyprMediateError.ErrorType.AD_ERROR.toString(), "No ad available."));

                    }
                }
            }, "showAd");
        }
    }

    /**
     * This method returns the version number of the SDK.
     *
     * @return int The SDK version.
     */
    public int version() {
        return 52;
    }

    class AdapterDelegate implements HyprMediateAdapterDelegate {
        @Override
        public void mediateAdapterErrorOccurred(@NonNull HyprMediateAdapter adapter, @NonNull HyprMediateError error) {
            ThreadGuard.getInstance().checkThread();
            HyprMediateLog.i(adapter.getClass().getSimpleName() + " returned " + error.toString());
            if (HyprMediate.getInstance().getListener() != null)
                HyprMediate.getInstance().getListener().hyprMediateErrorOccurred(error);
        }

        @Override
        public void mediateAdapterFailedToInitializeWithError(@NonNull HyprMediateAdapter adapter, @NonNull String error) {
            ThreadGuard.getInstance().checkThread();
            JsonObject metaData = new JsonObject();
            metaData.addProperty("error_type", "configurationError");
            metaData.addProperty("error_title", "An adapter could not be initialized");
            metaData.addProperty("error_description", error);
            metaData.addProperty("ad_provider_sdk_version", adapter.adProviderSdkVersion());
            metaData.addProperty("ad_provider_adapter_version", adapter.version());
            // Collected for fetchConfiguration, which reports configuration errors instead of the
            // configuration while this list is non-empty.
            SdkManager.getInstance().getAdapterErrors().add(metaData);
        }

        @Override
        public void mediateAdapterFailedToDisplay(@NonNull HyprMediateAdapter adapter, @NonNull HyprMediateError error) {
            ThreadGuard.getInstance().checkThread();
            // Clears busy so the app can retry; displayingAdapter is left as it is.
            AdDisplayState.onAdDisplayEnded();
            HyprMediate.getInstance().setBusy(false);

            JsonObject metaData = new JsonObject();
            metaData.addProperty("error_type", error.errorType().toString());
            metaData.addProperty("error_title", error.errorTitle());
            metaData.addProperty("error_description", error.errorDescription());

            AnalyticsTracker.getInstance().trackError(metaData, adapter);

            if (HyprMediate.getInstance().getListener() != null)
                HyprMediate.getInstance().getListener().hyprMediateErrorOccurred(error);
        }

        @Override
        public void mediateAdapterRewardReceived(@NonNull HyprMediateAdapter adapter) {
            ThreadGuard.getInstance().checkThread();
            // Uses the eCPM cached in the adapter record for this adapter's name.
            HyprMediateReward reward = buildReward(adapter);

            HyprMediateLog.i("Reward received: " + reward.toString());

            if (HyprMediate.getInstance().getListener() != null)
                HyprMediate.getInstance().getListener().hyprMediateRewardDelivered(reward);
        }

        @Override
        public void mediateStartedDisplaying(@NonNull HyprMediateAdapter adapter) {
            ThreadGuard.getInstance().checkThread();
            // Non-null only between this call and the finish callback; the resume handler relies
            // on it to close out a display.
            displayingAdapter = adapter;
            if (HyprMediate.getInstance().getListener() != null)
                HyprMediate.getInstance().getListener().hyprMediateStartedDisplaying();
            AnalyticsTracker.getInstance().trackDisplayStarted(null, adapter);
        }

        @Override
        public void mediateAdapterFinishedDisplaying(@NonNull HyprMediateAdapter adapter) {
            ThreadGuard.getInstance().checkThread();
            // A null value means this display was already closed, for example by the main activity
            // resuming, so the callback is only logged and busy and the listener are untouched.
            if (displayingAdapter == null) {
                HyprMediateLog.d("Delayed finish callback received for " + adapter.getClass().getSimpleName());
            } else {
                displayingAdapter = null;
                AdDisplayState.onAdDisplayEnded();
                HyprMediate.getInstance().setBusy(false);
                if (HyprMediate.getInstance().getListener() != null)
                    HyprMediate.getInstance().getListener().hyprMediateFinishedDisplaying();
                AnalyticsTracker.getInstance().trackDisplayFinished(null, adapter);
            }
        }
    }
}
