/*
 * Stand-in for the DraraTix marketplace ad SDK's activity (an outside ad SDK that is not here):
 * an Activity that listens for the outcome of an offer.
 */
package com.draratix.android.activities;

import android.app.Activity;

import com.draratix.android.sdk.DraraTixHelper;

public abstract class DraraTixActivity extends Activity implements DraraTixHelper.DraraTixListener {
    @Override
    public void onNoContentAvailable() {
    }

    @Override
    public void onUserOptedOut() {
    }
}
