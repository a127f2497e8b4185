/*
 * Saves and loads per-role game data through SdkApi, using the login token from shared preferences
 * as the session. Each public call checks the token first, then sends the request with a CallBack
 * built by answer, which turns the server's JSON reply into the result for the FlowSdkCallback.
 * Every result goes out through finish, and because SdkApi posts replies to the main thread,
 * callbacks run there.
 */
package com.valrorel.sdk.overseassdk.storage;

import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.api.OkHttpInterface;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.netword.SdkApi;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Game data kept by the SDK server for the signed-in user, one value per role id.
 * Results: save {"ret":1,"msg"}, load {"ret":1,"msg","data"} ("" for a role never saved);
 * ret 0 with msg before login or when the server cannot be reached.
 */
public class StorageUtils {
    private static StorageUtils instance = new StorageUtils();
    static String TAG = "[StorageUtils]";

    public static StorageUtils getInstance() {
        return instance;
    }

    public void saveData(String key, String value, final FlowSdkCallback callback) {
        String token = loginToken();
        // Without a token no request goes out, and the answer comes back synchronously on the
        // caller's thread.
        if (TextUtils.isEmpty(token)) {
            finish(callback, 0, MyCommon.failCallback("not logged in"));
            return;
        }
        SdkApi.getInstance().saveRoleData(token, key, value, answer(callback, false));
    }

    public void loadData(String key, final FlowSdkCallback callback) {
        String token = loginToken();
        if (TextUtils.isEmpty(token)) {
            finish(callback, 0, MyCommon.failCallback("not logged in"));
            return;
        }
        SdkApi.getInstance().loadRoleData(token, key, answer(callback, true));
    }

    private String loginToken() {
        return SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_token", "login_token");
    }

    private OkHttpInterface.CallBack answer(final FlowSdkCallback callback, final boolean withData) {
        return new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response resp, Object payload) {
                try {
                    // The payload is the reply body as text, and a body that is not a JSON object
                    // throws and ends in the "data error" answer.
                    JSONObject json = new JSONObject(String.valueOf(payload));
                    // optInt yields 0 when ret is missing, so such a reply counts as a failure and
                    // the server's msg is passed on.
                    if (json.optInt("ret") != 1) {
                        finish(callback, 0, MyCommon.failCallback(json.optString("msg")));
                        return;
                    }
                    JSONObject result = new JSONObject();
                    result.put("ret", 1);
                    result.put("msg", json.optString("msg"));
                    if (withData) {
                        JSONObject content = json.optJSONObject("content");
                        // For example, {"ret":1,"msg":"ok","content":{"data":"abc"}} becomes
                        // {"ret":1,"msg":"ok","data":"abc"}. If content is missing, or it has no
                        // data field, data is "".
                        result.put("data", content == null ? "" : content.optString("data"));
                    }
                    finish(callback, 1, result);
                } catch (Throwable t) {
                    LogUtil.e(TAG + "answer err", t);
                    finish(callback, 0, MyCommon.failCallback("data error"));
                }
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                LogUtil.e(TAG + "request fail", new Throwable("code:" + code + ",msg:" + msg));
                // Transport failures and non-2xx replies both end here, carrying the message
                // SdkApi passed on.
                finish(callback, 0, MyCommon.failCallback(msg));
            }
        };
    }

    /**
     * Exceptions from the callback are printed here, so they reach neither the network callback
     * nor the caller.
     */
    private void finish(FlowSdkCallback callback, int ret, JSONObject msg) {
        try {
            callback.onFinished(ret, msg);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
