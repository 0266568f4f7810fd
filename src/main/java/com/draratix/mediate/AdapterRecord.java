/*
 * Holds one loaded adapter together with the eCPM, provider id and metadata from its configuration
 * entry. SdkManager keeps these records in a map. Besides the adapter, only the eCPM can be read
 * back.
 */
package com.draratix.mediate;

import com.google.gson.JsonObject;

/**
 * A loaded adapter with what its configuration gave it: eCPM, provider id and metadata.
 */
public class AdapterRecord {
    private HyprMediateAdapter adapter;
    private double ecpm;
    private long providerId;
    private JsonObject metaData;

    public HyprMediateAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(HyprMediateAdapter adapter) {
        this.adapter = adapter;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }

    public void setMetaData(JsonObject metaData) {
        this.metaData = metaData;
    }
}
