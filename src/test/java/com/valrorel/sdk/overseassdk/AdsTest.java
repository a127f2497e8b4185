/*
 * Each test starts a local backend, resets the SDK and launches a plain activity. It then checks
 * either the answers handed to Flow_HW_Platform callbacks or the bridge's numbered events: 0 for
 * init, 2 for reward shows, 3 for full-screen shows. Shown ads are found as MaxAdView children of
 * the activity's root view, and their place is read from FrameLayout margins. Backend records are
 * read after the queued analytics are forced out, filtered by unit id and action.
 * MaxAdServer.failNextLoad makes the next load of one unit fail with a given code, which drives
 * the error cases.
 */
package com.valrorel.sdk.overseassdk;

import static com.valrorel.sdk.overseassdk.SdkTestHelper.pump;
import static com.valrorel.sdk.overseassdk.SdkTestHelper.waitEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdServer;
import com.applovin.mediation.ads.MaxAdView;
import com.ibingniao.bnnative.BnFmdsz;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sdkbackend.SdkBackendServer;

/**
 * The ad jobs as the game runs them through FlowU3dBridge (results as UnitySendMessage events) or
 * Flow_HW_Platform, against the AppLovin MAX stand-in. The ad maps are process state, so every
 * test uses its own ad unit ids; the init flag is cleared so each test starts as a new process.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A process-wide instance shared by every test; only the reset in setUp separates one test
     * from the next.
     */
    private final FlowU3dBridge bridge = FlowU3dBridge.getInstance();
    private SdkBackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestHelper.startBackend();
        SdkTestHelper.resetSdk();
        activity = SdkTestHelper.launch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init() throws Exception {
        // hide_sdk_privacy skips the consent dialog, so init needs no click; the wait allows up to
        // 30 s for event 0 and requires ret 1.
        bridge.init("AdObj", "1.0", "{\"hide_sdk_privacy\":true}");
        assertEquals(1, waitEvent(0, 30000).optInt("ret"));
    }

    /** The MAX views on the activity's root view. */
    private List<MaxAdView> adViews() {
        // Only direct children of the root are scanned, in child order, which is why later
        // assertions can pick views by index.
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        List<MaxAdView> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MaxAdView) {
                views.add((MaxAdView) root.getChildAt(i));
            }
        }
        return views;
    }

    private static void assertPlace(View view, int width, int height, int x, int y) {
        // The cast throws if the view was not placed with FrameLayout parameters. For example,
        // assertPlace(v, 300, 250, 10, 20) requires a visible 300 by 250 view with left margin 10
        // and top margin 20.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(x, params.leftMargin);
        assertEquals(y, params.topMargin);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** The backend's ad events of this unit and action, after the queued events are sent. */
    private List<JSONObject> adEvents(String unitId, String action) throws Exception {
        // Sends the queued analytics now instead of waiting for the next heartbeat.
        AnalyticsUtils.getInstance().uploadHeartBeat(false);
        List<JSONObject> found = new ArrayList<>();
        // The wait ends on the first scan that finds a match, and a scan with no match adds
        // nothing, so found holds a single scan's matches with no duplicates.
        SdkTestHelper.waitFor(() -> {
            for (JSONObject e : SdkBackendServer.store().events) {
                if ("ad".equals(e.optString("type")) && unitId.equals(e.optString("unit_id"))
                        && action.equals(e.optString("action"))) {
                    found.add(e);
                }
            }
            return !found.isEmpty();
        }, 30000);
        return found;
    }

    @Test
    public void beforeInitEveryShowAsksForInit() throws Exception {
        final List<JSONObject> answers = new ArrayList<>();
        Flow_HW_Platform platform = Flow_HW_Platform.getInstance();
        platform.rewardAdShow(activity, "shop", "r0", new HashMap<>(), (code, json) -> answers.add(json));
        platform.fullVideoAdShow(activity, "shop", "f0", new HashMap<>(), (code, json) -> answers.add(json));
        platform.nativeAdShow(activity, "home", "n0", 300, 250, 0, 0, (code, json) -> answers.add(json));
        bridge.pageBannerAdShow("[{\"uniondId\":\"b0\",\"pname\":\"home\",\"index\":0,\"width\":320,\"height\":50}]");
        pump(200);
        // Only the three callback shows answer here. The banner call goes through the bridge and
        // has no callback in this list; before init, its refusal shows only as no view being
        // added.
        assertEquals(3, answers.size());
        for (JSONObject answer : answers) {
            assertEquals(0, answer.getInt("ret"));
            assertEquals(UIManager.getText("flow_os_please_initialize_first"), answer.getString("msg"));
        }
        assertTrue(adViews().isEmpty());
    }

    @Test
    public void rewardPreloadOnceThenShowRewards() throws Exception {
        init();
        // The second preload of the same unit starts no second load: the backend records one
        // request for rw1 below.
        bridge.rewardAdPreload("rw1");
        bridge.rewardAdPreload("rw1");
        pump(200);
        bridge.rewardAdShow("rw1", "shop", "{\"ext\":\"gold\"}");
        JSONObject data = waitEvent(2, 30000);
        assertEquals(1, data.getInt("ret"));
        // The bridge event reports this reward as adtype "3", while the backend play record
        // carries ad_type "6". The decoded rst2 also starts with 6, followed by the ext value.
        assertEquals("3", data.getString("adtype"));
        assertEquals("gold", data.getString("ext"));
        assertTrue(new BnFmdsz().textDecode(activity, data.getString("rst2")).startsWith("6&gold&"));

        assertEquals(1, adEvents("rw1", "request").size());
        JSONObject play = adEvents("rw1", "play").get(0);
        assertEquals("shop", play.getString("pname"));
        assertEquals("6", play.getString("ad_type"));
        assertEquals(1, adEvents("rw1", "view").size());
    }

    @Test
    public void rewardShowWithoutPreloadOrWhileLoading() throws Exception {
        init();
        // no preload: the show loads, then shows
        bridge.rewardAdShow("rw2", "shop", "");
        JSONObject data = waitEvent(2, 30000);
        assertEquals(1, data.getInt("ret"));
        // An empty params string still yields an ext key, holding the empty string.
        assertEquals("", data.getString("ext"));

        // show while the preload is still loading: shown once it loads, once
        bridge.rewardAdPreload("rw3");
        bridge.rewardAdShow("rw3", "shop", "{\"ext\":\"x\"}");
        // The show made during the preload is answered once the load ends. The 500 ms wait that
        // finds no second event 2 shows it is not answered twice.
        assertEquals(1, waitEvent(2, 30000).getInt("ret"));
        assertNull(waitEvent(2, 500));
        // Only one request in total: the show reused the preload's load instead of starting its
        // own.
        assertEquals(1, adEvents("rw3", "request").size());
    }

    @Test
    public void failedLoadAnswersItsTextAndDropsTheEntry() throws Exception {
        init();
        // Load error code 204 answers with the msg2 text; the full-screen case below uses -1000
        // and gets the msg1 text.
        MaxAdServer.failNextLoad("rwf", 204);
        bridge.rewardAdShow("rwf", "shop", "{\"ext\":\"e\"}");
        JSONObject data = waitEvent(2, 30000);
        assertEquals(0, data.getInt("ret"));
        assertEquals(UIManager.getText("flow_os_load_ad_fail_msg2"), data.getString("msg"));
        assertEquals("e", data.getString("ext"));
        // The backend error record names the step that failed, here the request.
        assertEquals("request", adEvents("rwf", "err").get(0).getString("err_step"));

        // a failed preload answers nobody; the next show loads afresh and succeeds
        MaxAdServer.failNextLoad("rwf2", -1000);
        bridge.rewardAdPreload("rwf2");
        // No event within 500 ms: a failed preload has no caller to answer.
        assertNull(waitEvent(2, 500));
        bridge.rewardAdShow("rwf2", "shop", "");
        assertEquals(1, waitEvent(2, 30000).getInt("ret"));

        // a retry from inside the failure's answer loads afresh and is shown
        MaxAdServer.failNextLoad("rwf3", 204);
        final List<JSONObject> answers = new ArrayList<>();
        final Flow_HW_Platform platform = Flow_HW_Platform.getInstance();
        // The retry is made from inside the failure callback. Its ret 1 shows the failed entry was
        // already gone when the failure was answered, so the retry loaded afresh.
        platform.rewardAdShow(activity, "shop", "rwf3", new HashMap<>(), (code, json) -> {
            answers.add(json);
            platform.rewardAdShow(activity, "shop", "rwf3", new HashMap<>(), (again, retried) -> answers.add(retried));
        });
        SdkTestHelper.waitFor(() -> answers.size() == 2, 30000);
        assertEquals(0, answers.get(0).getInt("ret"));
        assertEquals(1, answers.get(1).getInt("ret"));

        // full-screen: a network error has its own text
        MaxAdServer.failNextLoad("fsf", -1000);
        bridge.fullVideoAdShow("fsf", "level", "");
        JSONObject full = waitEvent(3, 30000);
        assertEquals(0, full.getInt("ret"));
        assertEquals(UIManager.getText("flow_os_load_ad_fail_msg1"), full.getString("msg"));
    }

    @Test
    public void fullScreenPreloadAndShow() throws Exception {
        init();
        bridge.fullVideoAdPreload("fs1");
        pump(200);
        bridge.fullVideoAdShow("fs1", "level", "{\"ext\":\"e3\"}");
        JSONObject data = waitEvent(3, 30000);
        assertEquals(1, data.getInt("ret"));
        assertEquals("e3", data.getString("ext"));
        // Unlike the reward's, the full-screen rst2 decodes to exactly 3, an ampersand and the ext
        // value.
        assertEquals("3&e3", new BnFmdsz().textDecode(activity, data.getString("rst2")));
        assertEquals("level", adEvents("fs1", "play").get(0).getString("pname"));

        // A unit that was never preloaded is loaded by the show itself.
        bridge.fullVideoAdShow("fs2", "level", "");
        assertEquals(1, waitEvent(3, 30000).getInt("ret"));
    }

    @Test
    public void nativePreloadShowAndClose() throws Exception {
        init();
        bridge.nativeAdPreload("mr1", 300, 250);
        pump(200);
        assertTrue("a preload shows nothing", adViews().isEmpty());
        final List<JSONObject> answers = new ArrayList<>();
        Flow_HW_Platform.getInstance().nativeAdShow(activity, "home", "mr1", 300, 250, 10, 20, (code, json) -> answers.add(json));
        pump(200);
        assertEquals(1, answers.get(0).getInt("ret"));
        assertEquals(1, adViews().size());
        // The show's size and position become the view's size and margins: 300 by 250 at left 10,
        // top 20.
        assertPlace(adViews().get(0), 300, 250, 10, 20);
        assertNotNull(adViews().get(0).getParent());

        bridge.nativeAdClose("mr1", "home");
        pump(100);
        // Closing removes the view from the root rather than hiding it, since the scan finds no
        // MaxAdView left.
        assertTrue(adViews().isEmpty());

        // shown again after a close: loads anew through the bridge
        bridge.nativeAdShow("mr1", "home", 200, 100, 5, 6);
        pump(300);
        // The bridge show takes no callback, so the new size and place are the only sign that it
        // ran.
        assertPlace(adViews().get(0), 200, 100, 5, 6);

        // a show while the preload still loads is shown once it has loaded, at the show's place
        bridge.nativeAdPreload("mr2", 300, 250);
        Flow_HW_Platform.getInstance().nativeAdShow(activity, "home", "mr2", 300, 250, 7, 8, (code, json) -> answers.add(json));
        pump(300);
        // Index 1 is used because answers already holds mr1's answer, and the mr1 view shown
        // through the bridge still comes first among the root's children.
        assertEquals(1, answers.get(1).getInt("ret"));
        assertPlace(adViews().get(1), 300, 250, 7, 8);

        // closed while its load still runs: never appears; a later show appears and closes
        bridge.nativeAdShow("mr3", "home", 300, 250, 0, 0);
        bridge.nativeAdClose("mr3", "home");
        pump(300);
        // Still two views, mr1 and mr2: the closed mr3 load adds nothing when it finishes.
        assertEquals(2, adViews().size());
        bridge.nativeAdShow("mr3", "home", 300, 250, 0, 0);
        pump(300);
        // A new show of mr3 after the cancelled load adds a third view, and closing it brings the
        // count back to two.
        assertEquals(3, adViews().size());
        bridge.nativeAdClose("mr3", "home");
        pump(100);
        assertEquals(2, adViews().size());
    }

    @Test
    public void pageBannersTwoThenOne() throws Exception {
        init();
        // Each entry names a unit, page, index, size and position; the two views appear in list
        // order with their own margins.
        bridge.pageBannerAdShow("[{\"uniondId\":\"bn1\",\"pname\":\"home\",\"index\":0,\"width\":320,\"height\":50,\"x\":0,\"y\":0},"
                + "{\"uniondId\":\"bn2\",\"pname\":\"home\",\"index\":1,\"width\":320,\"height\":50,\"x\":0,\"y\":600}]");
        pump(300);
        List<MaxAdView> views = adViews();
        assertEquals(2, views.size());
        assertPlace(views.get(0), 320, 50, 0, 0);
        assertPlace(views.get(1), 320, 50, 0, 600);
        MaxAdView kept = views.get(1);

        // The list replaces the previous one entirely: bn1 is missing from it and is removed,
        // while bn2 keeps the same view instance.
        bridge.pageBannerAdShow("[{\"uniondId\":\"bn2\",\"pname\":\"home\",\"index\":1,\"width\":320,\"height\":50,\"x\":0,\"y\":600}]");
        pump(300);
        views = adViews();
        assertEquals(1, views.size());
        assertTrue("the banner still named stays as it was", views.get(0) == kept);
        // Banner records carry ad_type "4".
        assertEquals("4", adEvents("bn2", "view").get(0).getString("ad_type"));

        // An empty list removes every banner.
        bridge.pageBannerAdShow("[]");
        pump(100);
        assertTrue(adViews().isEmpty());
    }
}
