// Stand-in for the AppLovin MAX ad server behind every load (no such class in the real SDK): it
// answers a load on the main thread, as MAX calls its listeners, with a filled ad, or with the
// error code that a test's own failNextLoad call asked for.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MaxAdServer {
    private static final String NETWORK = "AppLovin";
    private static final HashMap<String, Integer> failures = new HashMap<>();
    private static final AtomicLong creatives = new AtomicLong();

    interface LoadResult {
        void onLoaded(MaxAd ad);

        void onFailed(MaxError error);
    }

    /**
     * The next load of this ad unit fails with the given MAX error code (204 no fill, -1000
     * network error, ...).
     */
    public static synchronized void failNextLoad(String adUnitId, int errorCode) {
        failures.put(adUnitId, errorCode);
    }

    private static synchronized Integer takeFailure(String adUnitId) {
        return failures.remove(adUnitId);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void load(final String adUnitId, final MaxAdFormat format, final LoadResult result) {
        final long start = SystemClock.elapsedRealtime();
        post(new Runnable() {
            @Override
            public void run() {
                long latency = SystemClock.elapsedRealtime() - start;
                Integer failure = takeFailure(adUnitId);
                if (failure != null) {
                    result.onFailed(new MaxError(failure, NETWORK, latency));
                } else {
                    // The stand-in is the only network; it earns nothing.
                    result.onLoaded(new MaxAd(adUnitId, format, NETWORK, adUnitId,
                            adUnitId + "-" + creatives.incrementAndGet(), 0d, latency));
                }
            }
        });
    }
}
