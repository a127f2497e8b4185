// Stand-in for AppLovin MAX's rewarded ad (com.applovin.mediation.ads.MaxRewardedAd): one instance
// per ad unit, as in the real SDK; a show plays the video to its end and rewards the user.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;

public class MaxRewardedAd extends FullscreenAd {
    private static final HashMap<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.REWARDED, activity);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null || ad.activity != activity) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * All of these events, and the displayed and hidden ones around them, are posted at once, so
     * they arrive back to back; the real SDK spreads them over playback and the user's close, and
     * rewards the ad unit's configured amount.
     */
    @Override
    void played(final MaxAd ad) {
        final MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        MaxAdServer.post(new Runnable() {
            @Override
            public void run() {
                rewardedListener.onRewardedVideoStarted(ad);
            }
        });
        MaxAdServer.post(new Runnable() {
            @Override
            public void run() {
                rewardedListener.onRewardedVideoCompleted(ad);
            }
        });
        MaxAdServer.post(new Runnable() {
            @Override
            public void run() {
                rewardedListener.onUserRewarded(ad, new MaxReward(MaxReward.DEFAULT_LABEL, MaxReward.DEFAULT_AMOUNT));
            }
        });
    }
}
