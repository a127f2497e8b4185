package com.valrorel.sdk.overseassdk.entity;

import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * One load (and at most one display) of an interstitial (full-screen) ad unit.
 */
public class FlowApplovinInterstitialAdEntity extends FlowApplovinAdEntity {
    private String uniId;
    private String ext;
    private boolean show;
    private long startTime;
    private long entTime;
    private MaxInterstitialAd maxInterstitialAd;

    public String getUniId() {
        return uniId;
    }

    public void setUniId(String uniId) {
        this.uniId = uniId;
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
}
