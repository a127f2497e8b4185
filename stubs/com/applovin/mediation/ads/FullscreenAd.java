// Stand-in for what AppLovin MAX's full-screen ads share (loading, readiness, showing); the real
// SDK's own base class is internal too.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    final String adUnitId;
    final Activity activity;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAd loadedAd;
    private boolean loading;

    FullscreenAd(String adUnitId, MaxAdFormat format, Activity activity) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.activity = activity;
    }

    public void loadAd() {
        if (loading) {
            Log.w("AppLovinSdk", "Ad " + adUnitId + " is already loading");
            return;
        }
        loading = true;
        MaxAdServer.load(adUnitId, format, new MaxAdServer.LoadResult() {
            @Override
            public void onLoaded(MaxAd ad) {
                loading = false;
                loadedAd = ad;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }

            @Override
            public void onFailed(MaxError error) {
                loading = false;
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Plays the loaded ad: displayed, then what the format adds (played), then hidden once the
     * user closes it. An ad is shown once; it must be loaded again for the next show.
     */
    public void showAd() {
        final MaxAd ad = loadedAd;
        if (ad == null) {
            Log.w("AppLovinSdk", "Attempting to show ad " + adUnitId + " that is not ready");
            return;
        }
        loadedAd = null;
        MaxAdServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(ad);
            }
        });
        played(ad);
        MaxAdServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdHidden(ad);
            }
        });
    }

    void played(MaxAd ad) {
    }
}
