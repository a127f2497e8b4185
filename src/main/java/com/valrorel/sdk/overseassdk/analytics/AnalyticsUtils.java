/*
 * Builds JSON events and uploads them as one JSON array per request through SdkApi.uploadEvents.
 * Every event starts in newEvent with type, time, uid and SDK version. send either uploads a
 * one-event list at once or appends the event to a queue. uploadHeartBeat drains that queue behind
 * a heartbeat event carrying background state and the Firebase ids. With loop set, it reposts
 * itself on the main looper every minute, so queued events wait at most until the next beat.
 * Upload results are only logged, and events from a failed upload are not queued again.
 */
package com.valrorel.sdk.overseassdk.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.api.OkHttpInterface;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's events to the analytics backend. Launches, sign-ups, logins, crashes and real-time
 * custom events go at once; ad events and other custom events wait for the next heartbeat, which
 * runs every minute once init started it.
 */
public class AnalyticsUtils {
    private final static String TAG = "[AnalyticsUtils]";
    /**
     * 60 * 1000 = 60000 ms between heartbeats.
     */
    private static final long HEART_BEAT_INTERVAL = 60 * 1000L;
    private static AnalyticsUtils instance = new AnalyticsUtils();
    /**
     * Bound to the main looper, so looping heartbeats run on the main thread whatever thread
     * started them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronizing on itself, because send and uploadHeartBeat may run on different
     * threads.
     */
    private final List<JSONObject> queue = new ArrayList<>();
    /**
     * Passes loop true, so each beat schedules the next one.
     */
    private final Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            uploadHeartBeat(true);
        }
    };

    public static AnalyticsUtils getInstance() {
        return instance;
    }

    /**
     * Called at app start: sets up Firebase.
     */
    public void init(Context context) {
        FirebaseApp.initializeApp(context);
    }

    /**
     * JSONObject.put can throw JSONException; every caller catches Throwable and only logs it, so
     * the event is dropped.
     */
    private JSONObject newEvent(String type) throws Exception {
        JSONObject event = new JSONObject();
        event.put("type", type);
        event.put("time", TimeUtil.unixTime());
        event.put("uid", FlowFirebaseAnalytics.getInstance().getUserId());
        event.put("sdkv", FlowOverseasApplication.getSdkV());
        return event;
    }

    /**
     * 1 first launch, 2 later launch, 3 back to foreground.
     */
    public void startEvent(int startType) {
        try {
            send(newEvent("start").put("start_type", startType), true);
        } catch (Throwable e) {
            LogUtil.e(TAG + "startEvent", e);
        }
    }

    /**
     * val is the event's params as JSON text ("" for none).
     */
    public void customEvent(String eventName, boolean immediately, String val) {
        try {
            // val is stored as a string value, not a nested object; "{\"a\":1}" goes out as that
            // text.
            send(newEvent("custom").put("name", eventName).put("params", val), immediately);
        } catch (Throwable e) {
            LogUtil.e(TAG + "customEvent", e);
        }
    }

    /**
     * One step of an ad's life (request, stuff, view, play, click, err); adType 3 full screen,
     * 5 native, 6 reward.
     */
    public void uploadEvent(String id, String unitId, String action, String errStep, String errMsg, String pname,
                            String adType, String network, String placement, String revenue, String duration, String format) {
        try {
            JSONObject event = newEvent("ad").put("id", id).put("unit_id", unitId).put("action", action)
                    .put("err_step", errStep).put("err_msg", errMsg).put("pname", pname).put("ad_type", adType)
                    .put("network", network).put("placement", placement).put("revenue", revenue)
                    .put("duration", duration).put("format", format);
            // Ad events are always queued and leave only with the next heartbeat.
            send(event, false);
        } catch (Throwable e) {
            LogUtil.e(TAG + "uploadEvent", e);
        }
    }

    public void signUpEvent(String loginType, String thirdId, String regTime, String photo, String name, String language) {
        try {
            send(newEvent("signup").put("login_type", loginType).put("third_id", thirdId).put("reg_time", regTime)
                    .put("photo", photo).put("name", name).put("language", language), true);
        } catch (Throwable e) {
            LogUtil.e(TAG + "signUpEvent", e);
        }
    }

    public void loginEvent(String loginType, String thirdId, String name, String photo, String language, String regTime) {
        try {
            send(newEvent("login").put("login_type", loginType).put("third_id", thirdId).put("name", name)
                    .put("photo", photo).put("language", language).put("reg_time", regTime), true);
        } catch (Throwable e) {
            LogUtil.e(TAG + "loginEvent", e);
        }
    }

    public void crashEvent(String stack) {
        try {
            send(newEvent("crash").put("stack", stack), true);
        } catch (Throwable e) {
            LogUtil.e(TAG + "crashEvent", e);
        }
    }

    /**
     * Sends a heartbeat with the waiting events; with loop, the next one follows a minute later
     * (replacing one already due).
     */
    public void uploadHeartBeat(boolean loop) {
        try {
            // Background state comes from FlowHwSdkManager at the moment the beat is built.
            JSONObject beat = newEvent("heartbeat").put("background", FlowHwSdkManager.getInstance().isBackground());
            FlowFirebaseAnalytics.getInstance().putIds(beat);
            List<JSONObject> events = new ArrayList<>();
            events.add(beat);
            synchronized (queue) {
                // Copying and clearing under one lock means events added during this upload wait
                // for the next beat and are never sent twice.
                events.addAll(queue);
                queue.clear();
            }
            upload(events);
        } catch (Throwable e) {
            LogUtil.e(TAG + "uploadHeartBeat", e);
        }
        // Outside the try, so an error while building or uploading the beat does not stop the
        // loop.
        if (loop) {
            // Removing first keeps at most one pending beat, even if uploadHeartBeat(true) is
            // called again while one is due.
            handler.removeCallbacks(heartBeat);
            handler.postDelayed(heartBeat, HEART_BEAT_INTERVAL);
        }
    }

    private void send(JSONObject event, boolean immediately) {
        if (immediately) {
            List<JSONObject> events = new ArrayList<>();
            events.add(event);
            upload(events);
        } else {
            synchronized (queue) {
                queue.add(event);
            }
        }
    }

    private void upload(final List<JSONObject> events) {
        // The list becomes a JSON array text, e.g. [{"type":"heartbeat",...},{"type":"ad",...}].
        SdkApi.getInstance().uploadEvents(new JSONArray(events).toString(), new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response resp, Object obj) {
                LogUtil.d(TAG + "upload " + events.size() + " events:" + obj);
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                LogUtil.d(TAG + "upload failed code:" + code + ",msg:" + msg);
            }
        });
    }
}
