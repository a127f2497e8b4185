/*
 * Each test gets a new backend, a reset SDK, an empty event store and a FlowSdkUnityActivity taken
 * through its start-up by setup(). Dialogs are looked up by fragment tag after the main looper has
 * run, then clicked and read through view ids given by resource name. Permission prompts are
 * answered by calling the activity's result method as the system would. Backend records are polled
 * by type until enough arrive or a deadline passes. System properties set remote config and
 * channel values, and tearDown clears them so they do not carry over to later tests.
 */
package com.valrorel.sdk.overseassdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowSdkUnityActivity;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.ui.fragment.StartProtocolFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sdkbackend.SdkBackendServer;

/**
 * Init and the jobs around it, driven as the game drives them: through FlowU3dBridge (events read
 * from UnitySendMessage) or Flow_HW_Platform.
 */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;
    private SdkBackendServer server;
    private ActivityController<FlowSdkUnityActivity> controller;
    private FlowSdkUnityActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestHelper.startBackend();
        // Each test is a fresh app start (new Application, empty preferences); the SDK's init flag
        // is process state, so it is cleared as a new process would have it.
        SdkTestHelper.resetSdk();
        // The store outlives a single test; without clearing it, start records from earlier tests
        // would satisfy the counts in events().
        SdkBackendServer.store().events.clear();
        // The platform's own definition of the notification permission, which Robolectric lacks.
        PermissionInfo info = new PermissionInfo();
        info.name = NOTIFY;
        info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(FlowSdkUnityActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("flow.channel.APP_PARAM_1");
        System.clearProperty("firebase.remoteconfig.login_types");
        System.clearProperty("firebase.remoteconfig.abtest_color");
    }

    private Fragment dialog(String tag) throws Exception {
        // Runs the looper first so that a dialog just shown or dismissed has been committed; a
        // missing tag gives null.
        SdkTestHelper.pump(50);
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private void click(Fragment fragment, String idName) throws Exception {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // The click runs the listener at once, and the pump after it lets any dialog it opens or
        // closes settle.
        fragment.getView().findViewById(id).performClick();
        SdkTestHelper.pump(50);
    }

    private String text(Fragment fragment, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Answers the permission request the SDK made, as the system's dialog would. */
    private void answerPermissions(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("permissions were asked", request);
        // what Android's dispatch of the answer does before handing it to the activity
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // Every requested permission receives the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Init through the bridge with the consent hidden and the permissions granted; event 0. */
    private JSONObject initGranted() throws Exception {
        // Granting the notification permission up front means the test never has to answer a
        // permission prompt, and the hidden consent means no dialog appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTIFY);
        FlowU3dBridge.getInstance().init("GameObject", "2.0.1", "{\"hide_sdk_privacy\":true}");
        return SdkTestHelper.waitEvent(0, 30000);
    }

    /** The backend's events of this type, once there are at least count of them (or the time is up). */
    private List<JSONObject> events(String type, int count, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        List<JSONObject> found = new ArrayList<>();
        // A do-while, so a zero timeout still makes exactly one scan; the list is rebuilt from the
        // whole store on each pass.
        do {
            SdkTestHelper.pump(40);
            found.clear();
            for (JSONObject e : SdkBackendServer.store().events) {
                if (e.optString("type").equals(type)) {
                    found.add(e);
                }
            }
        } while (found.size() < count && System.currentTimeMillis() < end);
        return found;
    }

    @Test
    public void firstInitShowsConsentThenAsksPermissionAndReportsDevice() throws Exception {
        // Remote config supplies the login types that the init event reports below.
        System.setProperty("firebase.remoteconfig.login_types", "gp,guest");
        FlowU3dBridge.getInstance().init("GameObject", "2.0.1", "");
        Fragment consent = dialog("protocol");
        assertNotNull("consent shown on first run", consent);
        // The permission is not requested while the consent dialog is on screen.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // the links open the texts
        click(consent, "flow_protocol_user");
        // Text dialogs carry the empty tag.
        Fragment terms = dialog("");
        assertTrue(text(terms, "flow_user_protocol_text").startsWith("These terms apply"));
        click(terms, "flow_user_protocol_close");
        click(consent, "flow_protocol_privacy");
        assertTrue(text(dialog(""), "flow_user_protocol_text").startsWith("We collect"));

        click(consent, "flow_protocol_agree");
        // Agreeing closes the consent dialog and stores the flag; only then is the notification
        // permission alone requested, and init sends nothing until it is answered.
        assertNull(dialog("protocol"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(StartProtocolFragment.NAME, Context.MODE_PRIVATE)
                .getBoolean(StartProtocolFragment.IS_SHOW, false));
        assertNull("no event before the permission answer", SdkTestHelper.waitEvent(0, 200));
        assertEquals(Collections.singletonList(NOTIFY), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        answerPermissions(PackageManager.PERMISSION_GRANTED);
        JSONObject data = SdkTestHelper.waitEvent(0, 30000);
        assertEquals(1, data.getInt("ret"));
        assertFalse(data.getString("did").isEmpty());
        assertEquals("2.0.1", data.getString("appv"));
        // sdkv is fixed at 1.1.0, while appv echoes the game's version from the init call.
        assertEquals("1.1.0", data.getString("sdkv"));
        assertFalse(data.getString("pkgv").isEmpty());
        assertEquals("gp,guest", data.getString("login_types"));
        // There is no screen key outside the recording channel.
        assertFalse(data.has("screen"));
        // the first open is reported as launch 1
        assertEquals(1, events("start", 1, 30000).get(0).getInt("start_type"));
    }

    @Test
    public void storedOrHiddenConsentIsSkippedAndRefusedPermissionFailsInit() throws Exception {
        FlowU3dBridge.getInstance().init("GameObject", "2.0.1", "{\"hide_sdk_privacy\":true}");
        // hide_sdk_privacy skips the consent dialog even though no consent flag is stored yet.
        assertNull(dialog("protocol"));
        answerPermissions(PackageManager.PERMISSION_DENIED);
        JSONObject data = SdkTestHelper.waitEvent(0, 30000);
        // Refusing the notification permission fails init with ret 0.
        assertEquals(0, data.getInt("ret"));

        // consent given on an earlier run: no dialog either; init can be tried again after a refusal
        RuntimeEnvironment.getApplication().getSharedPreferences(StartProtocolFragment.NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(StartProtocolFragment.IS_SHOW, true).commit();
        // An empty param string is passed here, so it is the stored flag that skips the dialog.
        FlowU3dBridge.getInstance().init("GameObject", "2.0.1", "");
        assertNull(dialog("protocol"));
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(0, SdkTestHelper.waitEvent(0, 30000).getInt("ret"));

        // still not initialized: login is refused
        FlowU3dBridge.getInstance().login();
        assertEquals(0, SdkTestHelper.waitEvent(1, 30000).getInt("ret"));
    }

    @Test
    public void loginTypesComeFromRemoteConfigThenChannelThenDefault() throws Exception {
        System.setProperty("firebase.remoteconfig.login_types", "fb");
        System.setProperty("flow.channel.APP_PARAM_1", "USD,US$,sku1^gp,fb");
        // Remote config wins: the result is "fb" even though the channel value also lists types.
        assertEquals("fb", initGranted().getString("login_types"));

        SdkTestHelper.resetSdk();
        System.clearProperty("firebase.remoteconfig.login_types");
        // Without remote config the channel parameter is used: in "USD,US$,sku1^gp,fb" the part
        // after ^ is "gp,fb".
        assertEquals("gp,fb", initGranted().getString("login_types"));

        SdkTestHelper.resetSdk();
        System.setProperty("flow.channel.APP_PARAM_1", "USD,US$,sku1");
        // A channel value with no ^ part leaves the default "fb,guest".
        assertEquals("fb,guest", initGranted().getString("login_types"));
    }


    @Test
    public void pushEventReachesBackendWithParamsAndId() throws Exception {
        assertEquals(1, initGranted().getInt("ret"));
        // With the last argument true, the event is sent without waiting for the heartbeat.
        FlowU3dBridge.getInstance().pushEvent("level_up", "{\"lv\":5,\"vip\":true}", true);
        List<JSONObject> custom = events("custom", 1, 30000);
        assertEquals(1, custom.size());
        JSONObject event = custom.get(0);
        assertEquals("level_up", event.getString("name"));
        assertEquals("100", event.getString("app_id"));
        assertFalse(event.getString("did").isEmpty());
        JSONObject params = new JSONObject(event.getString("params"));
        // Param values come back as strings: 5 becomes "5" and true becomes "true".
        assertEquals("5", params.getString("lv"));
        assertEquals("true", params.getString("vip"));
        // The SDK adds an id made of the app start time, an underscore and a counter.
        assertTrue(params.getString("id").matches(FlowOverseasApplication.getStartTime() + "_\\d+"));

        // a non-real-time event waits for the next heartbeat
        FlowU3dBridge.getInstance().pushEvent("shop_open", "", false);
        SdkTestHelper.pump(300);
        // With a zero timeout this is a single scan, which shows the non-real-time event is still
        // queued after 300 ms.
        assertEquals(1, events("custom", 2, 0).size());
        // Advancing the main looper by 61 s lets the next heartbeat send the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        List<JSONObject> all = events("custom", 2, 30000);
        assertEquals("shop_open", all.get(1).getString("name"));
        int last = Integer.parseInt(params.getString("id").split("_")[1]);
        // The counter rises by one per event: if the first id ended in _7, this one ends in _8.
        assertEquals(FlowOverseasApplication.getStartTime() + "_" + (last + 1), new JSONObject(all.get(1).getString("params")).getString("id"));
    }

    @Test
    public void privacyUserTermsAndExitDialogs() throws Exception {
        initGranted();
        FlowU3dBridge.getInstance().showPrivate();
        Fragment privacy = dialog("");
        assertTrue(text(privacy, "flow_user_protocol_text").startsWith("We collect"));
        click(privacy, "flow_user_protocol_close");
        assertNull(dialog(""));
        FlowU3dBridge.getInstance().showUser();
        Fragment terms = dialog("");
        assertEquals("User Terms", text(terms, "flow_user_protocol_title"));
        click(terms, "flow_user_protocol_close");

        final List<String> answers = new ArrayList<>();
        FlowSdkCallback callback = new FlowSdkCallback() {
            @Override
            public void onFinished(int code, JSONObject msg) {
                answers.add(code + ":" + msg.optInt("ret"));
            }
        };
        Flow_HW_Platform.getInstance().exit(activity, callback);
        // Cancel answers code 0 with ret 0 and closes the dialog; confirm answers 1 with ret 1,
        // which gives the two strings checked below.
        click(dialog(""), "flow_quit_cancel");
        assertNull(dialog(""));
        Flow_HW_Platform.getInstance().exit(activity, callback);
        click(dialog(""), "flow_quit_confirm");
        assertEquals(Arrays.asList("0:0", "1:1"), answers);
    }

    @Test
    public void reviewAndAbTestConfigEvents() throws Exception {
        System.setProperty("firebase.remoteconfig.abtest_color", "blue");
        initGranted();
        FlowU3dBridge.getInstance().requestReview();
        // Each of these two requests has its own event number, 12 and 13.
        assertEquals(1, SdkTestHelper.waitEvent(12, 30000).getInt("ret"));
        FlowU3dBridge.getInstance().abtestConfig();
        JSONObject ab = SdkTestHelper.waitEvent(13, 30000);
        assertEquals(1, ab.getInt("ret"));
        // The remote config value set above is passed through under its own key.
        assertEquals("blue", ab.getString("abtest_color"));
    }

    @Test
    public void returnToForegroundIsReportedAfterStop() throws Exception {
        initGranted();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), 1, new String[]{activity.getPackageName()});
        // The same process object is handed to the shadow, so changing its importance later
        // changes what the activity manager reports.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        // With the app's process reported as cached, stopping the activity marks the SDK as in the
        // background.
        assertTrue(FlowHwSdkManager.getInstance().isBackground());

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        final List<Integer> codes = new ArrayList<>();
        Flow_HW_Platform.getInstance().onResume(activity, (code, msg) -> codes.add(code));
        // Coming back answers code 1 once, clears the background flag and sends a start record of
        // type 3.
        assertEquals(Collections.singletonList(1), codes);
        assertFalse(FlowHwSdkManager.getInstance().isBackground());
        // the launch's own start event may still be on its way: the order of arrival is not checked
        assertTrue(events("start", 2, 30000).stream().anyMatch(e -> e.optInt("start_type") == 3));
    }

    @Test
    public void runtimePermissionJob() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        FlowSdkCallback callback = (code, msg) -> codes.add(code);
        List<String> camera = Collections.singletonList(Manifest.permission.CAMERA);
        Flow_HW_Platform.getInstance().onRequestRunPermission(activity, camera, callback);
        // Nothing is answered until the permission result arrives.
        assertTrue(codes.isEmpty());
        answerPermissions(PackageManager.PERMISSION_DENIED);
        Flow_HW_Platform.getInstance().onRequestRunPermission(activity, camera, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Clears the same pending-request field that answerPermissions clears, then delivers a
        // grant through Flow_HW_Platform instead of through the activity.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        Flow_HW_Platform.getInstance().onRequestPermissionsResult(activity, request.requestCode,
                request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // already granted: answered at once
        Flow_HW_Platform.getInstance().onRequestRunPermission(activity, camera, callback);
        // A denial gives 0, a grant answered through the platform gives 1, and a permission
        // already held gives 1 with no prompt.
        assertEquals(Arrays.asList(0, 1, 1), codes);
    }
}
