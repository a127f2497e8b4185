/*
 * Covers two flows against the local backend: a screen-recording channel switched on by a system
 * property, and the error answers of token login. In the recording channel, init sends no event 0
 * while the host is unreachable or while the device id is missing from the backend's white list,
 * and answers ret 1 once the id is added. Login then creates a guest account, and both ad kinds
 * answer success. Results turns login callbacks into "code msg" strings read one at a time, and
 * tearDown clears the property so later tests get the normal channel.
 */
package com.valrorel.sdk.overseassdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sdkbackend.SdkBackendServer;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private SdkBackendServer server;

    @After
    public void tearDown() {
        System.clearProperty("flow.channel.RECORDING_SCREEN");
        server.stop();
    }

    /** Collects login results as "code msg". */
    static class Results implements FlowLoginCallback {
        final List<String> got = new ArrayList<>();

        public void onLoginFinished(int code, JSONObject msg) {
            // Only the msg field is kept, so each answer reads like "0 login fail".
            got.add(code + " " + msg.optString("msg"));
        }

        public void onChargeFinished(int code, JSONObject msg) {
        }

        String await() throws Exception {
            // Returns and removes the oldest answer, so successive calls read answers in arrival
            // order; returns null if none arrives within 30 s.
            return SdkTestHelper.waitFor(() -> !got.isEmpty(), 30000) ? got.remove(0) : null;
        }
    }

    @Test
    public void recordingScreenWaitsForWhiteListThenGuestLoginAndAdsSkipped() throws Exception {
        System.setProperty("flow.channel.RECORDING_SCREEN", "1");
        server = SdkTestHelper.startBackend();
        // Saved so the real backend host can be restored after each simulated outage.
        String host = SdkUrlApi.urlHost;
        Activity activity = SdkTestHelper.launch();
        SdkUrlApi.urlHost = "127.0.0.1:1"; // nothing listens: network failure, retried
        FlowU3dBridge.getInstance().init("Game", "2.0", "{\"hide_sdk_privacy\":true,\"use_region\":true}");
        assertNull(SdkTestHelper.waitEvent(0, 1000));
        SdkUrlApi.urlHost = host; // device not white-listed yet: ret 0, retried every 3 s
        // Waiting 3.5 s covers at least one retry at the 3 s interval, and that retry still finds
        // the device missing from the list.
        assertNull(SdkTestHelper.waitEvent(0, 3500));
        String did = DeviceInfoModel.getInstance().getDeviceID(activity);
        SdkBackendServer.store().whiteDevices.add(did);
        JSONObject init = SdkTestHelper.waitEvent(0, 30000);
        assertEquals(1, init.getInt("ret"));
        // screen is 1 only in this channel; the normal init event has no such key.
        assertEquals(1, init.getInt("screen"));
        assertEquals(did, init.getString("did"));
        assertEquals("2.0", init.getString("appv"));

        FlowU3dBridge.getInstance().login();
        JSONObject login = SdkTestHelper.waitEvent(1, 30000);
        assertEquals(1, login.getInt("ret"));
        String uid = login.getString("uid");
        // The backend stored the new user with provider anonymous, meaning a guest account.
        assertEquals("anonymous", SdkBackendServer.store().users.get(uid).provider);
        assertEquals("us", login.getString("api_region"));

        FlowU3dBridge.getInstance().rewardAdShow("unit1", "p", "");
        assertEquals("success", SdkTestHelper.waitEvent(2, 30000).getString("msg"));
        FlowU3dBridge.getInstance().fullVideoAdShow("unit2", "p", "");
        assertEquals(1, SdkTestHelper.waitEvent(3, 30000).getInt("ret"));

        // user info errors reach the caller in region mode: ret 0, then network failure
        Results results = new Results();
        LoginManager.getInstance().getUserInfo(activity, TimeUtil.unixTime(), "4", "", "bad", uid, results);
        assertEquals("0 invalid id token", results.await());
        // Pointing at a port with no listener turns the same call into a transport failure.
        SdkUrlApi.urlHost = "127.0.0.1:1";
        LoginManager.getInstance().getUserInfo(activity, TimeUtil.unixTime(), "4", "", "bad", uid, results);
        assertEquals("0 login fail", results.await());
        SdkUrlApi.urlHost = host;

        // a device whose id is not the white-listed one is refused at login
        FlowU3dBridge.getInstance().logout();
        // Waits for the logout event (9) so the stored device id changes only after logout has
        // finished.
        SdkTestHelper.waitEvent(9, 30000);
        // Overwrites the stored device id, so the next login presents an id that is not on the
        // white list.
        SpUtil.getInstance().saveSp(activity, "device_id", "device_id", "other-device");
        FlowU3dBridge.getInstance().login();
        assertEquals(0, SdkTestHelper.waitEvent(1, 30000).getInt("ret"));
    }

    @Test
    public void tokenLoginErrors() throws Exception {
        server = SdkTestHelper.startBackend();
        Activity activity = SdkTestHelper.launch();
        Results results = new Results();
        // A stored login token that names no session makes token login answer code 2, unlike the
        // code 0 of the transport failures below.
        SpUtil.getInstance().saveSp(activity, "login_token", "login_token", "x:not-a-session");
        LoginManager.getInstance().serviceTokenLogin(activity, TimeUtil.unixTime(), "ftoken", results);
        assertEquals("2 invalid token", results.await());

        String host = SdkUrlApi.urlHost;
        // Adding a path to the host sends requests to a missing route, so the backend answers 404.
        // The 404 and the refused connection each produce their own fixed message prefix.
        SdkUrlApi.urlHost = host + "/nowhere"; // 404
        LoginManager.getInstance().serviceTokenLogin(activity, TimeUtil.unixTime(), "ftoken", results);
        assertTrue(results.await().startsWith("0 服务器异常"));

        SdkUrlApi.urlHost = "127.0.0.1:1"; // nothing listens: network failure
        LoginManager.getInstance().serviceTokenLogin(activity, TimeUtil.unixTime(), "ftoken", results);
        assertTrue(results.await().startsWith("0 网络异常"));
        SdkUrlApi.urlHost = host;
    }
}
