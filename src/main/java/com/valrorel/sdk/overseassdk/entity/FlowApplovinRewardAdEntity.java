package com.valrorel.sdk.overseassdk.entity;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;

/**
 * One load (and at most one display) of a rewarded ad unit.
 */
public class FlowApplovinRewardAdEntity {
    private String id;
    private String unitId;
    private int state;
    private String pname;
    private String ext;
    private String msg;
    private boolean show;
    private boolean reward;
    private long startTime;
    private long entTime;
    private MaxRewardedAd rewardedAd;
    private FlowSdkCallback callback;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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

    public long getEntTime() {
        return entTime;
    }

    public void setEntTime(long entTime) {
        this.entTime = entTime;
    }

    public MaxRewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(MaxRewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    public FlowSdkCallback getCallback() {
        return callback;
    }

    public void setCallback(FlowSdkCallback callback) {
        this.callback = callback;
    }
}
