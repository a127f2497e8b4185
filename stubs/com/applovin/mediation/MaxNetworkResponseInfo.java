// Stand-in for AppLovin MAX's per-network waterfall entry (com.applovin.mediation.MaxNetworkResponseInfo).
package com.applovin.mediation;

public class MaxNetworkResponseInfo {
    private final String network;
    /**
     * The load state is a plain string here, not the real SDK's AdLoadState enum.
     */
    private final String adLoadState;
    private final long latencyMillis;
    private final MaxError error;

    public MaxNetworkResponseInfo(String network, String adLoadState, long latencyMillis, MaxError error) {
        this.network = network;
        this.adLoadState = adLoadState;
        this.latencyMillis = latencyMillis;
        this.error = error;
    }

    @Override
    public String toString() {
        return "MaxNetworkResponseInfo{network=" + network + ", adLoadState=" + adLoadState + ", latencyMillis="
                + latencyMillis + (error != null ? ", error=" + error.getCode() : "") + "}";
    }
}
