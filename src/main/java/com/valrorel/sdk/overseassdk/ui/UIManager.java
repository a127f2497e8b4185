package com.valrorel.sdk.overseassdk.ui;

import android.content.Context;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;

/**
 * The SDK's texts, looked up by resource name.
 */
public class UIManager {

    /**
     * @return the string resource named key, or key itself when there is none
     */
    public static String getText(String key) {
        try {
            Context context = FlowOverseasApplication.getApp();
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return key;
    }
}
