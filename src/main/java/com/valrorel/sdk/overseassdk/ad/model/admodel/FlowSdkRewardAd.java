/*
 * Loads and shows AppLovin MAX rewarded ads, keeping at most one tracked entity per ad unit id in
 * a static map. preloadRewardAd and showRewardAd both go through doLoadRewardAd, which creates the
 * entity, registers a listener and starts the load. showRewardAd either shows a ready ad at once
 * or sets a show flag so that the listener shows it when loading ends. The listener reports
 * request, stuff, view, play, click and error events to AnalyticsUtils, and it answers the caller
 * through the FlowSdkCallback stored on the entity. Every final outcome removes the map entry so
 * the next call loads anew: the ad being hidden, a load failure, a display failure, or a loaded ad
 * found not ready.
 */
package com.valrorel.sdk.overseassdk.ad.model.admodel;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.ad.model.AppLovinModel;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.entity.FlowApplovinRewardAdEntity;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.ibingniao.bnnative.BnFmdsz;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FlowSdkRewardAd {

    private static final String logTag="[FlowSdkRewardAd]";
    /**
     * Eagerly created singleton that holds no state of its own, since all state lives in the
     * static map below.
     */
    private static FlowSdkRewardAd instance = new FlowSdkRewardAd();
    /**
     * Keyed by ad unit id. An entry exists from the start of a load until the ad is hidden, fails
     * to load or display, or is found not ready at show time. Its presence is what makes preload
     * skip and what lets show reuse a load.
     */
    private static HashMap<String, FlowApplovinRewardAdEntity> adEntityMap = new HashMap<>();

    public static FlowSdkRewardAd getInstance() {
        return instance;
    }



    /**
     * Starts a load only when no entity exists for the unit, so a repeated preload, or a preload
     * while an ad is loading or loaded, does nothing. It never sets the show flag or a callback,
     * so a preloaded ad waits for showRewardAd.
     */
    public void preloadRewardAd(final Activity activity, String adUnitID,String pname) {
        if (adEntityMap.containsKey(adUnitID)) {
            LogUtil.d(logTag + "已经加载过该广告 广告id:" + adUnitID + ", 无需再次加载");
            return;
        }
        doLoadRewardAd(activity, adUnitID,pname);
    }
    /**
     * Builds the entity in IDLE and registers it in the map, replacing any entry for the same
     * unit. Its id joins the application start time and an atomic counter with an underscore, so
     * start time S and counter 7 give "S_7". That id tags every analytics event and goes into the
     * reward payload.
     */
    private FlowApplovinRewardAdEntity createAdEntity(String adUnitId) {
        FlowApplovinRewardAdEntity entity = new FlowApplovinRewardAdEntity();
        entity.setId(FlowOverseasApplication.getStartTime()+"_"+AppLovinModel.getAdAtomicId());
        entity.setUnitId(adUnitId);
        entity.setState(AppLovinModel.LoadState.IDLE);
        adEntityMap.put(adUnitId, entity);
        return entity;
    }
    /**
     * Picks one of five paths from the map entry and its state. No entry loads and marks for show,
     * IDLE only marks for show, LOADED and ready shows now, LOADED but not ready drops the entry
     * and reports failure, and any other state reports the state and stored message. Callback,
     * pname and ext are written to an existing entity before the state check, so the listener
     * later reports to this caller.
     */
    public void showRewardAd(final Activity activity, String adUnitID, String pname, HashMap<String, Object> otherParams, FlowSdkCallback callback) {
        // ext defaults to empty and is copied from otherParams["ext"] through toString. A null
        // map, a missing key or a null value all leave it empty, and the value is echoed back in
        // every JSON answer.
        String ext = "";
        try{
            if(otherParams != null){
                Object obj = otherParams.get("ext");
                if(obj != null){
                    ext = obj.toString();
                }
            }
        }catch( Throwable t){
            t.printStackTrace();
        }
        if (adEntityMap.containsKey(adUnitID)) {
            FlowApplovinRewardAdEntity entity = adEntityMap.get(adUnitID);
            if(entity != null ){
                entity.setCallback(callback);
                entity.setPname(pname);
                entity.setExt(ext);
                if(entity.getState() == AppLovinModel.LoadState.LOADED){
                    MaxRewardedAd maxRewardedAd = entity.getRewardedAd();
                    if(maxRewardedAd!=null && maxRewardedAd.isReady()){
                        maxRewardedAd.showAd();
                    }else{
                        // A loaded ad that is no longer ready (expired) is dropped and reported, so
                        // the next preload or show loads afresh.
                        adEntityMap.remove(adUnitID);
                        try{
                            JSONObject notReady = new JSONObject();
                            notReady.put("ret", 0);
                            notReady.put("msg", UIManager.getText("flow_os_load_ad_fail_msg3"));
                            notReady.put("adtype", "3");
                            notReady.put("ext", ext);
                            callback.onFinished(0, notReady);
                        }catch( Throwable t){
                            t.printStackTrace();
                        }
                    }
                }else if(entity.getState() == AppLovinModel.LoadState.IDLE ){
                    // Loading is still under way, and onAdLoaded checks this flag and shows the
                    // ad. Callback and ext were set above, so no answer is sent now.
                    entity.setShow(true);
                }else{
                    try{
                        JSONObject statusLoadErr = new JSONObject();
                        // Here ret carries the entity's state value instead of 0, and no adtype or
                        // ext keys are added.
                        statusLoadErr.put("ret", entity.getState());
                        statusLoadErr.put("msg", entity.getMsg());
                        entity.getCallback().onFinished(0, statusLoadErr);
                    }catch( Throwable t){
                        t.printStackTrace();
                    }
                }
            }
        }else{
            // The show flag, pname, callback and ext are set on the returned entity after loadAd
            // has been called; the listener reads them only when its events arrive.
            FlowApplovinRewardAdEntity entity = doLoadRewardAd(activity,adUnitID,pname);
            entity.setShow(true);
            entity.setPname(pname);
            entity.setCallback(callback);
            entity.setExt(ext);
        }
    }

    /**
     * Creates a fresh entity and listener on every call, so callers guard it with the map check.
     * Returns the entity so showRewardAd can attach its show data.
     */
    private FlowApplovinRewardAdEntity doLoadRewardAd(final Activity activity,final String adUnitID,final String pname) {
        // The entity is put in the map before loadAd starts, so a showRewardAd call during loading
        // finds it in IDLE and only sets the show flag.
        final FlowApplovinRewardAdEntity entity = createAdEntity(adUnitID);
        final MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance( adUnitID, activity );
        // Request, stuff and load-error events use the pname passed to this load. View, play and
        // click events use entity.getPname(), which each showRewardAd call overwrites.
        AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"request","","",pname,"6","","","","","");
        maxRewardedAd.setListener( new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                LogUtil.d(logTag + "doLoadRewardAd onRewardedVideoStarted ad:"+ad.toString());
                LogUtil.d(logTag + "doLoadRewardAd onRewardedVideoStarted adRevenue:"+ad.getRevenue()+",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement() );
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                LogUtil.d(logTag + "doLoadRewardAd onRewardedVideoCompleted ad:"+ad.toString());
                LogUtil.d(logTag + "doLoadRewardAd onRewardedVideoCompleted adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement() );
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                LogUtil.d(logTag + "doLoadRewardAd onUserRewarded reward:" + reward.toString()+",ad:"+ad);
                LogUtil.d(logTag + "doLoadRewardAd onUserRewarded adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                // Only sets the flag; the answer with ret 1 is sent when the ad is hidden.
                entity.setReward(true);
            }

            @Override
            public void onAdLoaded(MaxAd ad)
            {
                LogUtil.d(logTag+"doLoadRewardAd onAdLoaded ad:"+ad);
                LogUtil.d(logTag+"doLoadRewardAd onAdLoaded adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                MaxAdFormat maxAdFormat = ad.getFormat();
                String maxAdFormatName = "";
                if(maxAdFormat != null)
                    maxAdFormatName = maxAdFormat.getDisplayName();
                // The load event uses the pname captured by this load and the ad's revenue turned
                // into a string.
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"stuff","","",pname,"6",ad.getNetworkName(),ad.getNetworkPlacement(),""+ad.getRevenue(),"",maxAdFormatName);

                entity.setRewardedAd(maxRewardedAd);
                // The ad is stored and the state set to LOADED before the show flag is checked. A
                // showRewardAd call that arrives after this point takes the LOADED branch instead.
                entity.setState(AppLovinModel.LoadState.LOADED);
                // Shows only if the flag is set and the ad is ready. A preloaded ad with no show
                // request stays LOADED in the map until showRewardAd is called.
                if( entity.isShow()){
                    MaxRewardedAd rewardedAd = entity.getRewardedAd();
                    if(rewardedAd.isReady()){
                        rewardedAd.showAd();
                    }
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Closes the loading dialog once the ad is on screen.
                MyCommon.closeLoadingDialog();
                MaxAdFormat maxAdFormat = ad.getFormat();
                String maxAdFormatName = "";
                if(maxAdFormat != null)
                    maxAdFormatName = maxAdFormat.getDisplayName();
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"view","","",entity.getPname(),"6",ad.getNetworkName(),ad.getNetworkPlacement(),""+ad.getRevenue(),"",maxAdFormatName);
                LogUtil.d(logTag+"onAdDisplayed ;Format:"+ad.getFormat());
                LogUtil.d(logTag+"onAdDisplayed ;AdUnitId:"+ad.getAdUnitId());
                LogUtil.d(logTag+"onAdDisplayed ;NetworkName:"+ad.getNetworkName());
                LogUtil.d(logTag+"onAdDisplayed ;NetworkPlacement:"+ad.getNetworkPlacement());
                LogUtil.d(logTag+"onAdDisplayed ;Placement:"+ad.getPlacement());
                LogUtil.d(logTag+"onAdDisplayed ;CreativeId:"+ad.getCreativeId());
                LogUtil.d(logTag+"onAdDisplayed ;Revenue:"+ad.getRevenue());
                MaxAdWaterfallInfo info = ad.getWaterfall();
                long latencyMillis = info.getLatencyMillis();
                List<MaxNetworkResponseInfo> networkResponses = info.getNetworkResponses();
                LogUtil.d(logTag+"onAdDisplayed ;latencyMillis:"+latencyMillis);
                LogUtil.d(logTag+"onAdDisplayed ;networdResponsesList:"+networkResponses);
                LogUtil.d(logTag+"onAdDisplayed ;waterFallAd:"+info.getLoadedAd().toString());
                // Start of the watch time; onAdHidden subtracts it from the end time.
                entity.setStartTime(TimeUtil.unixTime());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtil.d(logTag+"doLoadRewardAd onAdHidden ad:"+ad);
                LogUtil.d(logTag+"doLoadRewardAd onAdHidden adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                entity.setEndTime(TimeUtil.unixTime());

                try{
                    MaxAdFormat maxAdFormat = ad.getFormat();
                    String maxAdFormatName = "";
                    if(maxAdFormat != null)
                        maxAdFormatName = maxAdFormat.getDisplayName();
                    // The duration is end minus start in TimeUtil.unixTime units, so start 1000
                    // and end 1030 send "30". A failure here is caught, so the caller's answer
                    // below still goes out.
                    AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"play","","",entity.getPname(),"6",ad.getNetworkName(),ad.getNetworkPlacement(),""+ad.getRevenue(),""+(entity.getEndTime()-entity.getStartTime()),maxAdFormatName);
                }catch (Throwable t){
                    t.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject();
                    json.put("msg", "success");
                    json.put("adtype", "3");
                    json.put("ext", entity.getExt());
                    // The reward flag set by onUserRewarded decides the result. With it, ret is 1
                    // and rst2 holds the BnFmdsz encoding of "6&" + ext + "&" + entity id, passed
                    // with the current millis, so ext "abc" and id "S_7" give "6&abc&S_7". Without
                    // it, ret is 0. Either way the callback gets 1 as its first argument.
                    if(entity.isReward()){
                        BnFmdsz encoder = new BnFmdsz();
                        json.put("ret", 1);
                        json.put("rst2",encoder.textEncode(activity,"6"+"&"+entity.getExt()+"&"+entity.getId(),""+System.currentTimeMillis()));
                    }else{
                        json.put("ret", 0);
                    }

                    FlowSdkCallback callback = entity.getCallback();
                    // The callback is read before the entry is removed, and the entry is removed
                    // before the callback runs. A callback that calls showRewardAd again for the
                    // same unit therefore starts a fresh load instead of finding this finished
                    // entity.
                    adEntityMap.remove(entity.getUnitId());
                    // A null callback skips the answer; the entry is already gone from the map
                    // either way.
                    if(callback != null) {
                        callback.onFinished(1,json);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                MaxAdFormat maxAdFormat = ad.getFormat();
                String maxAdFormatName = "";
                if(maxAdFormat != null)
                    maxAdFormatName = maxAdFormat.getDisplayName();
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"click","","",entity.getPname(),"6",ad.getNetworkName(),ad.getNetworkPlacement(),""+ad.getRevenue(),"",maxAdFormatName);
                LogUtil.d(logTag+"doLoadRewardAd onAdClicked ad:"+ad);
                LogUtil.d(logTag+"doLoadRewardAd onAdClicked adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                int errorCode = error.getCode();
                LogUtil.d( logTag + "onAdLoadFailed:"+errorCode);
                String errStr = getErrorMessage( errorCode );
                // Error events carry the SDK's raw message, while the caller gets the localized
                // text.
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"err","request",error.getMessage(),pname,"6","","","","","");
                LogUtil.d( logTag + "doLoadRewardAd onAdLoadFailed error:" + error.getMessage()+",adUnitId:"+adUnitId+",Waterfall"+error.getWaterfall().toString());
                // The message stored here is the localized text from getErrorMessage, not the raw SDK
                // message.
                entity.setState(AppLovinModel.LoadState.LOADING);
                entity.setMsg(errStr);
                // The entry is dropped on every load failure, before the caller hears of it, so
                // the next preload or show for this unit, even one from that answer, starts a new
                // load with a new entity.
                adEntityMap.remove(entity.getUnitId());
                // Only a load requested through showRewardAd is answered; a failed preload just
                // leaves the map with no callback.
                if( entity.isShow()){
                    try{
                        JSONObject statusLoadErr = new JSONObject();
                        statusLoadErr.put("ret", 0);
                        statusLoadErr.put("msg", errStr);
                        statusLoadErr.put("adtype", "3");
                        statusLoadErr.put("ext", entity.getExt());
                        FlowSdkCallback callback = entity.getCallback();
                        if(callback != null) {
                            callback.onFinished(0, statusLoadErr);
                        }
                    }catch( Throwable t){
                        t.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Display failures are always answered, whether or not the show flag was set, and
                // the message passed on is the SDK's raw text.
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"err","view",error.getMessage(),entity.getPname(),"6",ad.getNetworkName(),ad.getNetworkPlacement(),""+ad.getRevenue(),"","");
                LogUtil.d( logTag + "doLoadRewardAd onAdDisplayFailed error:" + error.getMessage()+",ad:"+ad.toString());
                entity.setState(AppLovinModel.LoadState.LOADING);
                entity.setMsg(error.getMessage());
                adEntityMap.remove(entity.getUnitId());
                try{
                    JSONObject statusLoadErr = new JSONObject();
                    statusLoadErr.put("ret", 0);
                    statusLoadErr.put("msg", entity.getMsg());
                    statusLoadErr.put("adtype", "3");
                    statusLoadErr.put("ext", entity.getExt());
                    FlowSdkCallback callback = entity.getCallback();
                    if(callback != null) {
                        callback.onFinished(0, statusLoadErr);
                    }
                }catch( Throwable t){
                    t.printStackTrace();
                }
            }
        } );
        // The load starts only after the listener is set, so its events all reach the entity
        // captured above.
        maxRewardedAd.loadAd();
        return entity;
    }

    // Maps an AppLovin error code to a localized user message
    private String getErrorMessage( int errorCode )
    {
        String errStr = "";
        // Codes -1, -5001 and any unlisted code map to msg3, 204 maps to msg2, -1000 to msg1, and
        // both -1001 and -1009 to msg4. For example, 500 falls to default and returns msg3. Each
        // case also writes a fixed log line.
        switch ( errorCode )
        {
            case 204:
                LogUtil.d("[FlowSdkRewardAd]NO_FILL 没有合适的广告,请不要频繁播放广告并稍后再重试");
                errStr = UIManager.getText("flow_os_load_ad_fail_msg2");
                break;
            case -5001:
                LogUtil.d("[FlowSdkRewardAd]AD_LOAD_FAILED 广告加载失败,请稍后重试");
                errStr = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
            case -1:
                LogUtil.d("[FlowSdkRewardAd] UNSPECIFIED 广告加载失败,请稍后重试");
                errStr = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
            case -1000:
                LogUtil.d("[FlowSdkRewardAd]NETWORK_ERROR 广告加载失败,请尝试切换网络再重试");
                errStr = UIManager.getText("flow_os_load_ad_fail_msg1");
                break;
            case -1001:
                LogUtil.d("[FlowSdkRewardAd] NETWORK_TIMEOUT 广告加载超时,请尝试切换网络再重试");
                errStr = UIManager.getText("flow_os_load_ad_fail_msg4");
                break;
            case -1009:
                LogUtil.d("[FlowSdkRewardAd]NO_NETWORK 广告加载失败,请检查手机联网状态,联网后再重试");
                errStr = UIManager.getText("flow_os_load_ad_fail_msg4");
                break;
            default:
                LogUtil.d("[FlowSdkRewardAd]default 广告加载失败,请稍后重试");
                errStr = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
        }
        return errStr;
    }
}
