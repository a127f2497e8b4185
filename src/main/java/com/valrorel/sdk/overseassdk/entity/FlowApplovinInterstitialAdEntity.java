/*
 * Adds to the shared ad fields a unit id, an extra text, a shown flag, two timestamps and the
 * loaded MaxInterstitialAd. These are plain getters and setters, so nothing here stops an ad from
 * being marked shown more than once.
 */
package com.valrorel.sdk.overseassdk.entity;

import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * One load (and at most one display) of an interstitial (full-screen) ad unit.
 */
public class FlowApplovinInterstitialAdEntity extends FlowApplovinAdEntity {
    private String unitId;
    private String ext;
    private boolean show;
    /**
     * Both are 0 until set, and no unit is fixed here, so a duration such as endTime - startTime
     * only means something when both were set from the same clock.
     */
    private long startTime;
    private long endTime;
    private MaxInterstitialAd maxInterstitialAd;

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

    public MaxInterstitialAd getMaxInterstitialAd() {
        return maxInterstitialAd;
    }

    public void setMaxInterstitialAd(MaxInterstitialAd maxInterstitialAd) {
        this.maxInterstitialAd = maxInterstitialAd;
    }
}
