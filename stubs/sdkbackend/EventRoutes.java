// Stand-in for the SDK backend's analytics intake (part of the backend stand-in, see SdkBackendServer):
// keeps every event it is sent, with the sending app and device, in BackendStore.events.
package sdkbackend;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventRoutes {

    public static void register(SdkBackendServer server) {
        server.route("/sdk/api/event/upload", params -> {
            String events = params.get("events");
            if (events == null || events.isEmpty()) {
                return SdkBackendServer.fail("no events");
            }
            JSONArray array = new JSONArray(events);
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.getJSONObject(i);
                event.put("app_id", params.get("app_id"));
                event.put("did", params.get("did"));
                SdkBackendServer.store().events.add(event);
            }
            return SdkBackendServer.ok(new JSONObject().put("count", array.length()));
        });
    }
}
