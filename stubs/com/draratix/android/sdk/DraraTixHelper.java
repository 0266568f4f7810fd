/*
 * Stand-in for the DraraTix marketplace ad SDK's helper (an outside ad SDK that is not here). It
 * keeps the distributor, property and user it was made for (logged under the tag "DraraTix") and
 * the offer being shown, and turns the offer screen's result into the listener's outcome.
 */
package com.draratix.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draratix.android.sdk.api.data.Offer;

public class DraraTixHelper {
    public static final String LOG_TAG = "DraraTix";
    private static DraraTixHelper instance;
    Offer shownOffer;

    public interface DraraTixListener {
        void onNoContentAvailable();

        void onOfferCancelled(Offer offer);

        void onOfferCompleted(Offer offer);

        void onUserOptedOut();
    }

    private DraraTixHelper(String distributorId, String propertyId, String userId) {
        Log.i(LOG_TAG, "helper for distributor " + distributorId + ", property " + propertyId + ", user " + userId);
    }

    public static synchronized DraraTixHelper getInstance(Context context, String distributorId, String propertyId, String userId) {
        if (instance == null)
            instance = new DraraTixHelper(distributorId, propertyId, userId);
        return instance;
    }

    public static synchronized DraraTixHelper resetInstance(Context context, String distributorId, String propertyId, String userId) {
        instance = new DraraTixHelper(distributorId, propertyId, userId);
        return instance;
    }

    static synchronized DraraTixHelper current() {
        return instance;
    }

    /**
     * RESULT_OK from the offer screen completes the shown offer; any other result cancels it.
     */
    public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data, DraraTixListener listener) {
        Offer offer = instance == null ? null : instance.shownOffer;
        if (resultCode == Activity.RESULT_OK) {
            listener.onOfferCompleted(offer);
        } else {
            listener.onOfferCancelled(offer);
        }
    }
}
