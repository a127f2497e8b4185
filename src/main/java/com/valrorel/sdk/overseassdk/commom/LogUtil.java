/*
 * Thin wrapper over android.util.Log that writes every line under the tag FlowSdk. String.valueOf
 * turns a null message into the text "null" instead of passing null on.
 */
package com.valrorel.sdk.overseassdk.commom;

import android.util.Log;

/**
 * The SDK's log lines, all under one tag.
 */
public class LogUtil {
    private static final String TAG = "FlowSdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
