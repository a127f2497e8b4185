package com.valrorel.sdk.overseassdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowSdkUnityActivity;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import sdkbackend.SdkBackendServer;

/**
 * Shared test helpers: backend stand-in, activity launch, and waiting for UnitySendMessage events.
 */
public class SdkTestHelper {

    /** Starts the backend stand-in and points the SDK at it. */
    public static SdkBackendServer startBackend() {
        SdkBackendServer server = SdkBackendServer.start();
        SdkUrlApi.urlHost = "127.0.0.1:" + server.getPort();
        return server;
    }

    /**
     * Brings the SDK's process state back to a new process's, as each test gets a new application:
     * not initialized, no login running or done, no region mode, login not bound to an earlier
     * test's activity (init binds the next one), nobody signed in, no API region, no events queued.
     */
    public static void resetSdk() {
        ReflectionHelpers.setStaticField(FlowHwSdkManager.class, "isInit", false);
        ReflectionHelpers.setField(FlowHwSdkManager.getInstance(), "isLogin", false);
        ReflectionHelpers.setField(FlowHwSdkManager.getInstance(), "loginSuccess", false);
        ReflectionHelpers.setField(FlowHwSdkManager.getInstance(), "useRegion", false);
        ReflectionHelpers.setField(LoginManager.getInstance(), "activity", null);
        LoginManager.getInstance().setUid("");
        FirebaseAuth.getInstance().signOut();
        IntenetUtil.setApiRegion("");
        UnityPlayer.sent.clear();
    }

    /** Grants every permission the manifest asks for. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(perms);
    }

    /** Grants the permissions and launches FlowSdkUnityActivity up to resumed. */
    public static FlowSdkUnityActivity launch() throws Exception {
        grantPermissions();
        return Robolectric.buildActivity(FlowSdkUnityActivity.class).setup().get();
    }

    /** Runs the main looper for ms of real time, its clock moving as real time does (so delayed posts run). */
    public static void pump(long ms) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + ms;
        do {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        } while (last < end);
    }

    /** Pumps the main looper until done is true or timeoutMs pass; returns done's last answer. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump(40);
        }
        return true;
    }

    /**
     * Pumps the main looper until a UnitySendMessage with this event number arrives (taken out of
     * the queue) and returns its "data", or null after timeoutMs.
     */
    public static JSONObject waitEvent(int event, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (Iterator<String> it = UnityPlayer.sent.iterator(); it.hasNext(); ) {
                String msg = it.next();
                JSONObject json = new JSONObject(msg.substring(msg.indexOf('|', msg.indexOf('|') + 1) + 1));
                if (json.optInt("event", -1) == event) {
                    it.remove();
                    return json.optJSONObject("data");
                }
            }
            pump(40);
        }
        return null;
    }
}
