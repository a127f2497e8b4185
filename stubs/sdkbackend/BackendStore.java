// Stand-in for the SDK backend's data (part of the backend stand-in, see SdkBackendServer): users,
// white-listed devices, orders, role data and events, kept in memory.
package sdkbackend;

import com.ibingniao.bnnative.BnFmdsz;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStore {

    public static class User {
        public String uid;
        public String name = "";
        public String provider = "";
        public String country = "";
        public String region = "";
        public long regTime;
    }

    /** Users by SDK uid ("f:" + URL-encoded Firebase uid). */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** SDK uids whose account is blocked: their user info carries status 0. */
    public final Set<String> blockedUsers = ConcurrentHashMap.newKeySet();
    public final Set<String> whiteDevices = ConcurrentHashMap.newKeySet();
    /** Orders by order_sn. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Role data by uid + "|" + role id. */
    public final Map<String, String> roleData = new ConcurrentHashMap<>();
    /** Analytics events as received. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** The region this backend serves; new users are kept there. */
    public volatile String region = "us";
    /** The notice shown at login ("" for none), and whether it must be read. */
    public volatile String notice = "";
    public volatile int forceNotice = 0;

    /**
     * The payload of a Firebase ID token "e30." + base64url(json) + ".sig", or null.
     */
    public static JSONObject idTokenPayload(String idToken) {
        try {
            String[] parts = idToken.split("\\.");
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The SDK's uid for a Firebase uid, as the SDK forms it.
     */
    public static String sdkUid(String firebaseUid) {
        return firebaseUid.startsWith("f:") ? firebaseUid : "f:" + URLEncoder.encode(firebaseUid, StandardCharsets.UTF_8);
    }

    /**
     * A session token as the SDK forms its sid: "x:" + encode(uid + "&" + appId).
     */
    public static String sessionToken(String uid, String appId) {
        return "x:" + new BnFmdsz().textEncode(null, uid + "&" + appId, "" + System.currentTimeMillis());
    }

    /**
     * The SDK uid a session token names, or "" for a token that is not one or names no user.
     */
    public String uidOfSession(String token) {
        if (token == null || !token.startsWith("x:")) {
            return "";
        }
        String text = new BnFmdsz().textDecode(null, token.substring(2));
        int amp = text.lastIndexOf('&');
        String uid = amp < 0 ? "" : text.substring(0, amp);
        return users.containsKey(uid) ? uid : "";
    }

    /**
     * A Firebase custom token for the user: "e30." + base64url({"uid": firebaseUid}) + ".sig".
     */
    public static String customToken(String sdkUid) throws Exception {
        String firebaseUid = URLDecoder.decode(sdkUid.substring(2), StandardCharsets.UTF_8);
        String payload = new JSONObject().put("uid", firebaseUid).toString();
        return "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }
}
