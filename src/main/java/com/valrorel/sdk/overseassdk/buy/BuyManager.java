/*
 * Starts an in-app purchase in two steps. buy reads the charge details from the JSON and posts
 * them with the saved login token to SdkApi.createOrder. On a reply with ret 1 and a non-empty
 * content.order_id, it hands that id and the details to GooglePlayModel.buy. Any failure before
 * that point (network error, bad reply, parse error) goes to fail, which answers through
 * GooglePlayModel's pay callback. The remaining methods pass straight to GooglePlayModel:
 * restoring purchases, marking an order finished and reading the currency code.
 */
package com.valrorel.sdk.overseassdk.buy;

import android.app.Activity;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.api.OkHttpInterface;
import com.valrorel.sdk.overseassdk.buy.paymodel.GooglePlayModel;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Pay entry of the SDK. A charge first gets our server's order number, then runs the Google Play
 * purchase for it; every result reaches the pay callback that login installed.
 * Charge details the game passes: productId, skuId (Play SKU, defaults to productId),
 * productType ("1" item, "2" subscription; default "1"), ext (returned with the result),
 * notifyUrl (the game server delivers itself), roleId, serverId.
 */
public class BuyManager {
    private static BuyManager instance = new BuyManager();
    static String TAG = "[BuyManager]";

    public static BuyManager getInstance() {
        return instance;
    }

    /**
     * optString never returns null: a missing key gives "" (or the given default), so every param
     * is set. A null orderJson throws a NullPointerException.
     */
    public void buy(final Activity activity, JSONObject orderJson) {
        final String productId = orderJson.optString("productId");
        final String skuId = orderJson.optString("skuId", productId);
        final String productType = orderJson.optString("productType", "1");
        final String ext = orderJson.optString("ext");
        final String notifyUrl = orderJson.optString("notifyUrl");
        final String roleId = orderJson.optString("roleId");
        final String serverId = orderJson.optString("serverId");
        Map<String, String> params = new HashMap<>();
        // The order is created for whatever token is stored under login_token in shared data.
        params.put("token", SpUtil.getInstance().getSpData(activity, "login_token", "login_token"));
        params.put("product_id", productId);
        params.put("product_type", productType);
        params.put("ext", ext);
        params.put("notify_url", notifyUrl);
        params.put("role_id", roleId);
        params.put("server_id", serverId);
        SdkApi.getInstance().createOrder(params, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response resp, Object o) {
                try {
                    // A null body becomes the text "null", which fails to parse and ends in the
                    // catch below.
                    JSONObject json = new JSONObject(String.valueOf(o));
                    JSONObject content = json.optJSONObject("content");
                    // Example reply {"ret":1,"content":{"order_id":"eu,123"}} gives orderId
                    // "eu,123", whose region part MyCommon.getRegionByOrderId reads as "eu".
                    final String orderId = content == null ? "" : content.optString("order_id");
                    // A missing ret reads as 0, so a reply without it fails like a refused order.
                    if (json.optInt("ret") != 1 || TextUtils.isEmpty(orderId)) {
                        LogUtil.e(TAG + "createOrder fail", new Throwable("msg:" + json.optString("msg")));
                        fail(UIManager.getText("flow_os_buy_fail"));
                        return;
                    }
                    LogUtil.d(TAG + "createOrder orderId:" + orderId);
                    // From here on, the result reaches the game through GooglePlayModel, not
                    // through this class.
                    GooglePlayModel.getInstance().buy(activity, orderId, skuId, notifyUrl, roleId, serverId, productId, productType, ext);
                } catch (Throwable t) {
                    LogUtil.e(TAG + "createOrder err", t);
                    fail(UIManager.getText("flow_os_buy_fail"));
                }
            }

            @Override
            public void onFailure(int code, Call call, String s) {
                LogUtil.e(TAG + "createOrder fail", new Throwable("code:" + code + ",msg:" + s));
                fail(UIManager.getText("flow_os_buy_fail"));
            }
        });
    }

    /**
     * Ends a charge that never reached Play through the pay callback login installed; without one,
     * only the loading dialog is closed.
     */
    private void fail(String msg) {
        FlowLoginCallback payCallback = GooglePlayModel.getInstance().getPayCallback();
        if (payCallback == null) {
            LogUtil.d(TAG + "no pay callback, not logged in");
            MyCommon.closeLoadingDialog();
            return;
        }
        // An exception from the game's callback is caught so it does not escape into the network
        // callback.
        try {
            // Result code 0 with {"msg": msg, "ret": 0}.
            payCallback.onChargeFinished(0, MyCommon.failCallback(msg));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void shopRecovery(FlowLoginCallback callback) {
        GooglePlayModel.getInstance().queryPurchases(callback, true);
    }

    public void chargeFinish(String orderSn) {
        GooglePlayModel.getInstance().setChargeFinish(orderSn);
    }

    public void getChargeCurrency(FlowSdkCallback callback) {
        GooglePlayModel.getInstance().getCurrencyCode(callback);
    }
}
