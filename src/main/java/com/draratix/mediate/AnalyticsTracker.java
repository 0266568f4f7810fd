/*
 * Turns mediation events into log lines when analytics is enabled. Each public track method names
 * an event and passes it to one private track. That method builds a JSON entry from the event, the
 * adapter's record name, a title and metadata when they are given, and the latest state object.
 * SdkManager.parseAnalyticsConfiguration calls setEnabled and SdkManager.syncState calls setState,
 * so entries only appear once a configuration has enabled analytics.
 */
package com.draratix.mediate;

import com.google.gson.JsonObject;

/**
 * Records mediation events while the configuration enables analytics. There is no analytics
 * server: each event is written to the log with the state that SdkManager.syncState hands over.
 */
public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private boolean enabled;
    /**
     * Starts as an empty object, so entries logged before the first syncState carry {} as their
     * state.
     */
    private JsonObject state = new JsonObject();

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null)
            instance = new AnalyticsTracker();
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setState(JsonObject state) {
        this.state = state;
    }

    /**
     * Any of metaData, adapter and title may be null, and a null one is simply left out of the
     * entry.
     */
    private void track(String event, JsonObject metaData, HyprMediateAdapter adapter, String title) {
        // While disabled, every track call returns here, including the error reports SdkManager
        // makes.
        if (!enabled)
            return;
        JsonObject entry = new JsonObject();
        entry.addProperty("event", event);
        if (adapter != null)
            entry.addProperty("adapter", SdkManager.getInstance().getAdapterName(adapter));
        if (title != null)
            entry.addProperty("title", title);
        if (metaData != null)
            entry.add("meta_data", metaData);
        // Adds the held state object itself, so each entry shows whatever syncState last handed
        // over.
        entry.add("state", state);
        HyprMediateLog.d("Analytics " + entry);
    }

    public void trackRequest(String title) {
        track("request", null, null, title);
    }

    public void trackAdapterCheck(JsonObject metaData, HyprMediateAdapter adapter, String title) {
        track("adapter_check", metaData, adapter, title);
    }

    public void trackAdapterAvailable(JsonObject metaData, HyprMediateAdapter adapter, String title) {
        track("adapter_available", metaData, adapter, title);
    }

    public void trackRequestWinner(JsonObject metaData, HyprMediateAdapter adapter, String title) {
        track("request_winner", metaData, adapter, title);
    }

    public void trackDisplayAttempt(JsonObject metaData, HyprMediateAdapter adapter) {
        track("display_attempt", metaData, adapter, null);
    }

    public void trackDisplayStarted(JsonObject metaData, HyprMediateAdapter adapter) {
        track("display_started", metaData, adapter, null);
    }

    public void trackDisplayFinished(JsonObject metaData, HyprMediateAdapter adapter) {
        track("display_finished", metaData, adapter, null);
    }

    public void trackReward(JsonObject metaData, HyprMediateAdapter adapter) {
        track("reward", metaData, adapter, null);
    }

    public void trackError(JsonObject metaData, HyprMediateAdapter adapter) {
        track("error", metaData, adapter, null);
    }

    public void trackException(JsonObject metaData, HyprMediateAdapter adapter, Exception exception) {
        // The exception's string form becomes part of the event name, for example "exception:
        // java.io.IOException: …".
        track("exception: " + exception, metaData, adapter, null);
    }
}
