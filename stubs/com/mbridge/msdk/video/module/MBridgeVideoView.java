/*
 * Stand-in for the mbridge ad SDK's video view (an outside ad SDK that is not here). Once attached
 * it has MBridgeVideoView$12 register the click handler on its clickable views; its two click
 * actions only log what they were asked.
 */
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBridgeVideoView extends FrameLayout {
    public static final String LOG_TAG = "MBridgeVideoView";
    public CampaignEx campaign;

    public MBridgeVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new MBridgeVideoView$12(this);
    }

    static void access$11300(MBridgeVideoView view) {
        Log.i(LOG_TAG, "template 902 click");
    }

    static void access$11200(MBridgeVideoView view, String label) {
        Log.i(LOG_TAG, "click " + label);
    }
}
