// Stand-in for the SDK backend's device and user routes (part of the backend stand-in, see
// SdkBackendServer): white-device check, user info by Firebase ID token, session-token login.
package sdkbackend;

import com.ibingniao.bnnative.BnFmdsz;

import org.json.JSONObject;

import java.util.Map;

public class UserRoutes {

    public static void register(SdkBackendServer server) {
        server.route("/sdk/api/device/white", UserRoutes::whiteDevice);
        server.route("/sdk/api/user/info", UserRoutes::userInfo);
        server.route("/sdk/api/user/token_login", UserRoutes::tokenLogin);
    }

    private static String encode(String text) {
        return new BnFmdsz().textEncode(null, text, "" + System.currentTimeMillis());
    }

    /** A device on the white list gets result "<x>_^<deviceId>"; others are refused. */
    static String whiteDevice(Map<String, String> p) throws Exception {
        String did = p.getOrDefault("did", "");
        if (!SdkBackendServer.store().whiteDevices.contains(did)) {
            return SdkBackendServer.fail("device not on white list");
        }
        return SdkBackendServer.ok(new JSONObject().put("result", encode("white_^" + did)));
    }

    /** Registers the user the ID token names on first sight, and answers the user's data. */
    static String userInfo(Map<String, String> p) throws Exception {
        BackendStore store = SdkBackendServer.store();
        JSONObject payload = BackendStore.idTokenPayload(p.getOrDefault("token", ""));
        if (payload == null || payload.optString("user_id").isEmpty()) {
            return SdkBackendServer.fail("invalid id token");
        }
        String uid = BackendStore.sdkUid(payload.optString("user_id"));
        BackendStore.User user = store.users.get(uid);
        if (user == null) {
            user = new BackendStore.User();
            user.uid = uid;
            user.regTime = System.currentTimeMillis() / 1000L;
            user.country = p.getOrDefault("country", "");
            user.region = store.region;
            store.users.put(uid, user);
        }
        user.name = payload.optString("name");
        JSONObject firebase = payload.optJSONObject("firebase");
        user.provider = firebase == null ? "" : firebase.optString("sign_in_provider");
        String status = store.blockedUsers.contains(uid) ? "0" : "1";
        JSONObject content = new JSONObject()
                .put("token", BackendStore.sessionToken(uid, p.getOrDefault("app_id", "")))
                .put("avatar_url", payload.optString("picture"))
                .put("reg_time", "" + user.regTime)
                .put("country", user.country)
                .put("api_region", user.region)
                .put("display_name", user.name)
                .put("notice", store.notice)
                .put("is_force_notice", store.forceNotice)
                .put("data", encode(uid + "_^" + p.getOrDefault("time", "") + "," + status));
        return SdkBackendServer.ok(content);
    }

    /** Trades a session token of a known user for a Firebase custom token. */
    static String tokenLogin(Map<String, String> p) throws Exception {
        String uid = SdkBackendServer.store().uidOfSession(p.getOrDefault("token", ""));
        if (uid.isEmpty()) {
            return SdkBackendServer.fail("invalid token");
        }
        return SdkBackendServer.ok(new JSONObject().put("uid", uid).put("firebase_custom_token", BackendStore.customToken(uid)));
    }
}
