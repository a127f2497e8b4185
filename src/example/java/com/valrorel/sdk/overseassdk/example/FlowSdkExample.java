package com.valrorel.sdk.overseassdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowSdkUnityActivity;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import sdkbackend.SdkBackendServer;

/**
 * The start: runs the SDK as a Unity game would, on Robolectric (the Android host) against the
 * backend stand-in. Run with: mvn -q test -Dtest=FlowSdkExample
 * Each UnitySendMessage the SDK sends back is printed on its own line.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowSdkExample {

    @Test
    public void start() throws Exception {
        // the backend on 127.0.0.1; start() points the SDK's SDK_HOST setting at it
        SdkBackendServer backend = SdkBackendServer.start();
        // the user grants what the app asks for, and Android starts the game's activity
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(FlowSdkUnityActivity.class).setup();

        // the Unity script's part
        FlowU3dBridge.getInstance().init("FlowSdkObject", "1.0.0", "{\"hide_sdk_privacy\":true,\"use_region\":true}");
        waitFor("\"event\":0");
        FlowU3dBridge.getInstance().login();
        waitFor("\"event\":1");
        backend.stop();
    }

    /** Runs the main looper (as Android would) until a message with this event came back, 30 s at most. */
    private static void waitFor(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && UnityPlayer.sent.stream().noneMatch(m -> m.contains(event))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
