/*
 * Stand-in for the DraraTix marketplace ad SDK's offer holder (an outside ad SDK that is not here):
 * only its availability listener.
 */
package com.draratix.android.sdk.utility;

public class DraraTixOfferHolder {
    public interface OnCanShowAdListener {
        void onCanShowAd(boolean canShowOffer);
    }
}
