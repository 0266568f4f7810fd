/*
 * Holds the process-wide mediation state in one lazily created instance and wraps the
 * configuration round trip. fetchConfiguration builds the request URL from the property or the
 * default address plus apiKey, userId and androidId. It reads the answer on a thread of its own
 * and posts the status and parsed object back through the main-Looper Handler. applyConfiguration,
 * parseVirtualCurrency and the other parse methods copy values out of that object through the
 * typed readers. Those readers run their callback only when a value has the right type and range,
 * so a bad key leaves the field as it was, often a default set just before. syncState hands the
 * API key, user and test mode to AnalyticsTracker.
 */
package com.draratix.mediate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Keeps the mediation state (main activity, API key, user, configuration, adapter records) and
 * talks to the configuration server.
 */
public class SdkManager {
    /**
     * The configuration server's address. The system property below points it elsewhere.
     */
    static final String CONFIGURATION_URL_PROPERTY = "com.draratix.mediate.configurationUrl";
    /**
     * Used whenever the system property is not set.
     */
    private static final String DEFAULT_CONFIGURATION_URL = "https://mediate.draratix.com/configuration";
    /**
     * configurationTtl starts here and is set back to this value whenever a configuration has no
     * valid configurationTTL.
     */
    private static final long DEFAULT_CONFIGURATION_TTL = 3600;
    /**
     * applyConfiguration also restores this value when canShowAdTimeout is missing, is not a
     * number or is negative.
     */
    private static final double DEFAULT_CAN_SHOW_AD_TIMEOUT = 5.0;

    /**
     * Called on the main Looper both when an answer comes and when the request fails.
     */
    public interface ConfigCallback {
        /**
         * @param status the HTTP status, 0 when no answer came
         * @param config the answer as a JSON object, or null
         */
        void onResult(int status, JsonObject config);
    }

    /**
     * A reader's callback: value holds what was read when onRead runs.
     */
    public static abstract class StringCallback {
        /**
         * readString sets this field just before it calls onRead, so onRead only sees a value that
         * passed the checks; DoubleCallback and LongCallback work the same way.
         */
        public String value;

        public abstract void onRead();
    }

    public static abstract class DoubleCallback {
        public double value;

        public abstract void onRead();
    }

    public static abstract class LongCallback {
        public long value;

        public abstract void onRead();
    }

    /**
     * Package-private rather than private, so code in this package can read or replace it
     * directly; getInstance creates it on the first call.
     */
    static SdkManager instance;
    /**
     * Bound to the main Looper, so every Runnable posted through it runs on the main thread, after
     * the work currently running there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When set, fetchConfiguration answers (0, null) without making a request.
     */
    private boolean disabled;
    private Activity mainActivity;
    private String apiKey;
    private String userId;
    private String androidId;
    private JsonElement customInfo;
    /**
     * Errors stored here are logged, and possibly tracked, by reportConfigurationErrors.
     */
    private List<JsonObject> adapterErrors = new ArrayList<JsonObject>();
    /**
     * Null until setAdapterRecords is called.
     */
    private Map<String, AdapterRecord> adapterRecords;
    /**
     * Three states: null when the configuration has no boolean testMode. isTestMode treats null as
     * false, and syncState writes it as JSON null.
     */
    private Boolean testModeState;
    private long configurationTtl = DEFAULT_CONFIGURATION_TTL;
    /**
     * The epoch, so the expiration lies in the past until setConfigurationExpiration is called.
     */
    private Date configurationExpiration = new Date(0);
    private double canShowAdTimeout = DEFAULT_CAN_SHOW_AD_TIMEOUT;
    private String currencyName = "";
    private double exchangeRate = 1.0;
    private long rewardMin;
    /**
     * Null means no cap; it is set only when the currency block has a numeric rewardMax.
     */
    private Long rewardMax;
    private boolean roundUp;
    private boolean errorReportingEnabled;

    public static synchronized SdkManager getInstance() {
        if (instance == null)
            instance = new SdkManager();
        return instance;
    }

    /**
     * The activity is not used; done is posted to the main Looper, so it never runs inside this
     * call.
     */
    public void initialize(Activity activity, Runnable done) {
        handler.post(done);
    }

    public void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Seconds are turned into milliseconds by truncation: 1.5 gives 1500, and 0.0004 gives 0.
     */
    public void postDelayed(Runnable runnable, double seconds) {
        handler.postDelayed(runnable, (long) (seconds * 1000));
    }

    /**
     * GETs the configuration on a background thread and hands the answer to callback on the main
     * Looper.
     */
    public void fetchConfiguration(final String apiKey, final ConfigCallback callback) {
        // Even when disabled, the answer is posted rather than given at once, so callers see the
        // callback arrive after this method returns either way.
        if (disabled) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(0, null);
                }
            });
            return;
        }
        final String url = Uri.parse(System.getProperty(CONFIGURATION_URL_PROPERTY, DEFAULT_CONFIGURATION_URL)).buildUpon()
                .appendQueryParameter("apiKey", apiKey)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("androidId", androidId)
                .build().toString();
        // The request runs off the main thread, because Android does not allow network calls on
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the connection fails before a response code is read.
                int status = 0;
                JsonObject config = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    status = connection.getResponseCode();
                    // Error statuses (400 and up) read the error stream; when that is null the
                    // loop is skipped and the body stays empty.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    connection.disconnect();
                    JsonElement parsed = JsonParser.parseString(body.toString(StandardCharsets.UTF_8.name()));
                    // A body that parses to anything other than an object, such as an array, gives
                    // a null config while the status is kept.
                    config = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
                } catch (Exception e) {
                    // Any failure, malformed JSON included, is only logged; the callback below
                    // still runs with the status read so far and a null config.
                    HyprMediateLog.e("Configuration request failed", e);
                }
                // Copied to final locals so that the Runnable posted below can capture them.
                final int answerStatus = status;
                final JsonObject answer = config;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answerStatus, answer);
                    }
                });
            }
        }).start();
    }

    public void applyConfiguration(JsonObject config) {
        // Reset first, so a configuration without a boolean testMode clears the state an earlier
        // configuration left.
        testModeState = null;
        // Only a JSON true or false counts; a string "true" or the number 1 leaves the state null.
        if (config.has("testMode") && config.get("testMode").isJsonPrimitive() && config.getAsJsonPrimitive("testMode").isBoolean()) {
            testModeState = config.get("testMode").getAsBoolean();
        }
        // The default is set before the read, so a missing or invalid configurationTTL gives 3600
        // and not the previous configuration's value.
        configurationTtl = DEFAULT_CONFIGURATION_TTL;
        readLong(new LongCallback() {
            @Override
            public void onRead() {
                configurationTtl = value;
            }
        }, config, "configurationTTL");
        canShowAdTimeout = DEFAULT_CAN_SHOW_AD_TIMEOUT;
        readDouble(new DoubleCallback() {
            @Override
            public void onRead() {
                canShowAdTimeout = value;
            }
        }, config, "canShowAdTimeout", 0, Double.MAX_VALUE);
    }

    /**
     * Reads the virtual currency block: name, exchangeRate, rewardMin, rewardMax (absent: no cap)
     * and roundUp.
     */
    public void parseVirtualCurrency(String key, JsonObject config) {
        // A missing block, or one that is not an object, is reported as a configurationError, and
        // every currency field keeps its current value.
        if (!config.has(key) || !config.get(key).isJsonObject()) {
            reportError("configurationError", "Virtual currency missing", "The configuration has no " + key);
            return;
        }
        JsonObject currency = config.getAsJsonObject(key);
        // The name is not reset first, so a missing or non-string name keeps the previous name,
        // which starts as "".
        readString(new StringCallback() {
            @Override
            public void onRead() {
                currencyName = value;
            }
        }, currency, "name");
        readDouble(new DoubleCallback() {
            @Override
            public void onRead() {
                exchangeRate = value;
            }
        }, currency, "exchangeRate", Double.MIN_VALUE, Double.MAX_VALUE);
        // Reset to 0 before the read, so a missing rewardMin means no minimum.
        rewardMin = 0;
        readLong(new LongCallback() {
            @Override
            public void onRead() {
                rewardMin = value;
            }
        }, currency, "rewardMin");
        // Reset to no cap; a rewardMax that is present but not a number is logged and leaves the
        // cap off.
        rewardMax = null;
        if (currency.has("rewardMax")) {
            readLong(new LongCallback() {
                @Override
                public void onRead() {
                    rewardMax = value;
                }
            }, currency, "rewardMax");
        }
        // An absent roundUp means false.
        roundUp = currency.has("roundUp") && currency.get("roundUp").getAsBoolean();
    }

    public void parseAnalyticsConfiguration(String key, JsonObject config) {
        // A missing block, or one whose enabled is not true, turns analytics off.
        AnalyticsTracker.getInstance().setEnabled(isEnabled(key, config));
    }

    public void parseErrorReportingConfiguration(String key, JsonObject config) {
        errorReportingEnabled = isEnabled(key, config);
    }

    /**
     * Returns true only when the block is an object whose enabled is a primitive that reads as
     * true.
     */
    private boolean isEnabled(String key, JsonObject config) {
        if (!config.has(key) || !config.get(key).isJsonObject())
            return false;
        JsonElement enabled = config.getAsJsonObject(key).get("enabled");
        return enabled != null && enabled.isJsonPrimitive() && enabled.getAsBoolean();
    }

    public void reportError(String type, String title, String description) {
        // Always logs; the analytics entry below needs both error reporting and analytics to be
        // enabled, because trackError goes through AnalyticsTracker's enabled check.
        HyprMediateLog.e(title + " " + description);
        if (errorReportingEnabled) {
            JsonObject metaData = new JsonObject();
            metaData.addProperty("error_type", type);
            metaData.addProperty("error_title", title);
            metaData.addProperty("error_description", description);
            AnalyticsTracker.getInstance().trackError(metaData, null);
        }
    }

    public void reportConfigurationErrors(JsonObject config) {
        // Each stored adapter error is logged, and tracked as well when error reporting is
        // enabled.
        for (JsonObject error : adapterErrors) {
            HyprMediateLog.e("Adapter error: " + error);
            if (errorReportingEnabled)
                AnalyticsTracker.getInstance().trackError(error, null);
        }
    }

    public void reportConfiguration(JsonObject config) {
        HyprMediateLog.d("Configuration loaded: " + config);
    }

    /**
     * Builds a fresh object on each call, so the tracker's state changes only when this runs, for
     * example after setUserId.
     */
    public void syncState() {
        JsonObject state = new JsonObject();
        state.addProperty("api_key", apiKey);
        state.addProperty("user_id", userId);
        state.addProperty("test_mode", testModeState);
        AnalyticsTracker.getInstance().setState(state);
    }

    /**
     * Returns null when the key is missing or is not an array.
     */
    public JsonArray getJsonArray(JsonObject config, String key) {
        return config.has(key) && config.get(key).isJsonArray() ? config.getAsJsonArray(key) : null;
    }

    /**
     * All three readers log and return false without calling the callback when the value is
     * missing or has the wrong type; they return true after onRead has run.
     */
    public boolean readString(StringCallback callback, JsonObject config, String key) {
        JsonElement element = config.get(key);
        // Numbers do not count as strings, so "name": 5 is rejected.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            HyprMediateLog.e("Configuration key " + key + " must be a string");
            return false;
        }
        callback.value = element.getAsString();
        callback.onRead();
        return true;
    }

    public boolean readDouble(DoubleCallback callback, JsonObject config, String key, double min, double max) {
        JsonElement element = config.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            HyprMediateLog.e("Configuration key " + key + " must be a number");
            return false;
        }
        double value = element.getAsDouble();
        // Bounds are inclusive on both ends; a NaN in the JSON would fail neither comparison.
        if (value < min || value > max) {
            HyprMediateLog.e("Configuration key " + key + " must be between " + min + " and " + max + ", not " + value);
            return false;
        }
        callback.value = value;
        callback.onRead();
        return true;
    }

    public boolean readLong(LongCallback callback, JsonObject config, String key) {
        JsonElement element = config.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            HyprMediateLog.e("Configuration key " + key + " must be a whole number");
            return false;
        }
        // Only isNumber is checked, so a fractional number is accepted here as well.
        callback.value = element.getAsLong();
        callback.onRead();
        return true;
    }

    public boolean isDebugMode() {
        // Needs setMainActivity to have been called; with no main activity this throws a
        // NullPointerException.
        return (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return the adapter's record key: its class name less "_HyprAdapter"
     */
    public String getAdapterName(HyprMediateAdapter adapter) {
        // For example, a class named Demo_HyprAdapter gives "Demo"; every occurrence of the suffix
        // is removed, wherever it appears in the name.
        return adapter.getClass().getSimpleName().replace("_HyprAdapter", "");
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public JsonElement getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(JsonElement customInfo) {
        this.customInfo = customInfo;
    }

    public List<JsonObject> getAdapterErrors() {
        // Returns the held list itself, so callers that add to it change what
        // reportConfigurationErrors reports.
        return adapterErrors;
    }

    public void setAdapterErrors(List<JsonObject> adapterErrors) {
        this.adapterErrors = adapterErrors;
    }

    public Map<String, AdapterRecord> getAdapterRecords() {
        return adapterRecords;
    }

    public void setAdapterRecords(Map<String, AdapterRecord> adapterRecords) {
        this.adapterRecords = adapterRecords;
    }

    public Boolean getTestModeState() {
        return testModeState;
    }

    public boolean isTestMode() {
        // Null, meaning no boolean testMode was given, counts as false.
        return Boolean.TRUE.equals(testModeState);
    }

    public long getConfigurationTtl() {
        return configurationTtl;
    }

    public Date getConfigurationExpiration() {
        return configurationExpiration;
    }

    public void setConfigurationExpiration(Date configurationExpiration) {
        this.configurationExpiration = configurationExpiration;
    }

    public double getCanShowAdTimeout() {
        return canShowAdTimeout;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public long getRewardMin() {
        return rewardMin;
    }

    public Long getRewardMax() {
        return rewardMax;
    }

    public boolean isRoundUp() {
        return roundUp;
    }
}
