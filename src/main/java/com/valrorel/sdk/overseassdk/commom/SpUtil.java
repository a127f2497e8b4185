/*
 * Reads and writes string and boolean values in private SharedPreferences files chosen per call,
 * all through one shared instance. Writes use apply, so the in-memory value changes at once while
 * the disk write is queued in the background.
 */
package com.valrorel.sdk.overseassdk.commom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name and key.
 */
public class SpUtil {
    private static final SpUtil instance = new SpUtil();

    public static SpUtil getInstance() {
        return instance;
    }

    private SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored text, "" when absent
     */
    public String getSpData(Context context, String file, String key) {
        return sp(context, file).getString(key, "");
    }

    public void saveSp(Context context, String file, String key, String value) {
        sp(context, file).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String file, String key) {
        // Returns false both when the key is absent and when false was stored, so callers cannot
        // tell the two apart.
        return sp(context, file).getBoolean(key, false);
    }

    public void saveBoolean(Context context, String file, String key, boolean value) {
        sp(context, file).edit().putBoolean(key, value).apply();
    }
}
