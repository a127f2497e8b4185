package com.valrorel.sdk.overseassdk.entity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;

/**
 * One view ad (MREC, or a page banner) with its view and the ad loaded into it.
 */
public class FlowApplovinMRECsEntity {
    private String id;
    private String unitId;
    private int state;
    private String pname;
    private String msg;
    private boolean showed;
    private MaxAdView adView;
    private MaxAd maxAd;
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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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

    public FlowSdkCallback getCallback() {
        return callback;
    }

    public void setCallback(FlowSdkCallback callback) {
        this.callback = callback;
    }
}
