// Stand-in for AppLovin MAX's waterfall report (com.applovin.mediation.MaxAdWaterfallInfo): which
// networks a load asked, how long it took, and the ad it ended with (null when it failed).
package com.applovin.mediation;

import java.util.Collections;
import java.util.List;

public class MaxAdWaterfallInfo {
    private final MaxAd loadedAd;
    private final long latencyMillis;
    private final List<MaxNetworkResponseInfo> networkResponses;

    public MaxAdWaterfallInfo(MaxAd loadedAd, long latencyMillis, MaxNetworkResponseInfo response) {
        this.loadedAd = loadedAd;
        this.latencyMillis = latencyMillis;
        this.networkResponses = Collections.singletonList(response);
    }

    public MaxAd getLoadedAd() {
        return loadedAd;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return networkResponses;
    }

    @Override
    public String toString() {
        return "MaxAdWaterfallInfo{latencyMillis=" + latencyMillis + ", networkResponses=" + networkResponses + "}";
    }
}
