/*
 * Stand-in for the mbridge ad SDK's campaign (an outside ad SDK that is not here): it keeps the
 * click source it is told and the reward template mode it was made with.
 */
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
    public int triggerClickSource;
    private final RewardTemplateMode rewardTemplateMode;

    public CampaignEx(RewardTemplateMode rewardTemplateMode) {
        this.rewardTemplateMode = rewardTemplateMode;
    }

    public void setTriggerClickSource(int triggerClickSource) {
        this.triggerClickSource = triggerClickSource;
    }

    public RewardTemplateMode getRewardTemplateMode() {
        return rewardTemplateMode;
    }

    public static class RewardTemplateMode {
        private final int templateType;

        public RewardTemplateMode(int templateType) {
            this.templateType = templateType;
        }

        public int getTemplateType() {
            return templateType;
        }
    }
}
