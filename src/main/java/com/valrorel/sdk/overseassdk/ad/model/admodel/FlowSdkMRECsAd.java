/*
 * Keeps one medium-rectangle AppLovin MAX banner per ad unit key in a static map and drives each
 * one through loading, showing and closing. preLoadMRECsAd or showMRECsAd creates an entry through
 * doLoadMRECsAd, which builds a MaxAdView, attaches a listener and starts the load. The entry's
 * showed flag links the two paths: showing before the load finishes sets it, and onAdLoaded then
 * attaches the view to the activity's window. Load or display failures drop the entry so a later
 * call starts over, and closeMRECsAd detaches the view and forgets the key.
 */
package com.valrorel.sdk.overseassdk.ad.model.admodel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.ad.model.AppLovinModel;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.entity.FlowApplovinMRECsEntity;

import java.util.HashMap;

import org.json.JSONObject;

public class FlowSdkMRECsAd {

    private final static String TAG = "[FlowSdkMRECsAd]";
    /**
     * Shared instance handed out by getInstance; the state lives in the static map, so every
     * instance sees the same entries.
     */
    private static FlowSdkMRECsAd instance = new FlowSdkMRECsAd();
    /**
     * Map key is the ad unit id passed as key; the listener removes entries by the entity's unit
     * id, which equals this key.
     */
    private static HashMap<String, FlowApplovinMRECsEntity> entities = new HashMap<String, FlowApplovinMRECsEntity>();

    public FlowSdkMRECsAd() {

    }

    public static FlowSdkMRECsAd getInstance() {
        return instance;
    }

    /**
     * Registers a fresh IDLE entity under key, replacing any earlier entry for that key, and
     * returns it.
     */
    private FlowApplovinMRECsEntity createFlowApplovinMRECsEntity(String unitId, String key) {
        FlowApplovinMRECsEntity entity = new FlowApplovinMRECsEntity();
        // Start time and atomic counter joined by an underscore, e.g. a start time of 1000 and
        // counter value 7 give "1000_7"; the id tags every analytics event for this load.
        entity.setId(FlowOverseasApplication.getStartTime()+"_"+AppLovinModel.getAdAtomicId());
        entity.setUnitId(unitId);
        entity.setState(AppLovinModel.LoadState.IDLE);
        entities.put(key, entity);
        return entity;
    }

    /**
     * Does nothing if the key already has an entry, whether it is loading, loaded or shown; the
     * offset arguments are not passed on.
     */
    public void preLoadMRECsAd(final Activity activity, String pname, String key, int width, int height, int offsetX, int offsetY) {
        if (entities.containsKey(key)) {
            LogUtil.d(TAG + "已经加载过 无须重复加载");
            return;
        }
        // Loads with zero margins; showMRECsAd later replaces the layout params with the caller's
        // size and offsets.
        doLoadMRECsAd(activity, pname, key, width, height, 0, 0);
    }

    /**
     * Either shows an existing entry or starts a load marked to show on arrival; the callback gets
     * ret 1 on display or ret 0 on failure.
     */
    public void showMRECsAd(final Activity activity, String pname, String key, int width, int height, int offsetX, int offsetY, FlowSdkCallback callback) {
        if (entities.containsKey(key)) {
            FlowApplovinMRECsEntity entity = entities.get(key);
            entity.setCallback(callback);
            entity.setPname(pname);
            MaxAdView adView = entity.getAdView();
            // 设置位置
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            // Margins on FrameLayout params place the view offsetX right and offsetY down from the
            // top-left of the parent it is added to.
            params.setMargins(offsetX, offsetY, 0, 0);
            adView.setLayoutParams(params);

            entity.setAdView(adView);

            // LOADED shows now; IDLE means the load is still pending, so the flag lets onAdLoaded
            // show it; any other state is reported to the callback.
            if (entity.getState() == AppLovinModel.LoadState.LOADED) {
                showMRECsAdView(activity, entity);
            } else if (entity.getState() == AppLovinModel.LoadState.IDLE) {
                entity.setShowed(true);
            } else {
                // Reports the stored state and last error message with code 0.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", entity.getState());
                    jsonObject.put("msg", entity.getMsg());
                    entity.getCallback().onFinished(0, jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No entry yet: the load starts with the given position, and showed is set so
            // onAdLoaded attaches the view.
            FlowApplovinMRECsEntity entity = doLoadMRECsAd(activity, pname, key, width, height, offsetX, offsetY);
            entity.setCallback(callback);
            entity.setPname(pname);
            entity.setShowed(true);
        }

    }

    /**
     * Only a known key with a non-null view is detached and forgotten; an unknown key is just
     * logged.
     */
    public void closeMRECsAd(final Activity activity, String pname, String key) {
        LogUtil.d(TAG + "准备关闭信息流 key:" + key);
        if (entities.containsKey(key)) {
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            FlowApplovinMRECsEntity entity = entities.get(key);
            LogUtil.d(TAG + "存在该信息流 key:" + key);
            if (entity != null) {
                // A close wins over a show still waiting for its load.
                entity.setShowed(false);
                MaxAdView adView = entity.getAdView();
                if (adView != null) {
                    adView.stopAutoRefresh();
                    rootView.removeView(adView);
                    // The map entry goes only when a view exists, so a later show for this key
                    // loads a new view.
                    entities.remove(key);
                    LogUtil.d(TAG + "删除该信息流完毕 key:" + key);
                }
            }
        }

    }

    /**
     * Returns the new entity with its listener in place and the load already requested.
     */
    private FlowApplovinMRECsEntity doLoadMRECsAd(final Activity activity, String pname, String key, int width, int height, int offsetX, int offsetY) {
        // The key doubles as the unit id, so the listener can find this entry through
        // entity.getUnitId().
        FlowApplovinMRECsEntity entity = createFlowApplovinMRECsEntity(key, key);
        // 创建视图
        MaxAdView adView = new MaxAdView(key, MaxAdFormat.MREC, activity);
        entity.setAdView(adView);
        // Request event logged before the load starts, carrying the entity id that the later
        // events share.
        AnalyticsUtils.getInstance().uploadEvent(entity.getId(),key,"request","","",pname,"5","","","","","");
        // The listener captures this entity, so callbacks still update it after closeMRECsAd or a
        // failure has removed it from the map.
        adView.setListener(new MaxAdViewAdListener() {

            @Override
            public void onAdExpanded(MaxAd ad) {
                LogUtil.d(TAG + "doLoadMRECsAd onAdExpanded ad:" + ad.toString());
                LogUtil.d(TAG + "doLoadMRECsAd onAdExpanded adRevenue:" + ad.getRevenue() + "," + "NetworkName:" + ad.getNetworkName() + "," + "Placement:" + ad.getPlacement() + "," + "NetworkPlacement:" + ad.getNetworkPlacement());
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                LogUtil.d(TAG + "doLoadMRECsAd onAdCollapsed ad:" + ad.toString());
                LogUtil.d(TAG + "doLoadMRECsAd onAdCollapsed adRevenue:" + ad.getRevenue() + "," + "NetworkName:" + ad.getNetworkName() + "," + "Placement:" + ad.getPlacement() + "," + "NetworkPlacement:" + ad.getNetworkPlacement());
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                LogUtil.d(TAG + "doLoadMRECsAd onAdLoaded ad:" + maxAd.toString());
                LogUtil.d(TAG + "doLoadMRECsAd onAdLoaded adRevenue:" + maxAd.getRevenue() + "," + "NetworkName:" + maxAd.getNetworkName() + "," + "Placement:" + maxAd.getPlacement() + "," + "NetworkPlacement:" + maxAd.getNetworkPlacement());
                MaxAdFormat format = maxAd.getFormat();
                String adFormatName = format != null ? format.getDisplayName() : "";
                // Uses the pname captured when this load began, not one stored later by
                // showMRECsAd.
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"stuff","","",pname,"5",maxAd.getNetworkName(),maxAd.getNetworkPlacement(),""+maxAd.getRevenue(),"",adFormatName);
                // Auto refresh is stopped so the view keeps this single loaded ad.
                adView.stopAutoRefresh();
                entity.setAdView(adView);
                entity.setState(AppLovinModel.LoadState.LOADED);
                entity.setMaxAd(maxAd);
                // Shows only if a show request is waiting and no close has cleared the flag since.
                if (entity.isShowed()) {
                    showMRECsAdView(activity, entity);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogUtil.d(TAG + "doLoadMRECsAd onAdDisplayed ad:" + ad.toString());
                LogUtil.d(TAG + "doLoadMRECsAd onAdDisplayed adRevenue:" + ad.getRevenue() + "," + "NetworkName:" + ad.getNetworkName() + "," + "Placement:" + ad.getPlacement() + "," + "NetworkPlacement:" + ad.getNetworkPlacement());

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtil.d(TAG + "doLoadMRECsAd onAdHidden ad:" + ad.toString());
                LogUtil.d(TAG + "doLoadMRECsAd onAdHidden adRevenue:" + ad.getRevenue() + "," + "NetworkName:" + ad.getNetworkName() + "," + "Placement:" + ad.getPlacement() + "," + "NetworkPlacement:" + ad.getNetworkPlacement());

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtil.d(TAG + "doLoadMRECsAd onAdHidden ad:" + ad.toString());
                LogUtil.d(TAG + "doLoadMRECsAd onAdClicked adRevenue:" + ad.getRevenue() + "," + "NetworkName:" + ad.getNetworkName() + "," + "Placement:" + ad.getPlacement() + "," + "NetworkPlacement:" + ad.getNetworkPlacement());
                MaxAdFormat format = ad.getFormat();
                String adFormatName = format != null ? format.getDisplayName() : "";
                // Click events use the pname stored on the entity by the latest show call.
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"click","","",entity.getPname(),"5",ad.getNetworkName(),ad.getNetworkPlacement(),""+ad.getRevenue(),"",adFormatName);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtil.d(TAG + "doLoadMRECsAd onAdLoadFailed adUnitId:" + adUnitId + ",error:" + error.getMessage() + ",Waterfall:" + error.getWaterfall().toString());
                // Marks the entity as not loaded, so it is no longer LOADED or IDLE.
                entity.setState(AppLovinModel.LoadState.LOADING);
                entity.setMsg(error.getMessage());
                // Removing the entry first lets the next preload or show for this key, even one
                // from the callback, create a new view and request again.
                entities.remove(entity.getUnitId());
                // The callback is told only when a show was waiting; a plain preload fails
                // silently apart from the analytics event.
                if (entity.isShowed()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret", 0);
                        jsonObject.put("msg", entity.getMsg());
                        // Failure payloads carry adtype "8", while the success payload in
                        // showMRECsAdView carries "5".
                        jsonObject.put("adtype", "8");
                        FlowSdkCallback callback = entity.getCallback();
                        if (callback != null) {
                            callback.onFinished(0, jsonObject);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Wrapped so an analytics error cannot escape the SDK listener.
                    AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"err","request",error.getMessage()+",Waterfall:"+error.getWaterfall().toString(),pname,"5","","","","","");
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                LogUtil.d(TAG + "doLoadMRECsAd onAdLoadFailed ad:" + ad + ",error:" + error.getMessage() + ",Waterfall:" + error.getWaterfall().toString());
                entity.setState(AppLovinModel.LoadState.LOADING);
                entity.setMsg(error.getMessage());
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"err","view",error.getMessage()+",Waterfall:"+error.getWaterfall().toString(),pname,"5",ad.getNetworkName(),ad.getNetworkPlacement(),""+ad.getRevenue(),"","");
                // Removes the entry so the next show for this key creates a new view and loads
                // again.
                entities.remove(entity.getUnitId());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", 0);
                    jsonObject.put("msg", entity.getMsg());
                    jsonObject.put("adtype", "8");
                    // Unlike a load failure, a display failure reports to the callback whether or
                    // not a show was waiting.
                    FlowSdkCallback callback = entity.getCallback();
                    if (callback != null) {
                        callback.onFinished(0, jsonObject);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });

        // 设置位置
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Layout params are set before loadAd so the view has its size and position when it is
        // attached.
        params.setMargins(offsetX, offsetY, 0, 0);
        adView.setLayoutParams(params);
        adView.loadAd();
        return entity;
    }

    /**
     * 展示这个MREC广告视图
     */
    private void showMRECsAdView(final Activity activity, FlowApplovinMRECsEntity entity) {
        // The window's root view is the parent that closeMRECsAd later removes the view from.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        MaxAdView adView = entity.getAdView();
        MaxAd maxAd = entity.getMaxAd();
        // The view event needs the loaded ad for network and revenue data, so it is skipped when
        // no ad is stored.
        if (maxAd != null){
            MaxAdFormat format = maxAd.getFormat();
            String adFormatName = format != null ? format.getDisplayName() : "";
            AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"view","","",entity.getPname(),"5",maxAd.getNetworkName(),maxAd.getNetworkPlacement(),""+maxAd.getRevenue(),"",adFormatName);
        }
        if (adView != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                // Success is reported to the callback before the view is attached or made visible.
                jsonObject.put("ret", 1);
                jsonObject.put("msg", "success");
                jsonObject.put("adtype", "5");
                FlowSdkCallback callback = entity.getCallback();
                if (callback != null) {
                    callback.onFinished(1, jsonObject);
                }
                adView.stopAutoRefresh();

                // A GONE view is made visible again in place and is not added a second time.
                if (adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                    adView.stopAutoRefresh();
                    return;
                }
                // isShown is false for a view not yet attached, so the first display adds it to
                // the window's root view.
                if (!adView.isShown()) {
                    rootView.addView(adView);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
