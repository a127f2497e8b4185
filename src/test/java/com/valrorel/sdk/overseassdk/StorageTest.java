package com.valrorel.sdk.overseassdk;

import static com.valrorel.sdk.overseassdk.SdkTestHelper.waitEvent;
import static org.junit.Assert.assertEquals;

import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkbackend.SdkBackendServer;

/**
 * Remote game data through the Unity bridge: events 10 (save) and 11 (read). The SDK's singletons
 * outlive Robolectric's per-test application, so the steps run in one test, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final FlowU3dBridge bridge = FlowU3dBridge.getInstance();

    @Test
    public void remoteData() throws Exception {
        SdkBackendServer server = SdkTestHelper.startBackend();
        SdkTestHelper.launch();

        // before login: ret 0, nothing sent
        bridge.remoteDataSave("r1", "early");
        assertEquals(0, waitEvent(10, 30000).optInt("ret"));
        bridge.remoteDataRead("r1");
        assertEquals(0, waitEvent(11, 30000).optInt("ret"));

        bridge.init("StoreObj", "1.0", "{\"hide_sdk_privacy\":true,\"use_region\":true}");
        assertEquals(1, waitEvent(0, 30000).optInt("ret"));
        bridge.login();
        assertEquals(1, waitEvent(1, 30000).optInt("ret"));

        // two roles saved, each read back; a role never saved reads as ""
        bridge.remoteDataSave("r1", "{\"level\":3}");
        assertEquals(1, waitEvent(10, 30000).optInt("ret"));
        bridge.remoteDataSave("r2", "gold=9");
        assertEquals(1, waitEvent(10, 30000).optInt("ret"));
        String[][] reads = {{"r1", "{\"level\":3}"}, {"r2", "gold=9"}, {"r3", ""}};
        for (String[] r : reads) {
            bridge.remoteDataRead(r[0]);
            JSONObject read = waitEvent(11, 30000);
            assertEquals(1, read.optInt("ret"));
            assertEquals(r[1], read.optString("data"));
        }

        // backend unreachable: ret 0
        server.stop();
        bridge.remoteDataSave("r1", "lost");
        assertEquals(0, waitEvent(10, 30000).optInt("ret"));
        bridge.remoteDataRead("r1");
        assertEquals(0, waitEvent(11, 30000).optInt("ret"));
    }
}
