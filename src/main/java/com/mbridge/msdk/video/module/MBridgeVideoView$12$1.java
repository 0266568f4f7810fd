/*
 * Handles a click in the video view: it records on the outer view's campaign whether a text view
 * was clicked, then runs one of two outer-view actions chosen by the campaign's reward template
 * type.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.ViewClickListener;

final class MBridgeVideoView$12$1 extends ViewClickListener
{
    /**
     * Enclosing object through which the campaign and outer video view are reached.
     */
    final /* synthetic */ MBridgeVideoView$12 outer$0;
    
    MBridgeVideoView$12$1(final MBridgeVideoView$12 outer$0) {
        super();
        this.outer$0 = outer$0;
    }
    
    @Override
    protected final void onViewClick(final View view) {
        // Text views report click source 1, any other view reports 2
        if (view instanceof TextView) {
            this.outer$0.this$0.campaign.setTriggerClickSource(1);
        }
        else {
            this.outer$0.this$0.campaign.setTriggerClickSource(2);
        }
        // A null template mode falls to the else branch.
        if (this.outer$0.this$0.campaign.getRewardTemplateMode() != null && this.outer$0.this$0.campaign.getRewardTemplateMode().getTemplateType() == 902) {
            MBridgeVideoView.access$11300(this.outer$0.this$0);
        }
        else {
            // Every case other than template type 902 passes the "video_play_click" label.
            MBridgeVideoView.access$11200(this.outer$0.this$0, "video_play_click");
        }
    }
}
