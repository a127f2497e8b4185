// Stand-in for AppLovin MAX's loaded ad (com.applovin.mediation.MaxAd): what the ad server filled
// a load with.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final String networkPlacement;
    private final String creativeId;
    private final double revenue;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, String networkPlacement, String creativeId,
                 double revenue, long latencyMillis) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.creativeId = creativeId;
        this.revenue = revenue;
        // The waterfall always holds a single response, the loading network's, unlike the real
        // one, which lists each network the load asked.
        this.waterfall = new MaxAdWaterfallInfo(this, latencyMillis,
                new MaxNetworkResponseInfo(networkName, "AD_LOADED", latencyMillis, null));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    /**
     * The placement given to showAd; the SDK shows without one.
     */
    public String getPlacement() {
        return null;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getRevenue() {
        return revenue;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format.getDisplayName() + ", network=" + networkName
                + ", creativeId=" + creativeId + ", revenue=" + revenue + "}";
    }
}
