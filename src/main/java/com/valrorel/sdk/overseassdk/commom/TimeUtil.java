package com.valrorel.sdk.overseassdk.commom;

/**
 * Time helpers.
 */
public class TimeUtil {

    /**
     * @return the current Unix time in seconds
     */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000L;
    }
}
