/*
 * Stand-in for the Mintegral (mbridge) ad SDK's ViewClickListener (an outside ad SDK that is not
 * here): a click listener that hands the clicked view to onViewClick.
 */
package com.mbridge.msdk.widget;

import android.view.View;

public abstract class ViewClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    protected abstract void onViewClick(View view);
}
