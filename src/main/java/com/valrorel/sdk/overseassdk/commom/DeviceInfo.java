package com.valrorel.sdk.overseassdk.commom;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts: advertising id, foreground state and language.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * The install's advertising id: made once and kept.
     */
    public synchronized String getADID(Context context) {
        String adid = SpUtil.getInstance().getSpData(context, "adid", "adid");
        if (TextUtils.isEmpty(adid)) {
            adid = UUID.randomUUID().toString();
            SpUtil.getInstance().saveSp(context, "adid", "adid", adid);
        }
        return adid;
    }

    /**
     * True when the app's process is in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * True when the app's task is the top one.
     */
    public static boolean isAppTaskOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
    }

    /**
     * @return the device's language code, e.g. "en"
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
