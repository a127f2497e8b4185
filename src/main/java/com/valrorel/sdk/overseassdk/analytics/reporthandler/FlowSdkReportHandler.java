package com.valrorel.sdk.overseassdk.analytics.reporthandler;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash reports: a crash is saved before the process dies, and the next run's check sends it as a
 * "crash" event.
 */
public class FlowSdkReportHandler implements Thread.UncaughtExceptionHandler {
    private final static String TAG = "[FlowSdkReportHandler]";
    private static FlowSdkReportHandler instance = new FlowSdkReportHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static FlowSdkReportHandler getInstance() {
        return instance;
    }

    private SharedPreferences getSp() {
        return FlowOverseasApplication.getApp().getSharedPreferences("flow_report", Context.MODE_PRIVATE);
    }

    /**
     * Sends the crash saved by an earlier run, then catches this run's crashes.
     */
    public void check() {
        String crash = getSp().getString("crash", "");
        if (!crash.isEmpty()) {
            LogUtil.d(TAG + "report earlier crash");
            AnalyticsUtils.getInstance().crashEvent(crash);
            getSp().edit().remove("crash").apply();
        }
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            // commit, not apply: the process is about to end.
            getSp().edit().putString("crash", "thread " + thread.getName() + ": " + writer).commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
