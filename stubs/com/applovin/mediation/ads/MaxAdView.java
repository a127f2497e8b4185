// Stand-in for AppLovin MAX's view ad (com.applovin.mediation.ads.MaxAdView, banners and MRECs): a
// real Android view the app places itself; it loads a creative into itself and, until
// stopAutoRefresh, loads a new one every 30 s while attached.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    /**
     * The refresh period is fixed at 30 s here; in real MAX it comes from the ad unit's settings.
     */
    private static final long REFRESH_MILLIS = 30000;
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private boolean autoRefresh = true;
    private boolean loading;
    private boolean destroyed;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (autoRefresh && isAttachedToWindow()) {
                loadAd();
            }
        }
    };

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (loading || destroyed) {
            return;
        }
        loading = true;
        MaxAdServer.load(adUnitId, format, new MaxAdServer.LoadResult() {
            @Override
            public void onLoaded(MaxAd ad) {
                loading = false;
                if (destroyed) {
                    return;
                }
                // Nothing is rendered: the view stays empty, and only this description names the
                // creative that was loaded.
                setContentDescription(format.getDisplayName() + " " + ad.getCreativeId());
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
                if (autoRefresh) {
                    postDelayed(refresh, REFRESH_MILLIS);
                }
            }

            @Override
            public void onFailed(MaxError error) {
                loading = false;
                if (!destroyed && listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
            }
        });
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        removeCallbacks(refresh);
    }

    public void destroy() {
        destroyed = true;
        stopAutoRefresh();
        listener = null;
    }
}
