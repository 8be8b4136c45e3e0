// Stand-in for the WindMill ad SDK's reward result (com.windmill.sdk.reward.WMRewardInfo).
package com.windmill.sdk.reward;

public class WMRewardInfo {

    private final boolean isReward;

    public WMRewardInfo(boolean isReward) {
        this.isReward = isReward;
    }

    @Override
    public String toString() {
        return "WMRewardInfo{isReward=" + isReward + "}";
    }
}
