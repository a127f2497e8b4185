package com.valrorel.sdk.overseassdk.netword;

/**
 * The API region the backend gave the signed-in user.
 */
public class IntenetUtil {
    private static String apiRegion = "";

    public static void setApiRegion(String region) {
        apiRegion = region == null ? "" : region;
    }

    public static String getApiRegion() {
        return apiRegion;
    }
}
