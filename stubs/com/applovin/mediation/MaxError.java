// Stand-in for AppLovin MAX's error (com.applovin.mediation.MaxError): a MAX error code, its
// message and the waterfall that ended in it.
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;
    private final MaxAdWaterfallInfo waterfall;

    public MaxError(int code, String network, long latencyMillis) {
        this.code = code;
        this.message = messageFor(code);
        // The waterfall holds one response, for the single network given, while MAX lists every
        // network the load asked.
        this.waterfall = new MaxAdWaterfallInfo(null, latencyMillis,
                new MaxNetworkResponseInfo(network, "FAILED_TO_LOAD", latencyMillis, this));
    }

    private static String messageFor(int code) {
        switch (code) {
            case 204:
                return "No Fill";
            case -1000:
                return "Network Error";
            case -1001:
                return "Network Timeout";
            case -1009:
                return "No Network";
            case -5001:
                return "Ad Load Failed";
            default:
                return "Unspecified Error";
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
