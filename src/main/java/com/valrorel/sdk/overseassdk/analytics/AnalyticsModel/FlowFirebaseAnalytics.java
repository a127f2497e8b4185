/*
 * Collects ids from Firebase. Each of the three static getters starts a Firebase task and, on
 * success, stores the result in a static field. putIds copies whatever those fields hold into an
 * event, so before the tasks finish, or after a failure, it writes "". setUserId keeps the id
 * locally for events and also hands it to Firebase Analytics. getProjectId reads the default
 * FirebaseApp's options.
 */
package com.valrorel.sdk.overseassdk.analytics.AnalyticsModel;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase side of analytics: the ids Firebase gives this install (asked for at init, carried by
 * the heartbeat), the signed-in user id and the Firebase project id.
 */
public class FlowFirebaseAnalytics {
    private final static String TAG = "[FlowFirebaseAnalytics]";
    private static FlowFirebaseAnalytics instance = new FlowFirebaseAnalytics();
    /**
     * These start as "" so putIds always has a value for each key. They are written from Firebase
     * completion listeners.
     */
    private static String appInstanceId = "";
    private static String firebaseToken = "";
    private static String installationId = "";
    /**
     * Read by AnalyticsUtils.newEvent as every event's uid; it stays "" until setUserId runs.
     */
    private String userId = "";

    public static FlowFirebaseAnalytics getInstance() {
        return instance;
    }

    public static void asynGetFirebaseAppInstanceId() {
        // On failure the earlier value is kept; the log line prints whichever value is held.
        FirebaseAnalytics.getInstance(FlowOverseasApplication.getApp()).getAppInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                appInstanceId = task.getResult();
            }
            LogUtil.d(TAG + "appInstanceId:" + appInstanceId);
        });
    }

    public static void getFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                firebaseToken = task.getResult();
            }
            LogUtil.d(TAG + "firebaseToken:" + firebaseToken);
        });
    }

    public static void getInstanceId() {
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                installationId = task.getResult();
            }
            LogUtil.d(TAG + "installationId:" + installationId);
        });
    }

    /**
     * Puts the Firebase ids known so far into an analytics event.
     */
    public void putIds(JSONObject event) throws JSONException {
        event.put("app_instance_id", appInstanceId);
        event.put("fid", installationId);
        event.put("push_token", firebaseToken);
    }

    public void setUserId(String uid) {
        userId = uid;
        FirebaseAnalytics.getInstance(FlowOverseasApplication.getApp()).setUserId(uid);
    }

    public String getUserId() {
        return userId;
    }

    /**
     * "" when Firebase is not set up.
     */
    public String getProjectId() {
        try {
            // FirebaseApp.getInstance() throws when no default app was initialized, which is the
            // case the catch turns into "".
            return FirebaseApp.getInstance().getOptions().getProjectId();
        } catch (Throwable e) {
            LogUtil.e(TAG + "getProjectId", e);
            return "";
        }
    }
}
