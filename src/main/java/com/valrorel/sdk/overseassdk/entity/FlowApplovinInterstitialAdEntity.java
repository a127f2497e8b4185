package com.valrorel.sdk.overseassdk.entity;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;

/**
 * One load (and at most one display) of an interstitial (full-screen) ad unit.
 */
public class FlowApplovinInterstitialAdEntity {
    private String id;
    private String uniId;
    private int state;
    private String pname;
    private String ext;
    private String msg;
    private boolean show;
    private long startTime;
    private long entTime;
    private MaxInterstitialAd maxInterstitialAd;
    private FlowSdkCallback callback;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniId() {
        return uniId;
    }

    public void setUniId(String uniId) {
        this.uniId = uniId;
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

    public MaxInterstitialAd getMaxInterstitialAd() {
        return maxInterstitialAd;
    }

    public void setMaxInterstitialAd(MaxInterstitialAd maxInterstitialAd) {
        this.maxInterstitialAd = maxInterstitialAd;
    }

    public FlowSdkCallback getCallback() {
        return callback;
    }

    public void setCallback(FlowSdkCallback callback) {
        this.callback = callback;
    }
}
