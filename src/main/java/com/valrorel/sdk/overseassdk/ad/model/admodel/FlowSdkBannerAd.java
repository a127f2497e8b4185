/*
 * Keeps AppLovin MAX banner views on an activity's root view in step with the list a caller
 * passes. pageBannerAdShow builds a key for each item. It either moves the banner already under
 * that key or creates and loads a new one through doLoadBanner. It then destroys and detaches this
 * activity's banners whose keys the list left out. The static banners map is shared by every call
 * and every load callback: an entry goes in when its load starts and leaves on load failure or
 * when a later list drops it. Request, stuff, view, click and err events go to AnalyticsUtils with
 * ad type "4".
 */
package com.valrorel.sdk.overseassdk.ad.model.admodel;

import android.app.Activity;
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
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.entity.FlowApplovinMRECsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page banners: each call names every banner the activity's page should show now (ad unit, page
 * name, index, size, place). Named banners are loaded and placed on the activity's root view as
 * the MREC class places its view; banners shown before that the list no longer names are taken
 * down.
 */
public class FlowSdkBannerAd {
    private final static String TAG = "[FlowSdkBannerAd]";
    // ad type of banners in analytics events
    private final static String AD_TYPE = "4";
    /**
     * Eager singleton; all banner state lives in the static map, so every caller shares it.
     */
    private static FlowSdkBannerAd instance = new FlowSdkBannerAd();
    /**
     * Key: pname + "_" + index + "_" + unit id, so one page can show the same unit in two slots.
     */
    private static HashMap<String, FlowApplovinMRECsEntity> banners = new HashMap<>();

    public static FlowSdkBannerAd getInstance() {
        return instance;
    }

    /**
     * A null list throws a NullPointerException at the loop, before any banner is touched. An
     * empty list names nothing, so every banner of this activity is taken down.
     */
    public void pageBannerAdShow(final Activity activity, List<HashMap<String, Object>> list) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        List<String> named = new ArrayList<>();
        for (HashMap<String, Object> item : list) {
            // The item key is read as "uniondId". A missing value turns into the text "null"
            // through String.valueOf.
            String unitId = String.valueOf(item.get("uniondId"));
            String pname = String.valueOf(item.get("pname"));
            // Example: pname "shop", index 0, unit "abc" gives "shop_0_abc". A missing index puts
            // "null" in the key.
            String key = pname + "_" + item.get("index") + "_" + unitId;
            named.add(key);
            // toInt gives 0 for any value that is not a Number, so a size or place sent as text
            // ends up as 0.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toInt(item.get("width")), toInt(item.get("height")));
            params.setMargins(toInt(item.get("x")), toInt(item.get("y")), 0, 0);
            FlowApplovinMRECsEntity entity = banners.get(key);
            if (entity != null) {
                // Already shown or loading: only its place may have changed.
                entity.getAdView().setLayoutParams(params);
                continue;
            }
            // The new view is not attached yet. The params set here stay on it and apply when
            // onAdLoaded adds it to the root view.
            entity = doLoadBanner(activity, rootView, key, unitId, pname);
            entity.getAdView().setLayoutParams(params);
        }
        // Take down this page's banners that the new list does not name.
        for (String key : new ArrayList<>(banners.keySet())) {
            FlowApplovinMRECsEntity entity = banners.get(key);
            // Only banners whose view was built with this activity are removed; banners made on
            // other activities stay in the map.
            if (!named.contains(key) && entity.getAdView().getContext() == activity) {
                LogUtil.d(TAG + "remove banner key:" + key);
                // Destroys the MAX view before detaching it. Removing a view that was never
                // attached (still loading) leaves the root unchanged.
                entity.getAdView().destroy();
                rootView.removeView(entity.getAdView());
                banners.remove(key);
            }
        }
    }

    private FlowApplovinMRECsEntity doLoadBanner(final Activity activity, final ViewGroup rootView, final String key, String unitId, final String pname) {
        final FlowApplovinMRECsEntity entity = new FlowApplovinMRECsEntity();
        // Start time plus a running counter gives one id, shared by all events of this banner.
        entity.setId(FlowOverseasApplication.getStartTime() + "_" + AppLovinModel.getAdAtomicId());
        entity.setUnitId(unitId);
        final MaxAdView adView = new MaxAdView(unitId, MaxAdFormat.BANNER, activity);
        entity.setAdView(adView);
        // Stored before loadAd, so a repeat call during loading finds the entry and only moves it
        // instead of starting a second load.
        banners.put(key, entity);
        AnalyticsUtils.getInstance().uploadEvent(entity.getId(), unitId, "request", "", "", pname, AD_TYPE, "", "", "", "", "");
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                LogUtil.d(TAG + "onAdLoaded key:" + key + ",NetworkName:" + maxAd.getNetworkName());
                String format = maxAd.getFormat() != null ? maxAd.getFormat().getDisplayName() : "";
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(), "stuff", "", "", pname, AD_TYPE, maxAd.getNetworkName(), maxAd.getNetworkPlacement(), "" + maxAd.getRevenue(), "", format);
                // With refresh stopped the view keeps this first ad, so onAdLoaded normally runs
                // once per banner.
                adView.stopAutoRefresh();
                // Shows the ad only if the entry is still the one under its key and the view is
                // not attached. A banner removed or replaced while loading is never added.
                if (banners.get(key) == entity && adView.getParent() == null) {
                    rootView.addView(adView);
                    AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(), "view", "", "", pname, AD_TYPE, maxAd.getNetworkName(), maxAd.getNetworkPlacement(), "" + maxAd.getRevenue(), "", format);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtil.d(TAG + "onAdLoadFailed key:" + key + ",error:" + error.getMessage());
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(), "err", "request", error.getMessage(), pname, AD_TYPE, "", "", "", "", "");
                // Dropped, so the page's next call for this banner loads again.
                if (banners.get(key) == entity) {
                    banners.remove(key);
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                String format = maxAd.getFormat() != null ? maxAd.getFormat().getDisplayName() : "";
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(), "click", "", "", pname, AD_TYPE, maxAd.getNetworkName(), maxAd.getNetworkPlacement(), "" + maxAd.getRevenue(), "", format);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                LogUtil.d(TAG + "onAdDisplayFailed key:" + key + ",error:" + error.getMessage());
            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
            }
        });
        adView.loadAd();
        return entity;
    }

    /**
     * Numbers are truncated by intValue, so 12.7 gives 12; null or text gives 0.
     */
    private static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
