// Stand-in for the SDK backend's game data routes (part of the backend stand-in, see SdkBackendServer):
// data kept per user (from the session token) and role id.
package sdkbackend;

import org.json.JSONObject;

import java.util.Map;

public class StorageRoutes {

    public static void register(SdkBackendServer server) {
        server.route("/sdk/api/storage/save", StorageRoutes::save);
        server.route("/sdk/api/storage/load", StorageRoutes::load);
    }

    /** The role data key of the session's user, or null when the token names no user. */
    private static String key(Map<String, String> p) {
        String uid = SdkBackendServer.store().uidOfSession(p.get("token"));
        return uid.isEmpty() ? null : uid + "|" + p.getOrDefault("role_id", "");
    }

    static String save(Map<String, String> p) throws Exception {
        String key = key(p);
        if (key == null) {
            return SdkBackendServer.fail("invalid token");
        }
        SdkBackendServer.store().roleData.put(key, p.getOrDefault("data", ""));
        return SdkBackendServer.ok(new JSONObject().put("role_id", p.getOrDefault("role_id", "")));
    }

    /** A role never saved reads as "". */
    static String load(Map<String, String> p) throws Exception {
        String key = key(p);
        if (key == null) {
            return SdkBackendServer.fail("invalid token");
        }
        return SdkBackendServer.ok(new JSONObject().put("role_id", p.getOrDefault("role_id", ""))
                .put("data", SdkBackendServer.store().roleData.getOrDefault(key, "")));
    }
}
