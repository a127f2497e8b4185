/*
 * Holds a rewarded ad's own state on top of the shared fields: unit id, extra text, shown and
 * rewarded flags, two timestamps and the MaxRewardedAd. show and reward are kept apart, so a
 * display that ended without a reward can be told from one that earned it.
 */
package com.valrorel.sdk.overseassdk.entity;

import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * One load (and at most one display) of a rewarded ad unit.
 */
public class FlowApplovinRewardAdEntity extends FlowApplovinAdEntity {
    private String unitId;
    private String ext;
    private boolean show;
    /**
     * Starts false and is independent of show, so both flags must be checked to know an ad was
     * shown and rewarded.
     */
    private boolean reward;
    private long startTime;
    private long endTime;
    private MaxRewardedAd rewardedAd;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public MaxRewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(MaxRewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
