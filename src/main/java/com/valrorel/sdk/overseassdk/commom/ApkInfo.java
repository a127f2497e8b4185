package com.valrorel.sdk.overseassdk.commom;

import android.content.Context;

/**
 * The host app's package information.
 */
public class ApkInfo {

    /**
     * @return the app's versionName, "" when it cannot be read
     */
    public static String getApkVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Throwable e) {
            LogUtil.e("getApkVersion", e);
            return "";
        }
    }
}
