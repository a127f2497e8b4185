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
import com.valrorel.sdk.overseassdk.db.buy.GoogleOrderFinishUtil;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Response;
import sdkbackend.OrderRoutes;
import sdkbackend.SdkBackendServer;

/**
 * Purchases through the Unity bridge after init and login. The pay singletons and Play's account
 * outlive Robolectric's per-test application, so each test starts them as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final FlowU3dBridge bridge = FlowU3dBridge.getInstance();
    private SdkBackendServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestHelper.resetSdk();
        resetPay();
        server = SdkTestHelper.startBackend();
        SdkTestHelper.launch();
        init();
        login();
    }

    private void init() throws Exception {
        bridge.init("PayObj", "1.0", "{\"hide_sdk_privacy\":true,\"use_region\":true}");
        assertEquals(1, waitEvent(0, 30000).optInt("ret"));
    }

    /** Logs in, then Play lists sku1. */
    private void login() throws Exception {
        bridge.login();
        assertEquals(1, waitEvent(1, 30000).optInt("ret"));
        pump(300);
        PlayStore.addProduct("sku1", "US$4.99", "USD");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("flow.channel.APP_PARAM_1");
    }

    /** New pay singletons (init binds the DB helpers to the new application), no charge running, an empty Play account. */
    private static void resetPay() {
        ReflectionHelpers.setField(FlowHwSdkManager.getInstance(), "isCharging", false);
        ReflectionHelpers.setField(FlowHwSdkManager.getInstance(), "isRecovery", false);
        ReflectionHelpers.setStaticField(GooglePlayModel.class, "instance", new GooglePlayModel());
        ReflectionHelpers.setStaticField(GooglePlayModel.class, "payCallback", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(GooglePlayModel.class, "pendingTokens").clear();
        ReflectionHelpers.setStaticField(GoogleDbUtil.class, "instance", new GoogleDbUtil());
        ReflectionHelpers.setStaticField(GoogleOrderFinishUtil.class, "instance", new GoogleOrderFinishUtil());
        ReflectionHelpers.<Map<?, ?>>getStaticField(PlayStore.class, "catalog").clear();
        ReflectionHelpers.<List<?>>getStaticField(PlayStore.class, "owned").clear();
        ReflectionHelpers.setStaticField(PlayStore.class, "payNext", false);
    }

    /** Unpaid: no event 6 (cancel toast, dialog closed); the next charge is accepted and paid. */
    @Test
    public void chargeUnpaidThenPaid() throws Exception {
        assertToastAfter(() -> bridge.charge("{\"productId\":\"sku1\",\"ext\":\"e1\"}"), "flow_os_buy_cancel");
        assertNull(waitEvent(6, 1500));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        JSONObject paid = pay("e2");
        assertEquals(1, paid.optInt("ret"));
        assertEquals("sku1", paid.optString("productId"));
        assertEquals("e2", paid.optString("ext"));
    }

    /** Delivered: the row goes, the backend's check says delivered, and a restore finds nothing. */
    @Test
    public void chargeFinishMarksOrderDelivered() throws Exception {
        String sn = pay("e2").optString("orderSn");
        bridge.chargeFinish(sn);
        assertTrue(waitFor(() -> rows(sn).isEmpty(), 30000));
        assertEquals("1", checkStatus(sn));

        assertToastAfter(bridge::chargeRecovery, "flow_os_buy_no_transactions_to_restore");
        assertNull(waitEvent(6, 1500));
    }

    /** Nothing stored: the toast says so, no event; a paid order left undelivered comes back as event 6. */
    @Test
    public void chargeRecoveryNoneThenUndelivered() throws Exception {
        assertToastAfter(bridge::chargeRecovery, "flow_os_buy_no_transactions_to_restore");
        assertNull(waitEvent(6, 1500));

        String sn = pay("e2").optString("orderSn");
        bridge.chargeRecovery();
        JSONObject again = waitEvent(6, 30000);
        assertEquals(1, again.optInt("ret"));
        assertEquals(sn, again.optString("orderSn"));
    }

    /** Event 4 from Play's price, from APP_PARAM_1 when Play has no such product, USD / US$ when empty. */
    @Test
    public void chargeCurrency() throws Exception {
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
    }

    /**
     * Logged out, then a new process: a charge before login is refused by the backend, with no event
     * and no dialog left over the game. After login, a second charge while one runs and an empty
     * charge create no order and no Play flow.
     */
    @Test
    public void refusedCharges() throws Exception {
        bridge.logout();
        assertEquals(1, waitEvent(9, 30000).optInt("ret"));
        SdkTestHelper.resetSdk();
        resetPay();
        init();
        bridge.charge("{\"productId\":\"gem_small\",\"ext\":\"e1\"}");
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000));
        assertNull(waitEvent(6, 1500));
        login();

        int orders = SdkBackendServer.store().orders.size();
        PlayStore.payNextFlow();
        bridge.charge("{\"productId\":\"sku1\",\"ext\":\"e3\"}");
        bridge.charge("{\"productId\":\"sku1\",\"ext\":\"e4\"}");
        bridge.charge("");
        JSONObject paid = waitEvent(6, 30000);
        assertEquals("e3", paid.optString("ext"));
        assertNull(waitEvent(6, 1500));
        assertEquals(orders + 1, SdkBackendServer.store().orders.size());
    }

    /** The backend's order check: paid and not delivered is 2, an unknown order illegal (0). */
    @Test
    public void orderCheckStatuses() throws Exception {
        String sn = pay("e2").optString("orderSn");
        assertEquals("2", checkStatus(sn));
        assertEquals("0", checkStatus(",999999"));
    }

    /** A reply whose time is not the request's raises the retry number; at five the order is dropped and consumed. */
    @Test
    public void timeMismatchRaisesRetryNumberFiveDropTheOrder() throws Exception {
        String sn = pay("e3").optString("orderSn");
        server.route("/sdk/api/response/100", p -> SdkBackendServer.ok(new JSONObject()
                .put("order_sn", p.get("order_id"))
                .put("data", new BnFmdsz().textEncode(null, "x_^1,2,1", "k"))));
        for (int i = 1; i <= 5; i++) {
            bridge.chargeRecovery();
            assertNotNull(waitEvent(6, 30000));
            assertEquals("" + i, rows(sn).get(0).get("number"));
        }
        OrderRoutes.register(server);
        assertToastAfter(bridge::chargeRecovery, "flow_os_buy_no_transactions_to_restore");
        assertNull(waitEvent(6, 1500));
        assertTrue(rows(sn).isEmpty());

        // the dropped purchase was consumed, so the product can be bought again
        assertEquals("e5", pay("e5").optString("ext"));
    }

    /** A stored order the server delivers itself (notify url) is left unfinished: ret 0 with the count. */
    @Test
    public void restoreCountsServerDeliveredOrdersUnfinished() throws Exception {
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

    /** A paid charge of sku1 with this ext: its event 6. */
    private JSONObject pay(String ext) throws Exception {
        PlayStore.payNextFlow();
        bridge.charge("{\"productId\":\"sku1\",\"ext\":\"" + ext + "\"}");
        JSONObject paid = waitEvent(6, 30000);
        assertNotNull(paid);
        return paid;
    }

    /** The stored order_info rows of this order. */
    private static List<Map<String, Object>> rows(String sn) {
        return GoogleDbUtil.getInstance().checkInfo("order_info", "order_id", sn);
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
