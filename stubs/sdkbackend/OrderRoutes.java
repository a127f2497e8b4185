// Stand-in for the SDK backend's order routes (part of the backend stand-in, see SdkBackendServer):
// order creation, the Google Play order check at /sdk/api/response/100, and finishOrder.
package sdkbackend;

import com.ibingniao.bnnative.BnFmdsz;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class OrderRoutes {
    /** Order status: created, paid and not delivered (2), delivered (1). */
    static final int CREATED = -1, PAID = 2, DELIVERED = 1, ILLEGAL = 0;
    private static final AtomicLong SEQ = new AtomicLong(100000);

    public static void register(SdkBackendServer server) {
        server.route("/sdk/api/order/create", OrderRoutes::create);
        server.route("/sdk/api/response/100", OrderRoutes::check);
        server.route("/sdk/api/order/finish", OrderRoutes::finish);
    }

    /**
     * Creates an order for the session's user. Order ids are "<region>,<number>"; this backend
     * serves one host, so the region part is empty.
     */
    static String create(Map<String, String> p) throws Exception {
        String uid = SdkBackendServer.store().uidOfSession(p.get("token"));
        if (uid.isEmpty()) {
            return SdkBackendServer.fail("invalid token");
        }
        if (p.getOrDefault("product_id", "").isEmpty()) {
            return SdkBackendServer.fail("product_id empty");
        }
        String orderSn = "," + SEQ.incrementAndGet();
        JSONObject order = new JSONObject()
                .put("order_sn", orderSn).put("uid", uid)
                .put("product_id", p.get("product_id")).put("product_type", p.getOrDefault("product_type", "1"))
                .put("ext", p.getOrDefault("ext", "")).put("notify_url", p.getOrDefault("notify_url", ""))
                .put("role_id", p.getOrDefault("role_id", "")).put("server_id", p.getOrDefault("server_id", ""))
                .put("status", CREATED).put("purchase_token", "");
        SdkBackendServer.store().orders.put(orderSn, order);
        return SdkBackendServer.ok(new JSONObject().put("order_id", orderSn));
    }

    /**
     * Checks a Play purchase against the order: unknown order, another user's order, another
     * product or another purchase token is illegal (0); the first check with a token marks it paid (2);
     * an order the game finished is delivered (1). data: "<order_sn>_^<type>,<status>,<request time>".
     */
    static String check(Map<String, String> p) throws Exception {
        String orderId = p.getOrDefault("order_id", "");
        // a subscription's order id carries ",<time>" after the order number
        int cut = orderId.indexOf(',', 1);
        String orderSn = cut > 0 ? orderId.substring(0, cut) : orderId;
        JSONObject order = SdkBackendServer.store().orders.get(orderSn);
        String token = p.getOrDefault("purchase_token", "");
        int status;
        synchronized (OrderRoutes.class) {
            if (order == null || token.isEmpty() || !order.optString("uid").equals(p.get("uid"))
                    || !order.optString("product_id").equals(p.get("product_id"))
                    || !(order.optString("purchase_token").isEmpty() || order.optString("purchase_token").equals(token))) {
                status = ILLEGAL;
            } else {
                if (order.optInt("status") == CREATED) {
                    order.put("status", PAID).put("purchase_token", token).put("google_order", p.getOrDefault("google_order", ""));
                }
                status = order.optInt("status");
            }
        }
        String type = order == null ? "1" : order.optString("product_type");
        String data = new BnFmdsz().textEncode(null, orderSn + "_^" + type + "," + status + "," + p.getOrDefault("time", ""),
                "" + System.currentTimeMillis());
        JSONObject content = new JSONObject()
                .put("order_sn", orderSn)
                .put("ext", order == null ? "" : order.optString("ext"))
                .put("has_notify_url", order != null && !order.optString("notify_url").isEmpty())
                .put("notified", false)
                .put("redirect_api_region", "")
                .put("data", data);
        return SdkBackendServer.ok(content);
    }

    /** The game delivered a paid order of the session's user: it is delivered from now on. */
    static synchronized String finish(Map<String, String> p) throws Exception {
        String uid = SdkBackendServer.store().uidOfSession(p.get("token"));
        JSONObject order = SdkBackendServer.store().orders.get(p.getOrDefault("order_sn", ""));
        if (order == null || uid.isEmpty() || !order.optString("uid").equals(uid)) {
            return SdkBackendServer.fail("unknown order");
        }
        if (order.optInt("status") != PAID && order.optInt("status") != DELIVERED) {
            return SdkBackendServer.fail("order not paid");
        }
        order.put("status", DELIVERED);
        return SdkBackendServer.ok(new JSONObject().put("order_sn", order.optString("order_sn")));
    }
}
