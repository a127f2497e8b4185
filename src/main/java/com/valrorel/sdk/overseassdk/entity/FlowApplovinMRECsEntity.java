/*
 * Extends the shared ad fields with a unit id, a shown flag, the MaxAdView that displays the ad,
 * and the MaxAd last stored for it.
 */
package com.valrorel.sdk.overseassdk.entity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;

/**
 * One view ad (MREC, or a page banner) with its view and the ad loaded into it.
 */
public class FlowApplovinMRECsEntity extends FlowApplovinAdEntity {
    private String unitId;
    private boolean showed;
    private MaxAdView adView;
    /**
     * Null until an ad has been stored, so check it before reading ad details.
     */
    private MaxAd maxAd;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public MaxAdView getAdView() {
        return adView;
    }

    public void setAdView(MaxAdView adView) {
        this.adView = adView;
    }

    public MaxAd getMaxAd() {
        return maxAd;
    }

    public void setMaxAd(MaxAd maxAd) {
        this.maxAd = maxAd;
    }
}
