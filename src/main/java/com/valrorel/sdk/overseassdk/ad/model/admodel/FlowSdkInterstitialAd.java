/*
 * Loads and shows AppLovin MAX interstitial ads, tracking one entity per ad unit id in a shared
 * static map that serves as both the load cache and the in-progress guard. Preload and show both
 * go through doLoadInterstitialAd, which registers the entity, attaches a listener and starts the
 * load. Show either plays a ready ad, flags a pending load to play when it arrives, or reports
 * failure. The listener callbacks upload analytics events, update the entity and remove its map
 * entry once the ad is hidden or fails, and they report the outcome to the caller's
 * FlowSdkCallback.
 */
package com.valrorel.sdk.overseassdk.ad.model.admodel;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.ad.model.AppLovinModel;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.entity.FlowApplovinInterstitialAdEntity;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.ibingniao.bnnative.BnFmdsz;

import java.util.HashMap;

import org.json.JSONObject;

public class FlowSdkInterstitialAd {
    private static final String LOG_TAG = "[FlowSdkInterstitialAd]";
    /**
     * Eagerly created singleton; the map below is static too, so all callers share one set of
     * entries.
     */
    private static FlowSdkInterstitialAd instance = new FlowSdkInterstitialAd();
    /**
     * The key is the ad unit id, the same value stored as the entity's unitId. The listeners rely
     * on this when they remove their own entry.
     */
    private static HashMap<String, FlowApplovinInterstitialAdEntity> adEntities = new HashMap<>();

    public static FlowSdkInterstitialAd getInstance(){
        return instance;
    }

    /**
     * Skips when an entry exists in any state, including one still loading, so repeated preloads
     * of one unit never start parallel loads.
     */
    public void preloadInterstitialAd(Activity activity, String pname , String adUnitID){
        if(adEntities.containsKey(adUnitID)){
            LogUtil.d(LOG_TAG + "已经加载过该广告 广告id:" + adUnitID + ", 无需再次加载");
            return;
        }
        doLoadInterstitialAd(activity,pname,adUnitID);
    }

    /**
     * Results arrive through callback.onFinished: 0 with a JSON body on failure, and 1 only later
     * from onAdHidden after the ad is closed.
     */
    public void showInterstitialAd(Activity activity, String pname , String adUnitID, HashMap<String, Object> params,
                                   FlowSdkCallback callback){
        // ext stays empty when params is null, has no "ext" key, or reading it throws; the same
        // ext is echoed back in every callback body.
        String ext = "";
        try{
            if(params != null){
                Object extitem = params.get("ext");
                if(extitem!=null){
                    ext = extitem.toString();
                }
            }
        }catch (Throwable e){e.printStackTrace();}

        if(adEntities.containsKey(adUnitID)){
            FlowApplovinInterstitialAdEntity ent = adEntities.get(adUnitID);
            if(ent!=null){
                // The cached entity takes over the newest callback, ext and pname, so an earlier
                // caller's callback is replaced and no longer notified.
                ent.setCallback(callback);
                ent.setExt(ext);
                ent.setPname(pname);
                // LOADED is only set in onAdLoaded after the MAX object is stored, so it is
                // non-null here.
                if(ent.getState() == AppLovinModel.LoadState.LOADED){
                    MaxInterstitialAd maxInterstitialAd = ent.getMaxInterstitialAd();
                    if(maxInterstitialAd != null && maxInterstitialAd.isReady()){
                        maxInterstitialAd.showAd();
                    }else{
                        // A loaded ad that is no longer ready (expired) is dropped and reported, so
                        // the next preload or show loads afresh.
                        adEntities.remove(adUnitID);
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("ret",0);ret.put("msg",UIManager.getText("flow_os_load_ad_fail_msg3"));
                            ret.put("adtype","3");
                            ret.put("ext",ext);
                            callback.onFinished(0,ret);
                        }catch (Throwable e){e.printStackTrace();}
                    }
                }else if(ent.getState() == AppLovinModel.LoadState.IDLE){
                    ent.setShow(true);
                }else{
                    // Unlike the other failure paths, this body carries the entity's state as
                    // "ret" and its stored msg, with no adtype or ext, sent to the callback set on
                    // the line above.
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("ret",ent.getState());
                        ret.put("msg",ent.getMsg());
                        ent.getCallback().onFinished(0,ret);
                    }catch (Throwable e){e.printStackTrace();}
                }
            }
        }else{
            // The show flag, callback and ext are set only after loading has started. The
            // listener sees them only if it fires after this method returns.
            FlowApplovinInterstitialAdEntity ent = this.doLoadInterstitialAd(activity,pname,adUnitID);
            ent.setShow(true);
            ent.setCallback(callback);
            ent.setPname(pname);
            ent.setExt(ext);
        }
    }

    // ad type "3" marks an interstitial ad in analytics events and callbacks
    private FlowApplovinInterstitialAdEntity doLoadInterstitialAd(Activity activity, String pname , String adUnitID){
        // Registering the entity before the load starts is what makes the containsKey checks in
        // preload and show see a load in progress.
        FlowApplovinInterstitialAdEntity entity = this.createAdEntity(adUnitID);
        entity.setPname(pname);
        // A new MAX object is made for each load; it is attached to the entity only after a
        // successful load.
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnitID, activity);
        // The "request" event is uploaded before the listener is attached and before loadAd, so it
        // is recorded even if loading fails at once.
        AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"request","","",entity.getPname(),"3","","","","","");
        // Each listener is bound to this entity, activity and MAX object, so its callbacks keep
        // acting on this entity after its map entry is removed.
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                LogUtil.d(LOG_TAG + "doLoadInterstitialAd onAdLoaded adRevenue:" + maxAd.getRevenue() + ",NetworkName:" + maxAd.getNetworkName()+",Placement:"+maxAd.getPlacement()+",NetworkPlacement:"+maxAd.getNetworkPlacement());
                MaxAdFormat maxAdFormat = maxAd.getFormat();
                String formatS = "";
                // A null format leaves formatS empty, so analytics receives "" rather than a null.
                if(maxAdFormat != null){
                    formatS = maxAdFormat.getDisplayName();
                }
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"stuff","","",entity.getPname(),"3",maxAd.getNetworkName(),maxAd.getNetworkPlacement(),maxAd.getRevenue()+"","",formatS);
                // Stored before the state becomes LOADED, so any reader that sees LOADED also
                // finds the MAX object.
                entity.setMaxInterstitialAd(interstitialAd);
                entity.setState(AppLovinModel.LoadState.LOADED);
                MaxInterstitialAd maxInterstitialAd = entity.getMaxInterstitialAd();
                // The ad is shown right after loading only if a show was requested during the
                // load. A plain preload just waits in LOADED.
                if(entity.isShow() && maxInterstitialAd.isReady()){
                    entity.getMaxInterstitialAd().showAd();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                MyCommon.closeLoadingDialog();
                LogUtil.d(LOG_TAG + "doLoadInterstitialAd onAdDisplayed adRevenue:" + maxAd.getRevenue() + ",NetworkName:" + maxAd.getNetworkName()+",Placement:"+maxAd.getPlacement()+",NetworkPlacement:"+maxAd.getNetworkPlacement());
                MaxAdFormat maxAdFormat = maxAd.getFormat();
                String formatS = "";
                if(maxAdFormat != null){
                    formatS = maxAdFormat.getDisplayName();
                }
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"view","","",entity.getPname(),"3",maxAd.getNetworkName(),maxAd.getNetworkPlacement(),maxAd.getRevenue()+"","",formatS);
                // Start time is taken at display and paired with the end time in onAdHidden to
                // give the play duration.
                entity.setStartTime(TimeUtil.unixTime());
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                LogUtil.d(LOG_TAG + "doLoadInterstitialAd onAdHidden adRevenue:" + maxAd.getRevenue() + ",NetworkName:" + maxAd.getNetworkName()+",Placement:"+maxAd.getPlacement()+",NetworkPlacement:"+maxAd.getNetworkPlacement());
                try {
                    BnFmdsz bnFmdsz = new BnFmdsz();
                    JSONObject ret = new JSONObject();
                    ret.put("ret",1);ret.put("msg","");
                    ret.put("adtype","3");
                    ret.put("ext",entity.getExt());
                    // rst2 holds the textEncode result for "3&" plus ext, for example "3&lvl2"
                    // when ext is "lvl2", with the current millisecond time as a string.
                    ret.put("rst2",bnFmdsz.textEncode(activity,"3" + "&" +entity.getExt(),System.currentTimeMillis() + ""));
                    FlowSdkCallback callback = entity.getCallback();
                    // The entry is removed before the callback runs, so a preload or show issued
                    // from inside the callback starts a fresh load for this unit.
                    adEntities.remove(entity.getUnitId());
                    if(callback!=null){
                        // Code 1 is the only success report, sent after the ad is closed, not when
                        // it starts.
                        callback.onFinished(1,ret);
                    }
                }catch (Throwable e){e.printStackTrace();}
                // The play event sits outside the first try block, so an exception while building
                // or delivering the result does not stop it from being uploaded.
                MaxAdFormat maxAdFormat = maxAd.getFormat();
                String formatS = "";
                if(maxAdFormat != null){
                    formatS = maxAdFormat.getDisplayName();
                }
                try{
                    entity.setEndTime(TimeUtil.unixTime());
                    // Duration is end minus start as a string; for example start 100 and end 130
                    // give "30".
                    AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"play","","",entity.getPname(),"3",maxAd.getNetworkName(),maxAd.getNetworkPlacement(),maxAd.getRevenue()+"",(entity.getEndTime() - entity.getStartTime()) + "",formatS);
                }catch (Throwable e){e.printStackTrace();}
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                LogUtil.d(LOG_TAG + "doLoadInterstitialAd onAdClicked adRevenue:" + maxAd.getRevenue() + ",NetworkName:" + maxAd.getNetworkName()+",Placement:"+maxAd.getPlacement()+",NetworkPlacement:"+maxAd.getNetworkPlacement());
                MaxAdFormat maxAdFormat = maxAd.getFormat();
                String formatS = "";
                if(maxAdFormat != null){
                    formatS = maxAdFormat.getDisplayName();
                }
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"click","","",entity.getPname(),"3",maxAd.getNetworkName(),maxAd.getNetworkPlacement(),maxAd.getRevenue()+"","",formatS);
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                LogUtil.d(LOG_TAG + "doLoadInterstitialAd onAdLoadFailed adUnitId:" + s + ", error:" + maxError.toString()+",Waterfall"+maxError.getWaterfall().toString());
                // Uploads an "err" event for the load stage with the MAX message, while the caller
                // gets the localized text from getErrorMessage instead.
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"err","stuff",maxError.getMessage(),entity.getPname(),"3","","","","","");
                int errorCode = maxError.getCode();
                // For example error code 204 yields the flow_os_load_ad_fail_msg2 text, and any
                // code not listed falls back to msg3.
                String errormsg = getErrorMessage(errorCode);
                entity.setState(AppLovinModel.LoadState.LOADING);entity.setMsg(errormsg);
                // A failed preload is not reported to any callback, only logged and uploaded. The
                // entry is removed first either way, so the next call, even one from the callback,
                // retries.
                adEntities.remove(entity.getUnitId());
                // Only loads that a show asked for are reported; the callback can be null if the
                // load failed before show attached one.
                if(entity.isShow()){
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("ret",0);ret.put("msg",errormsg);
                        ret.put("adtype","3");
                        ret.put("ext",entity.getExt());
                        FlowSdkCallback callback = entity.getCallback();
                        if(callback!=null){
                            callback.onFinished(0,ret);
                        }
                    }catch (Throwable e){e.printStackTrace();}
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                LogUtil.d(LOG_TAG + "doLoadInterstitialAd onAdDisplayFailed adUnitId:" + maxAd + ", error:" + maxError.toString());
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"err","view",maxError.getMessage(),entity.getPname(),"3",maxAd.getNetworkName(),maxAd.getNetworkPlacement(),maxAd.getRevenue()+"","","");
                // State and msg are set on the entity even though it is then removed, so later
                // code reading this entity sees the display error message.
                entity.setState(AppLovinModel.LoadState.LOADING);entity.setMsg(maxError.getMessage());
                // Display failures always reach the callback with 0, whether or not the isShow
                // flag was set.
                adEntities.remove(entity.getUnitId());
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("ret",0);ret.put("msg",entity.getMsg());
                    ret.put("adtype","3");
                    ret.put("ext",entity.getExt());
                    FlowSdkCallback callback = entity.getCallback();
                    if(callback!=null){
                        callback.onFinished(0,ret);
                    }
                }catch (Throwable e){e.printStackTrace();}
            }
        });
        // The load starts only after the listener is attached, so no load event can arrive without
        // a handler.
        interstitialAd.loadAd();
        // Returning the entity lets showInterstitialAd set its show flag, callback and ext after
        // the load has begun.
        return entity;
    }

    private FlowApplovinInterstitialAdEntity createAdEntity(String adUnitID){
        FlowApplovinInterstitialAdEntity entity = new FlowApplovinInterstitialAdEntity();
        // The id joins the application start time and an atomic counter, for example start time
        // 1234 and counter 7 give "1234_7", so each load gets its own analytics id.
        entity.setId(FlowOverseasApplication.getStartTime() + "_" + AppLovinModel.getAdAtomicId());
        entity.setUnitId(adUnitID);
        entity.setState(AppLovinModel.LoadState.IDLE);
        // Any earlier entry for this unit id is overwritten; the guards in preload and show call
        // this only when no entry exists.
        adEntities.put(adUnitID,entity);
        return entity;
    }


    // maps an AppLovin MAX error code to a user-facing message
    private String getErrorMessage(int errorCode){
        // Each case logs a label and picks a localized text by key; -1, -5001 and the default
        // share msg3, and -1009 and -1001 share msg4.
        String returnstr = null;
        switch (errorCode){
            case -1:
                LogUtil.d(LOG_TAG+" UNSPECIFIED 广告加载失败,请稍后重试");
                returnstr = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
            case -1009:
                LogUtil.d(LOG_TAG + "NO_NETWORK 广告加载失败,请检查手机联网状态,联网后再重试");
                returnstr = UIManager.getText("flow_os_load_ad_fail_msg4");
                break;
            case -5001:
                LogUtil.d(LOG_TAG + "AD_LOAD_FAILED 广告加载失败,请稍后重试");
                returnstr = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
            case -1000:
                LogUtil.d(LOG_TAG + "NETWORK_ERROR 广告加载失败,请尝试切换网络再重试");
                returnstr = UIManager.getText("flow_os_load_ad_fail_msg1");
                break ;
            case -1001:
                LogUtil.d(LOG_TAG + " NETWORK_TIMEOUT 广告加载超时,请尝试切换网络再重试");
                returnstr = UIManager.getText("flow_os_load_ad_fail_msg4");
                break;
            case 204:
                LogUtil.d(LOG_TAG + "NO_FILL 没有合适的广告,请不要频繁播放广告并稍后再重试");
                returnstr = UIManager.getText("flow_os_load_ad_fail_msg2");
                break;
            default:{
                LogUtil.d(LOG_TAG + "default 广告加载失败,请稍后重试");
                returnstr = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
            }
        }
        return returnstr;
    }
}
