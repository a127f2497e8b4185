/*
 * Wraps AppLovin MAX: initSdk configures and starts the AppLovin SDK and reports completion
 * through a callback, while the full-screen, reward, banner and MREC methods each hand their
 * arguments to a per-format singleton inside a try/catch that only prints failures. State shared
 * with other code is static: the country code reported after initialization and a process-wide
 * counter for ad ids. isInit() stays false until the AppLovin initialization listener has run.
 */
package com.valrorel.sdk.overseassdk.ad.model;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.valrorel.sdk.overseassdk.ad.model.admodel.FlowSdkBannerAd;
import com.valrorel.sdk.overseassdk.ad.model.admodel.FlowSdkInterstitialAd;
import com.valrorel.sdk.overseassdk.ad.model.admodel.FlowSdkMRECsAd;
import com.valrorel.sdk.overseassdk.ad.model.admodel.FlowSdkRewardAd;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class AppLovinModel {
    /**
     * Null until onSdkInitialized runs; then holds the country code from AppLovin's configuration.
     */
    public static String countryCode;
    private final static String TAG = "[AppLovinModel]";
    private static AppLovinModel instance = new AppLovinModel();
    /**
     * Starts at 0 and is incremented before reading, so getAdAtomicId() yields 1, then 2, and so
     * on; AtomicLong keeps ids unique across threads.
     */
    private static AtomicLong adIdCounter = new AtomicLong(0);

    /**
     * Integer codes for an ad's load state: IDLE 0, LOADED 1, LOADING 2.
     */
    public static class LoadState {
        public static int IDLE = 0;
        public static int LOADED = 1;
        public static int LOADING = 2;
    }

    public static AppLovinModel getInstance() {
        return instance;
    }

    public static long getAdAtomicId() {
        return adIdCounter.incrementAndGet();
    }

    private Activity activity = null;
    private boolean initialized = false;

    public boolean isInit() {
        return this.initialized;
    }

    public void initSdk(Activity activity, FlowSdkCallback callback) {
        try {
            LogUtil.d(TAG + " initSdk start");
            // Kept on the instance; the listener below uses the method parameter, not this field.
            this.activity = activity;

            // The mediation provider is set on the SDK instance before initializeSdk is called.
            AppLovinSdk
                    .getInstance(activity)
                    .setMediationProvider("max");

            AppLovinSdk
                    .initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                            // Consent is set to true on every successful init, before the country
                            // code is read and the callback fires.
                            AppLovinPrivacySettings
                                    .setHasUserConsent(true, activity);
                            LogUtil.d(TAG + ("AppLovinSdkConfiguration init:" + configuration.getCountryCode()));
                            AppLovinModel.countryCode = configuration.getCountryCode();

                            // initialized becomes true only here, so isInit() stays false if
                            // initializeSdk throws or the listener never runs.
                            initialized = true;
                            try {

                                JSONObject object = new JSONObject();
                                object.put("ret", 1);
                                // Reports success as code 1 with the object {"ret":1}; a null
                                // callback or an exception thrown by it is caught and printed, and
                                // initialized stays true.
                                callback.onFinished(1, object);
                            } catch (Throwable tr) {
                                tr.printStackTrace();
                            }
                        }
                    });


        } catch (Throwable tr) {
            // A failure before or inside initializeSdk is only printed; callback is not called on
            // this path, so a caller waiting on it gets no result.
            tr.printStackTrace();
        }
    }

    // full screen ad

    public void preLoadFullAd(final Activity activity, final String placeId, final String adUnitId) {
        try {
            FlowSdkInterstitialAd.getInstance().preloadInterstitialAd(activity, placeId, adUnitId);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

    }

    /**
     * Failures inside FlowSdkInterstitialAd are only printed; this wrapper does not pass them to
     * callback.
     */
    public void showFullAd(final Activity activity, String placement, String adUnitId, HashMap<String, Object> dic, FlowSdkCallback callback) {
        try {
            FlowSdkInterstitialAd.getInstance().showInterstitialAd(activity, placement, adUnitId, dic, callback);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

    }

    // reward ad

    public void preLoadRewardAd(final Activity activity, final String adUnitId, final String placeId) {
        try {
            FlowSdkRewardAd.getInstance().preloadRewardAd(activity, adUnitId, placeId);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

    }


    /**
     * Unlike showFullAd, adUnitId comes before placement here, and preLoadRewardAd likewise takes
     * adUnitId before placeId; swapping them hands the wrong strings to FlowSdkRewardAd.
     */
    public void showReward(final Activity activity, String adUnitId, String placement, HashMap<String, Object> dic, FlowSdkCallback callback) {
        try {
            FlowSdkRewardAd.getInstance().showRewardAd(activity, adUnitId, placement, dic, callback);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

    }

    /**
     * No callback is taken, so banner results are not reported through this method.
     */
    public void pageBannerShow(Activity activity, List<HashMap<String, Object>> pageBannerList) {
        try {
            FlowSdkBannerAd.getInstance().pageBannerAdShow(activity, pageBannerList);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }


    // MRECS

    public void preloadMRECsAd(Activity activity, String placement, String adUnitId, int width, int height, int x, int y) {
        // MREC preloading already takes position x, y along with the size.
        try {
            FlowSdkMRECsAd.getInstance().preLoadMRECsAd(activity, placement, adUnitId, width, height, x, y);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Size comes before position here (width, height, x, y), as in the native ad methods
     * in Flow_HW_Platform.
     */
    public void showMRECsAd(Activity activity, String placement, String adUnitId, int width, int height, int x, int y, FlowSdkCallback callback) {
        try {
            FlowSdkMRECsAd.getInstance().showMRECsAd(activity, placement, adUnitId, width, height, x, y, callback);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * The MREC is identified only by placement and adUnitId; a failure while closing is printed
     * and not reported.
     */
    public void closeMRECsAd(Activity activity, String placement, String adUnitId) {
        try {
            FlowSdkMRECsAd.getInstance().closeMRECsAd(activity, placement, adUnitId);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }
}
