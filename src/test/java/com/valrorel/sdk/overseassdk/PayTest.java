package com.valrorel.sdk.overseassdk;

import static com.valrorel.sdk.overseassdk.SdkTestHelper.pump;
import static com.valrorel.sdk.overseassdk.SdkTestHelper.waitFor;
import static com.valrorel.sdk.overseassdk.SdkTestHelper.waitEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.ibingniao.bnnative.BnFmdsz;
import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.api.OkHttpInterface;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.buy.paymodel.GooglePlayModel;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.db.buy.GoogleDbUtil;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Response;
import sdkbackend.OrderRoutes;
import sdkbackend.SdkBackendServer;

/**
 * Purchases through the Unity bridge after init and login. The SDK's singletons keep their state for
 * the whole JVM and Robolectric gives each test method a fresh application, so the jobs run as steps
 * of one test, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final FlowU3dBridge bridge = FlowU3dBridge.getInstance();
    private SdkBackendServer server;

    @Test
    public void payJobs() throws Exception {
        server = SdkTestHelper.startBackend();
        SdkTestHelper.launch();
        bridge.init("PayObj", "1.0", "{\"hide_sdk_privacy\":true,\"use_region\":true}");
        assertEquals(1, waitEvent(0, 30000).optInt("ret"));
        bridge.login();
        assertEquals(1, waitEvent(1, 30000).optInt("ret"));
        pump(300);
        PlayStore.addProduct("sku1", "US$4.99", "USD");

        chargeUnpaidThenPaid();
        refusedCharges();
        timeMismatchAndFiveFailures();
        restoreWithSomeLeft();
        chargeCurrency();
    }

    /** Unpaid: no event 6 (cancel toast, dialog closed); the next charge is accepted. */
    private void chargeUnpaidThenPaid() throws Exception {
        assertToastAfter(() -> bridge.charge("{\"productId\":\"sku1\",\"ext\":\"e1\"}"), "flow_os_buy_cancel");
        assertNull(waitEvent(6, 1500));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        PlayStore.payNextFlow();
        bridge.charge("{\"productId\":\"sku1\",\"ext\":\"e2\"}");
        JSONObject paid = waitEvent(6, 30000);
        assertEquals(1, paid.optInt("ret"));
        assertEquals("sku1", paid.optString("productId"));
        assertEquals("e2", paid.optString("ext"));
        String sn = paid.optString("orderSn");
        assertEquals("2", checkStatus(sn));
        assertEquals("0", checkStatus(",999999"));

        // paid and not delivered: restore hands it to the game again
        bridge.chargeRecovery();
        JSONObject again = waitEvent(6, 30000);
        assertEquals(1, again.optInt("ret"));
        assertEquals(sn, again.optString("orderSn"));

        bridge.chargeFinish(sn);
        assertTrue(waitFor(() -> GoogleDbUtil.getInstance().checkInfo("order_info", "order_id", sn).isEmpty(), 30000));
        assertEquals("1", checkStatus(sn));

        // nothing left: the toast says so, no event
        assertToastAfter(bridge::chargeRecovery, "flow_os_buy_no_transactions_to_restore");
        assertNull(waitEvent(6, 1500));
    }

    /** A second charge while one runs and an empty charge create no order and no Play flow. */
    private void refusedCharges() throws Exception {
        int orders = SdkBackendServer.store().orders.size();
        PlayStore.payNextFlow();
        bridge.charge("{\"productId\":\"sku1\",\"ext\":\"e3\"}");
        bridge.charge("{\"productId\":\"sku1\",\"ext\":\"e4\"}");
        bridge.charge("");
        JSONObject paid = waitEvent(6, 30000);
        assertEquals("e3", paid.optString("ext"));
        assertNull(waitEvent(6, 1500));
        assertEquals(orders + 1, SdkBackendServer.store().orders.size());
        undelivered = paid.optString("orderSn");
    }

    private String undelivered;

    /** A reply whose time is not the request's raises the retry number; at five the order is dropped. */
    private void timeMismatchAndFiveFailures() throws Exception {
        server.route("/sdk/api/response/100", p -> SdkBackendServer.ok(new JSONObject()
                .put("order_sn", p.get("order_id"))
                .put("data", new BnFmdsz().textEncode(null, "x_^1,2,1", "k"))));
        for (int i = 1; i <= 5; i++) {
            bridge.chargeRecovery();
            assertNotNull(waitEvent(6, 30000));
            assertEquals("" + i, GoogleDbUtil.getInstance().checkInfo("order_info", "order_id", undelivered).get(0).get("number"));
        }
        OrderRoutes.register(server);
        assertToastAfter(bridge::chargeRecovery, "flow_os_buy_no_transactions_to_restore");
        assertNull(waitEvent(6, 1500));
        assertTrue(GoogleDbUtil.getInstance().checkInfo("order_info", "order_id", undelivered).isEmpty());

        // the dropped purchase was consumed, so the product can be bought again
        PlayStore.payNextFlow();
        bridge.charge("{\"productId\":\"sku1\",\"ext\":\"e5\"}");
        JSONObject paid = waitEvent(6, 30000);
        assertEquals("e5", paid.optString("ext"));
        bridge.chargeFinish(paid.optString("orderSn"));
        assertTrue(waitFor(() -> GoogleDbUtil.getInstance().checkInfo("order_info", "order_id", paid.optString("orderSn")).isEmpty(), 30000));
    }

    /** A stored order the server delivers itself (notify url) is left unfinished: ret 0 with the count. */
    private void restoreWithSomeLeft() throws Exception {
        Map<String, String> order = new HashMap<>();
        order.put("token", sp("login_token"));
        order.put("product_id", "sku1");
        order.put("notify_url", "http://game.example/notify");
        String id = new JSONObject(request(cb -> SdkApi.getInstance().createOrder(order, cb)))
                .getJSONObject("content").getString("order_id");
        GoogleDbUtil.getInstance().save(1, sp("login_uid"), id, "http://game.example/notify", 0, "sku1", "GPA.x", "tok-x",
                "pkg", "", "", "sku1", "1", "e6", TimeUtil.unixTime());
        final JSONObject[] result = {null};
        GooglePlayModel.getInstance().queryPurchases(new FlowLoginCallback() {
            @Override
            public void onLoginFinished(int code, JSONObject o) {
            }

            @Override
            public void onChargeFinished(int code, JSONObject o) {
                result[0] = o;
            }
        }, false);
        waitFor(() -> result[0] != null, 30000);
        assertEquals(0, result[0].optInt("ret"));
        assertEquals(1, result[0].optInt("unfinished"));
    }

    /** Event 4 from Play's price, from APP_PARAM_1 when Play has no such product, USD / US$ when empty. */
    private void chargeCurrency() throws Exception {
        PlayStore.addProduct("skuGem", "HK$38.00", "HKD");
        String[][] cases = {{"GBP,£,skuGem^guest", "HKD", "HK$"}, {"GBP,£,skuNone^guest", "GBP", "£"}, {"", "USD", "US$"}};
        for (String[] c : cases) {
            System.setProperty("flow.channel.APP_PARAM_1", c[0]);
            bridge.chargeCurrency();
            JSONObject ev = waitEvent(4, 30000);
            assertEquals(1, ev.optInt("ret"));
            assertEquals(c[1], ev.optString("currency"));
            assertEquals(c[2], ev.optString("code"));
        }
        System.clearProperty("flow.channel.APP_PARAM_1");
    }

    /** The backend's order check for sn, as GooglePlayModel sends it: the status it decodes to. */
    private String checkStatus(String sn) throws Exception {
        JSONObject order = SdkBackendServer.store().orders.get(sn);
        String token = order == null ? "tok" : order.optString("purchase_token");
        long time = TimeUtil.unixTime();
        String url = SdkUrlApi.urlPrefix + SdkUrlApi.urlHost + "/sdk/api/response/100";
        String body = request(cb -> SdkApi.getInstance().responseGoogleOrder(sn, "", "", "sku1", token, time, url, cb));
        String data = FmdszUtils.getFmdszUtils().decode(new JSONObject(body).getJSONObject("content").getString("data"));
        String[] f = data.split("_\\^")[1].split(",");
        assertEquals("" + time, f[2]);
        return f[1];
    }

    /** Runs action and waits for the toast with the text of this key. */
    private static void assertToastAfter(Runnable action, String key) throws Exception {
        ShadowToast.reset();
        action.run();
        String text = UIManager.getText(key);
        assertTrue(text, waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 30000));
    }

    private static String sp(String key) {
        return SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), key, key);
    }

    private static String request(Consumer<OkHttpInterface.CallBack> send) throws Exception {
        final String[] body = {null};
        send.accept(new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int code, Call call, String s) {
                body[0] = "fail " + s;
            }

            @Override
            public void onSuccess(int code, Call call, Response resp, Object o) {
                body[0] = String.valueOf(o);
            }
        });
        waitFor(() -> body[0] != null, 30000);
        return body[0];
    }
}
