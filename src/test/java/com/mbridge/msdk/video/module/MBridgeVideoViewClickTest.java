/*
 * Puts an MBridgeVideoView into an activity with a campaign of a given template type, adds a
 * clickable TextView and ImageView, and clicks each in turn. Each test checks that the text click
 * records source 1 and the image click source 2. It also checks that each click logs the action
 * message for that template type.
 */
package com.mbridge.msdk.video.module;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MBridgeVideoViewClickTest {

    /** Clicks each view through the handler that the attached video view registered. */
    private void check(int templateType, String action) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MBridgeVideoView video = new MBridgeVideoView(activity);
        video.campaign = new CampaignEx(new CampaignEx.RewardTemplateMode(templateType));
        TextView text = new TextView(activity);
        View image = new ImageView(activity);
        text.setClickable(true);
        image.setClickable(true);
        video.addView(text);
        video.addView(image);
        activity.setContentView(video);

        // The source is read after each click, because the second click overwrites the first.
        text.performClick();
        assertEquals(1, video.campaign.triggerClickSource);
        image.performClick();
        assertEquals(2, video.campaign.triggerClickSource);
        // Exactly one log entry per click; both must carry the same action.
        assertEquals(2, ShadowLog.getLogsForTag(MBridgeVideoView.LOG_TAG).size());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MBridgeVideoView.LOG_TAG)) {
            assertEquals(action, item.msg);
        }
    }

    @Test
    public void clickRecordsSourceAndRunsTemplate902Action() {
        // Template type 902 leads to the template action.
        check(902, "template 902 click");
    }

    @Test
    public void clickWithOtherTemplateRunsVideoPlayClick() {
        // Any other type, for example 5, leads to the video play click.
        check(5, "click video_play_click");
    }
}
