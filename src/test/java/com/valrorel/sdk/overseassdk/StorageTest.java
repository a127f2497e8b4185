/*
 * Tests that go through setUp clear the SDK state, start the local backend, launch the activity
 * and wait for init, and each test then logs in as needed before saving or reading data for a
 * role. Every bridge call answers with one UnitySendMessage event, which waitEvent takes out of
 * the queue, so each call is followed by its own wait before the next one of the same event
 * number. The failure test also points SdkUrlApi.urlHost at its own socket for one read, then
 * stops the backend.
 */
package com.valrorel.sdk.overseassdk;

import static com.valrorel.sdk.overseassdk.SdkTestHelper.waitEvent;
import static org.junit.Assert.assertEquals;

import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import sdkbackend.SdkBackendServer;

/**
 * Remote game data through the Unity bridge: events 10 (save) and 11 (read), each test from a new
 * process's state, after init.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final FlowU3dBridge bridge = FlowU3dBridge.getInstance();
    private SdkBackendServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestHelper.resetSdk();
        server = SdkTestHelper.startBackend();
        SdkTestHelper.launch();
        bridge.init("StoreObj", "1.0", "{\"hide_sdk_privacy\":true,\"use_region\":true}");
        // Init must have finished before any test runs; if no event 0 comes within 30 s, waitEvent
        // gives null and optInt throws, failing setup.
        assertEquals(1, waitEvent(0, 30000).optInt("ret"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Event 1 carries the login result; ret 1 is success.
     */
    private void login() throws Exception {
        bridge.login();
        assertEquals(1, waitEvent(1, 30000).optInt("ret"));
    }

    /** Two roles saved, each read back; a role never saved reads as "". */
    @Test
    public void saveTwoRolesAndReadEachBack() throws Exception {
        login();
        bridge.remoteDataSave("r1", "{\"level\":3}");
        assertEquals(1, waitEvent(10, 30000).optInt("ret"));
        bridge.remoteDataSave("r2", "gold=9");
        assertEquals(1, waitEvent(10, 30000).optInt("ret"));
        // Each row is a role and the data expected back; r3 is never saved, so it reads as an
        // empty string.
        String[][] reads = {{"r1", "{\"level\":3}"}, {"r2", "gold=9"}, {"r3", ""}};
        for (String[] r : reads) {
            bridge.remoteDataRead(r[0]);
            JSONObject read = waitEvent(11, 30000);
            assertEquals(1, read.optInt("ret"));
            assertEquals(r[1], read.optString("data"));
        }
    }

    /** Before login nothing is sent; with the backend unreachable or its reply cut off the request fails: ret 0. */
    @Test
    public void failsBeforeLoginAndWithBackendDown() throws Exception {
        bridge.remoteDataSave("r1", "early");
        assertEquals(0, waitEvent(10, 30000).optInt("ret"));
        bridge.remoteDataRead("r1");
        assertEquals(0, waitEvent(11, 30000).optInt("ret"));

        login();
        // Port 0 lets the system pick a free loopback port, and the thread below answers a single
        // connection.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    InputStream in = s.getInputStream();
                    in.read(new byte[8192]);
                    // Content-Length promises 100 bytes but only 6 follow before output is shut,
                    // so the client gets a cut-off body.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"ret\"".getBytes());
                    s.shutdownOutput();
                    // Keeps the socket open until the client closes its side.
                    while (in.read() != -1) {
                    }
                } catch (IOException ignored) {
                }
            }).start();
            // Saved so the later requests of this test go to the backend again.
            String host = SdkUrlApi.urlHost;
            SdkUrlApi.urlHost = "127.0.0.1:" + cut.getLocalPort();
            bridge.remoteDataRead("r1");
            assertEquals(0, waitEvent(11, 30000).optInt("ret"));
            SdkUrlApi.urlHost = host;
        }
        // With the backend stopped, the save and read below cannot connect.
        server.stop();
        bridge.remoteDataSave("r1", "lost");
        assertEquals(0, waitEvent(10, 30000).optInt("ret"));
        bridge.remoteDataRead("r1");
        assertEquals(0, waitEvent(11, 30000).optInt("ret"));
    }
}
