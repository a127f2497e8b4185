/*
 * Static helpers shared across the SDK. Channel settings are parsed once from an asset into a
 * cached map and served by key. Reply JSON is built with msg and ret. One loading dialog at a time
 * is shown or closed, always on the main thread. Order ids and URLs are given a region. The
 * channel map and the dialog are static state shared by all callers.
 */
package com.valrorel.sdk.overseassdk.commom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers: channel settings, reply objects, the loading dialog and order regions.
 */
public class MyCommon {
    /**
     * Filled once. After a failed parse it keeps whatever entries were read before the error, and
     * the asset is not read again.
     */
    private static Map<String, String> channel;
    private static ProgressDialog loadingDialog;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A channel setting from assets/flow_channel.xml ({@code <KEY>value</KEY>} under the root);
     * the system property flow.channel.KEY overrides it. "" when absent.
     */
    public static String getChannelXml(Context context, String key) {
        // Checked on every call, before the cache, so a property set later still takes effect.
        String value = System.getProperty("flow.channel." + key);
        if (value != null) {
            return value;
        }
        if (context == null) {
            context = FlowOverseasApplication.getApp();
        }
        synchronized (MyCommon.class) {
            // With no context and no app, channel stays null; the call returns "" and the next
            // call tries to load again.
            if (channel == null && context != null) {
                Map<String, String> map = new HashMap<>();
                try (InputStream in = context.getAssets().open("flow_channel.xml")) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "utf-8");
                    for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                        // Depth 2 means direct children of the root. <APP_ID> 123 </APP_ID> gives
                        // "123"; deeper elements are skipped.
                        if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                            map.put(parser.getName(), parser.nextText().trim());
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.e("getChannelXml", e);
                }
                // Assigned even after an exception, so a bad asset is cached as a partial or empty
                // map.
                channel = map;
            }
            value = channel == null ? null : channel.get(key);
        }
        return value == null ? "" : value;
    }

    public static String getAppID(Context context) {
        return getChannelXml(context, "APP_ID");
    }

    public static JSONObject jsonMsg(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject failCallback(String msg) {
        JSONObject json = jsonMsg(msg);
        try {
            json.put("ret", 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Runs inline on the main thread; otherwise posts, so show or close may finish after the call
     * returns.
     */
    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void showLoadingDialog(final Activity activity, final String text) {
        onMain(new Runnable() {
            @Override
            public void run() {
                try {
                    // Dismisses any dialog still showing, so only one is ever on screen.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = new ProgressDialog(activity);
                    loadingDialog.setMessage(text);
                    // Back cannot close it; only closeLoadingDialog or the next show does.
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                } catch (Throwable e) {
                    LogUtil.e("showLoadingDialog", e);
                }
            }
        });
    }

    public static void closeLoadingDialog() {
        onMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Throwable e) {
                    LogUtil.e("closeLoadingDialog", e);
                }
                // Cleared even if dismiss threw, so the next show starts fresh.
                loadingDialog = null;
            }
        });
    }

    /**
     * An order id "eu,123" belongs to region "eu"; an id without a region part gives "".
     */
    public static String getRegionByOrderId(String orderId) {
        if (TextUtils.isEmpty(orderId) || !orderId.contains(",")) {
            return "";
        }
        // "eu,123" gives "eu"; " eu ,1" gives "eu" after trim; ",123" gives "".
        return orderId.substring(0, orderId.indexOf(",")).trim();
    }

    /**
     * Sends a URL to a region's host: ("eu", "http://host/x") gives "http://eu-host/x", the same
     * form as the backend's redirect. An empty region leaves the URL as it is.
     */
    public static String addRegionToUrl(String region, String url) {
        if (TextUtils.isEmpty(region) || !url.contains("://")) {
            return url;
        }
        int i = url.indexOf("://") + 3;
        return url.substring(0, i) + region + "-" + url.substring(i);
    }
}
