/*
 * Stand-in for the DraraTix marketplace ad SDK's presentation (an outside ad SDK that is not
 * here): an offer can be shown once the helper exists; showing it starts the offer screen for a
 * result.
 */
package com.draratix.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.DraraTixOfferHolder;

public class DraraTixPresentation {
    public static final String ACTION_SHOW_OFFER = "com.draratix.android.SHOW_OFFER";
    public static final int REQUEST_CODE = 0x0D7A;

    public void canShowAd(DraraTixOfferHolder.OnCanShowAdListener listener) {
        listener.onCanShowAd(DraraTixHelper.current() != null);
    }

    public void show(Activity activity) {
        DraraTixHelper.current().shownOffer = new Offer();
        activity.startActivityForResult(new Intent(ACTION_SHOW_OFFER), REQUEST_CODE);
    }
}
