/*
 * Application subclass that, at process start, installs MultiDex, runs the SafeDK hook, keeps
 * itself in a static field, asks DeviceInfo for the advertising ID, records a start time and
 * initializes AnalyticsUtils; the static getters expose these values to the rest of the SDK.
 */
package com.valrorel.sdk.overseassdk;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class FlowOverseasApplication extends Application {
    private static FlowOverseasApplication app;
    private static String startTime;
    private static final String SDK_V = "1.1.0";

    public static FlowOverseasApplication getApp() {
        return app;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // If the androidx install throws, the legacy support-library install runs instead;
            // that fallback is outside any try, so its own failure propagates out of
            // attachBaseContext.
            MultiDex.install(this);
        } catch (Throwable ex) {
            ex.printStackTrace();
            // fall back to the legacy support library
            android.support.multidex.MultiDex.install(this);
        }
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/valrorel/sdk/overseassdk/FlowOverseasApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // getApp() returns null until this line runs.
        app = this;
        try {
            DeviceInfo.getInstance().getADID(app);
        }catch (Throwable tr){
            tr.printStackTrace();
        }
        // The start time is a decimal string of epoch milliseconds, taken after the ADID request;
        // getStartTime() returns null before onCreate reaches here.
        startTime = System.currentTimeMillis() + "";
        try {
            AnalyticsUtils.getInstance().init(app);
        }catch (Throwable tr){
            tr.printStackTrace();
        }
    }

    public static String getStartTime() {
        return startTime;
    }

    public static String getSdkV() {
        return SDK_V;
    }
}
