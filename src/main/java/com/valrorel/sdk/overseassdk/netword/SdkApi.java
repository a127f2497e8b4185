package com.valrorel.sdk.overseassdk.netword;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.api.OkHttpInterface;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's backend requests: form POSTs whose answers come back through an OkHttpInterface that
 * hands on to the caller's CallBack on the main thread (body text on 2xx, onFailure with the code
 * otherwise), since callers show toasts and dialogs from it.
 */
public class SdkApi {
    private static final SdkApi instance = new SdkApi();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SdkApi getInstance() {
        return instance;
    }

    private static String url(String path) {
        return SdkUrlApi.urlPrefix + SdkUrlApi.urlHost + path;
    }

    /**
     * Form-POSTs params to the full url; the answer reaches callBack.
     */
    public void post(String url, Map<String, String> params, final OkHttpInterface.CallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        LogUtil.d("[SdkApi] post " + url + " " + params);
        try {
            Request request = new Request.Builder().url(url).post(body.build()).build();
            client.newCall(request).enqueue(new OkHttpInterface() {
                @Override
                public void onResponse(Call call, Response resp) throws IOException {
                    // the body is read by then; closing frees the connection on every path
                    try {
                        super.onResponse(call, resp);
                    } finally {
                        resp.close();
                    }
                }

                @Override
                public void onFailure(final int code, final Call call, final String msg) {
                    mainHandler.post(() -> callBack.onFailure(code, call, msg));
                }

                @Override
                public void onSuccess(final int code, final Call call, final Response resp, final Object payload) {
                    mainHandler.post(() -> callBack.onSuccess(code, call, resp, payload));
                }
            });
        } catch (Throwable e) {
            // a URL OkHttp cannot parse fails like a transport failure
            LogUtil.e("[SdkApi] post " + url, e);
            mainHandler.post(() -> callBack.onFailure(-1, null, String.valueOf(e.getMessage())));
        }
    }

    private Map<String, String> baseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", MyCommon.getAppID(FlowOverseasApplication.getApp()));
        params.put("did", DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp()));
        return params;
    }

    /**
     * Asks whether this device is on the backend's white list (recording-screen mode).
     */
    public void checkWhiteDevice(OkHttpInterface.CallBack callBack) {
        post(url(SdkUrlApi.WHITE_DEVICE), baseParams(), callBack);
    }

    /**
     * Registers or reads the user the Firebase ID token names.
     */
    public void getUserInfo(Activity activity, String firebaseToken, String loginType, String projectId, long time, OkHttpInterface.CallBack callBack) {
        Map<String, String> params = baseParams();
        params.put("token", firebaseToken);
        params.put("login_type", loginType);
        params.put("project_id", projectId);
        params.put("time", "" + time);
        params.put("country", Locale.getDefault().getCountry());
        post(url(SdkUrlApi.USER_INFO), params, callBack);
    }

    /**
     * Trades the SDK's session token for a Firebase custom token.
     */
    public void tokenLogin(Activity activity, String token, String loginType, long time, OkHttpInterface.CallBack callBack) {
        Map<String, String> params = baseParams();
        params.put("token", token);
        params.put("login_type", loginType);
        params.put("time", "" + time);
        post(url(SdkUrlApi.TOKEN_LOGIN), params, callBack);
    }

    /**
     * Asks the backend at url to verify a Play purchase.
     */
    public void responseGoogleOrder(String orderId, String realOrder, String appId, String skuId, String token, long timestamp, String url, OkHttpInterface.CallBack callBack) {
        Map<String, String> params = baseParams();
        params.put("order_id", orderId);
        params.put("google_order", realOrder);
        params.put("package_name", appId);
        params.put("product_id", skuId);
        params.put("purchase_token", token);
        params.put("time", "" + timestamp);
        params.put("uid", SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid"));
        post(url, params, callBack);
    }

    /**
     * Tells the backend the game delivered the order.
     */
    public void finishOrder(String orderSn, OkHttpInterface.CallBack callBack) {
        Map<String, String> params = baseParams();
        params.put("order_sn", orderSn);
        params.put("token", SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_token", "login_token"));
        post(url(SdkUrlApi.FINISH_ORDER), params, callBack);
    }

    // ---- pay requests ----

    /**
     * Creates our server's order for a charge; the reply's content carries order_id.
     */
    public void createOrder(Map<String, String> order, OkHttpInterface.CallBack callBack) {
        Map<String, String> params = baseParams();
        params.putAll(order);
        post(url(SdkUrlApi.CREATE_ORDER), params, callBack);
    }

    // ---- storage requests ----

    /**
     * Keeps data for the session's user under roleId.
     */
    public void saveRoleData(String token, String roleId, String data, OkHttpInterface.CallBack callBack) {
        Map<String, String> params = baseParams();
        params.put("token", token);
        params.put("role_id", roleId);
        params.put("data", data);
        post(url(SdkUrlApi.SAVE_ROLE_DATA), params, callBack);
    }

    /**
     * Reads the session user's data of roleId; the reply's content carries data.
     */
    public void loadRoleData(String token, String roleId, OkHttpInterface.CallBack callBack) {
        Map<String, String> params = baseParams();
        params.put("token", token);
        params.put("role_id", roleId);
        post(url(SdkUrlApi.LOAD_ROLE_DATA), params, callBack);
    }

    // ---- analytics requests ----

    /**
     * Sends analytics events, a JSON array of event objects.
     */
    public void uploadEvents(String events, OkHttpInterface.CallBack callBack) {
        Map<String, String> params = baseParams();
        params.put("events", events);
        post(url(SdkUrlApi.UPLOAD_EVENTS), params, callBack);
    }
}
