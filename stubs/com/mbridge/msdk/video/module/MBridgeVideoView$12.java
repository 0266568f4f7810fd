/*
 * Stand-in for part of the mbridge ad SDK's video view (an outside ad SDK that is not here): it
 * registers the project's click handler, MBridgeVideoView$12$1, on each clickable child view.
 */
package com.mbridge.msdk.video.module;

final class MBridgeVideoView$12 {
    final MBridgeVideoView this$0;

    MBridgeVideoView$12(MBridgeVideoView this$0) {
        this.this$0 = this$0;
        MBridgeVideoView$12$1 listener = new MBridgeVideoView$12$1(this);
        for (int i = 0; i < this$0.getChildCount(); i++) {
            if (this$0.getChildAt(i).isClickable()) {
                this$0.getChildAt(i).setOnClickListener(listener);
            }
        }
    }
}
