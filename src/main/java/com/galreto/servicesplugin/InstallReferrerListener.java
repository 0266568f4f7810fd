/*
 * Reads the install referrer when constructed and, if ServicesActivity.accessFrom is still empty,
 * sets it to the referrer's utm_medium when utm_source is "universallink". The constructor builds
 * the client and starts the connection with this object as listener, so the result arrives later
 * in onInstallReferrerSetupFinished, which also closes the connection. splitQuery turns the
 * referrer string into an ordered map of decoded query parameters.
 */
package com.galreto.servicesplugin;

import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class InstallReferrerListener implements InstallReferrerStateListener {
    protected static final String LOG_TAG = InstallReferrerListener.class.getSimpleName();

    private ServicesActivity activity;
    private InstallReferrerClient referrerClient;

    public InstallReferrerListener(ServicesActivity activity) {
        this.activity = activity;

        // The activity serves as the Context for the client, and startConnection must follow
        // build.
        referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(this);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Only OK is handled; any other response code goes straight to endConnection.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                Log.d(LOG_TAG, "InstallReferrer Response.OK");
                ReferrerDetails response = null;
                try {
                    response = referrerClient.getInstallReferrer();
                    String referrerUrl = response.getInstallReferrer();
                    long referrerClickTS = response.getReferrerClickTimestampSeconds();

                    Log.d(LOG_TAG, "InstallReferrer " + referrerUrl);
                    Log.d(LOG_TAG, "InstallReferrer Timestamp " + referrerClickTS);

                    // An existing accessFrom value wins, so the referrer is only parsed when it is
                    // null or empty.
                    if (ServicesActivity.accessFrom == null || ServicesActivity.accessFrom.isEmpty()) {
                        Map<String, String> params = splitQuery(referrerUrl);
                        // Both keys must be present; for example
                        // "utm_source=universallink&utm_medium=email" sets accessFrom to "email",
                        // while any other source leaves it unchanged.
                        if (params.containsKey("utm_source") && params.containsKey("utm_medium")) {
                            if ("universallink".equals(params.get("utm_source")))
                                ServicesActivity.accessFrom = params.get("utm_medium");
                        }

                        Log.d(LOG_TAG, "InstallReferrer Source " + params.get("utm_source"));
                        Log.d(LOG_TAG, "InstallReferrer Medium " + params.get("utm_medium"));
                    }
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "" + e.getMessage());
                } catch (UnsupportedEncodingException e) {
                    Log.e(LOG_TAG, "" + e.getMessage());
                }
                break;
        }
        // Runs after every response code, so the connection is released after a single attempt.
        referrerClient.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    /**
     * Splits on "&", URL-decodes each key and value as UTF-8, and keeps the first value for a
     * duplicate key. A pair with no "=" or with "=" first is stored undecoded as the key with a
     * null value. For example, "a=1&a=2&b" gives {a=1, b=null}.
     */
    private Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            String key = null;
            if (idx > 0) {
                key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
            } else {
                key = pair;
            }
            if (!query_pairs.containsKey(key)) {
                String value = null;
                // The ++idx moves past "=" so the substring starts at the value, and the length
                // check leaves the value null for "a=".
                if (idx > 0 && pair.length() > ++idx) {
                    value = URLDecoder.decode(pair.substring(idx), "UTF-8");
                }
                query_pairs.put(key, value);
            }
        }
        return query_pairs;
    }
}
