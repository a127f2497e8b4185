package com.valrorel.sdk.overseassdk.statistics;

import android.app.Activity;

import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;

/**
 * Remote config: fetched and activated at init; gives the login types ("login_types") and the A/B
 * values (every key starting with "abtest_").
 */
public class FlowFirebaseRemoteConfig {
    private final static String TAG = "[FlowFirebaseRemoteConfig]";
    private static final String KEY_LOGIN_TYPES = "login_types";
    private static final String AB_PREFIX = "abtest_";
    private static FlowFirebaseRemoteConfig instance = new FlowFirebaseRemoteConfig();

    public static FlowFirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Calls back 1 once the fetched values are active, 0 when the fetch failed (the earlier values
     * stay active).
     */
    public void init(Activity activity, FlowSdkCallback callback) {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> {
            try {
                JSONObject json = new JSONObject();
                json.put("ret", task.isSuccessful() ? 1 : 0);
                json.put("msg", task.isSuccessful() ? "success" : String.valueOf(task.getException()));
                LogUtil.d(TAG + "init fetchAndActivate:" + json);
                callback.onFinished(task.isSuccessful() ? 1 : 0, json);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The login types set in remote config, "" when none are.
     */
    public String getLoginTypes() {
        return FirebaseRemoteConfig.getInstance().getString(KEY_LOGIN_TYPES).trim();
    }

    /**
     * Fetches again, then answers ret 1 with every "abtest_" key and its value (ret 0 with the
     * values still active when the fetch failed).
     */
    public void getAbConfig(Activity activity, FlowSdkCallback callback) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.fetchAndActivate().addOnCompleteListener(task -> {
            try {
                int ret = task.isSuccessful() ? 1 : 0;
                JSONObject json = new JSONObject();
                json.put("ret", ret);
                json.put("msg", ret == 1 ? "success" : String.valueOf(task.getException()));
                for (String key : config.getKeysByPrefix(AB_PREFIX)) {
                    json.put(key, config.getString(key));
                }
                callback.onFinished(ret, json);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }
}
