package com.valrorel.sdk.overseassdk;

import static com.valrorel.sdk.overseassdk.SdkTestHelper.waitEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowSdkUnityActivity;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.fragment.CustomLogin;
import com.valrorel.sdk.overseassdk.ui.fragment.FlowNoticeFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.LoginExceptionSupportFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Locale;

import sdkbackend.BackendStore;
import sdkbackend.SdkBackendServer;

/**
 * Login, logout and linking through the Unity bridge, as the game drives them. Sign-in screens
 * answer through the activity's onActivityResult. Each test starts as a new process would (the
 * SDK's singletons reset, nobody signed in); the Firebase and backend users stay, as they would.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final FlowU3dBridge bridge = FlowU3dBridge.getInstance();
    private final BackendStore store = SdkBackendServer.store();
    private SdkBackendServer server;
    private FlowSdkUnityActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestHelper.startBackend();
        SdkTestHelper.resetSdk();
        GoogleSignIn.setSignInAccount("108000000000000000001", "player1@gmail.com", "Player One");
        store.notice = "";
        store.forceNotice = 0;
        store.blockedUsers.clear();
        activity = SdkTestHelper.launch();
        bridge.init("LoginObj", "1.0", "{\"hide_sdk_privacy\":true}");
        assertEquals(1, waitEvent(0, 30000).getInt("ret"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("flow.channel.APP_PARAM_1");
    }

    /** APP_PARAM_1 empty: guest; uid "f:" + Firebase uid, name marker; then login() reuses the session. */
    @Test
    public void guestLoginThenSavedSession() throws Exception {
        channel("");
        bridge.login();
        JSONObject data = loginEvent();
        assertEquals(1, data.getInt("ret"));
        String uid = data.getString("uid");
        assertEquals("f:" + user().getUid(), uid);
        assertEquals("", data.getString("displayName"));
        assertTrue(data.getString("sid").startsWith("x:"));
        // first login writes "FLOW!APP@#guest,", the backend's reply adds country and region
        assertEquals("FLOW!APP@#guest|" + Locale.getDefault().getCountry() + "|us,", user().getDisplayName());
        assertEquals("us", IntenetUtil.getApiRegion());

        // a saved Firebase user and login uid: token login, no sign-in screen even with x^gp
        channel("x^gp");
        bridge.login();
        assertEquals(uid, loginEvent().getString("uid"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** logout signs out (event 9); the guest uid is kept, so the next guest login (x^guest) is the same account. */
    @Test
    public void logoutKeepsGuestUid() throws Exception {
        String guestUid = signIn("4");
        logout();
        assertNull(user());
        channel("x^guest");
        bridge.login();
        JSONObject data = loginEvent();
        assertEquals(1, data.getInt("ret"));
        assertEquals(guestUid, data.getString("uid"));
        assertEquals(guestUid, "f:" + user().getUid());

        // a name that its update left without the comma still signs out
        user().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Player One").build());
        SdkTestHelper.pump(100);
        logout();
        assertNull(user());
    }

    /** customLoginToken reuses the signed-in user; with none it answers 0, as does customLogin(7) without a session token. */
    @Test
    public void tokenLoginNeedsSignedInUser() throws Exception {
        String guestUid = signIn("4");
        bridge.customLoginToken();
        assertEquals(guestUid, loginEvent().getString("uid"));
        logout();
        bridge.customLoginToken();
        assertEquals(0, loginEvent().getInt("ret"));
        assertFalse(FlowHwSdkManager.getInstance().isLoginSuccess());
        bridge.customLogin("7");
        assertEquals(0, loginEvent().getInt("ret"));
        assertFalse(FlowHwSdkManager.getInstance().isLoginSuccess());
    }

    /** x^gp: Google sign-in; a login meanwhile is refused; closing the sign-in screen (customLogin 2) gives 0. */
    @Test
    public void googleLoginWhileSecondLoginRefused() throws Exception {
        channel("x^gp");
        bridge.login();
        IntentForResult signIn = nextSignIn();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        bridge.login();
        JSONObject refused = waitEvent(1, 30000);
        assertEquals(0, refused.getInt("ret"));
        assertEquals(UIManager.getText("flow_os_do_not_login_again"), refused.getString("msg"));

        answer(signIn, Activity.RESULT_OK);
        JSONObject data = loginEvent();
        assertEquals(1, data.getInt("ret"));
        assertEquals("Player One", data.getString("displayName"));
        assertTrue(user().getDisplayName(), user().getDisplayName().matches("FLOW!APP@#gp\\|\\w*\\|us,Player One"));

        bridge.customLogin("2");
        answer(nextSignIn(), Activity.RESULT_CANCELED);
        assertEquals(0, loginEvent().getInt("ret"));
    }

    /** customLogin(3): Facebook login, a Firebase user of its own. */
    @Test
    public void facebookLogin() throws Exception {
        String gpUid = signIn("2");
        bridge.customLogin("3");
        IntentForResult signIn = nextSignIn();
        assertEquals(com.facebook.login.LoginManager.ACTION_LOGIN, signIn.intent.getAction());
        answer(signIn, Activity.RESULT_OK);
        JSONObject data = loginEvent();
        assertEquals(1, data.getInt("ret"));
        assertEquals("Fb Player", data.getString("displayname"));
        assertEquals("f:" + user().getUid(), data.getString("uid"));
        assertNotEquals(gpUid, data.getString("uid"));
    }

    /** customLogin(4) brings back the kept guest; customLogin(7) trades the saved session token for the same user. */
    @Test
    public void customGuestAndBackendToken() throws Exception {
        String guestUid = signIn("4");
        logout();
        bridge.customLogin("4");
        assertEquals(guestUid, loginEvent().getString("uid"));
        bridge.customLogin("7");
        JSONObject data = loginEvent();
        assertEquals(1, data.getInt("ret"));
        assertEquals(guestUid, data.getString("uid"));
    }

    /** Several types in APP_PARAM_1: login() shows the dialog, a button per type in use. */
    @Test
    public void loginDialog() throws Exception {
        String fbUid = signIn("3");
        logout();
        channel("x^gp,fb");
        bridge.login();
        Fragment dialog = fragment(CustomLogin.class);
        assertEquals(View.VISIBLE, view(dialog, "flow_login_gp").getVisibility());
        assertEquals(View.GONE, view(dialog, "flow_login_guest").getVisibility());
        view(dialog, "flow_login_fb").performClick();
        answer(nextSignIn(), Activity.RESULT_OK);
        assertEquals(fbUid, loginEvent().getString("uid"));
        assertNull(find(CustomLogin.class));
    }

    /** customLogin of another type shows the same dialog. */
    @Test
    public void customLoginOtherTypeShowsDialog() throws Exception {
        String guestUid = signIn("4");
        logout();
        channel("x^gp,guest");
        bridge.customLogin("9");
        Fragment dialog = fragment(CustomLogin.class);
        assertEquals(View.GONE, view(dialog, "flow_login_fb").getVisibility());
        view(dialog, "flow_login_guest").performClick();
        assertEquals(guestUid, loginEvent().getString("uid"));
    }

    /** link: a new account links (1); one of another player fails (0), or with change switches to that player (2). */
    @Test
    public void link() throws Exception {
        String fbUid = signIn("3");
        String gpUid = signIn("2");
        signIn("4");
        channel("x^gp,fb");
        assertEquals("[]", bridge.getLinkedList());
        assertEquals("[\"gp\",\"fb\"]", Flow_HW_Platform.getInstance().getLinkList());

        bridge.link("fb", false);
        answer(nextSignIn(), Activity.RESULT_OK);
        JSONObject data = waitEvent(8, 30000);
        assertEquals(0, data.getInt("ret"));
        assertEquals(UIManager.getText("flow_login_account_in_use"), data.getString("msg"));
        bridge.link("fb", true);
        answer(nextSignIn(), Activity.RESULT_OK);
        data = waitEvent(8, 30000);
        assertEquals(2, data.getInt("ret"));
        assertEquals(fbUid, data.getString("uid"));
        assertEquals(fbUid, "f:" + user().getUid());
        userInfoDone(data);

        GoogleSignIn.setSignInAccount("108000000000000000002", "player2@gmail.com", "Player Two");
        bridge.link("gp", false);
        answer(nextSignIn(), Activity.RESULT_OK);
        assertEquals(1, waitEvent(8, 30000).getInt("ret"));
        assertEquals("[\"fb\",\"gp\"]", bridge.getLinkedList());
        assertEquals("[]", Flow_HW_Platform.getInstance().getLinkList());

        GoogleSignIn.setSignInAccount("108000000000000000001", "player1@gmail.com", "Player One");
        bridge.link("gp", true);
        answer(nextSignIn(), Activity.RESULT_OK);
        data = waitEvent(8, 30000);
        assertEquals(2, data.getInt("ret"));
        assertEquals(gpUid, data.getString("uid"));
        userInfoDone(data);
    }

    /** The backend's notice is shown (forced: no close); its data check failing shows LoginExceptionSupportFragment, whose exit closes the game. */
    @Test
    public void noticeAndDataCheck() throws Exception {
        String uid = signIn("4");
        store.notice = "Servers restart at 2:00";
        store.forceNotice = 1;
        store.blockedUsers.add(uid);
        bridge.customLoginToken();
        assertEquals(1, loginEvent().getInt("ret"));
        Fragment notice = fragment(FlowNoticeFragment.class);
        assertEquals("Servers restart at 2:00", ((TextView) view(notice, "flow_notice_content")).getText().toString());
        assertEquals(View.GONE, view(notice, "flow_notice_close").getVisibility());
        Fragment exit = fragment(LoginExceptionSupportFragment.class);
        assertNotNull(exit);
        view(exit, "flow_login_exception_exit").performClick();
        assertTrue(activity.isFinishing());
    }

    /** use_region: only the backend's reply reaches the game (server token, country, region), once. */
    @Test
    public void useRegion() throws Exception {
        String gpUid = signIn("2");
        bridge.init("LoginObj", "1.0", "{\"hide_sdk_privacy\":true,\"use_region\":true}");
        bridge.customLoginToken();
        JSONObject data = waitEvent(1, 30000);
        assertEquals(1, data.getInt("ret"));
        assertEquals(gpUid, data.getString("uid"));
        assertEquals("us", data.getString("api_region"));
        assertEquals("Player One", data.getString("displayName"));
        assertNull(waitEvent(1, 1000));
    }

    private static void channel(String appParam) {
        System.setProperty("flow.channel.APP_PARAM_1", appParam);
    }

    private static FirebaseUser user() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** customLogin(type), the sign-in screen (Google, Facebook) accepted: the new login's uid. */
    private String signIn(String type) throws Exception {
        bridge.customLogin(type);
        if ("2".equals(type) || "3".equals(type)) {
            answer(nextSignIn(), Activity.RESULT_OK);
        }
        JSONObject data = loginEvent();
        assertEquals(1, data.getInt("ret"));
        return data.getString("uid");
    }

    /** Event 1; after a login, also the backend's user info that follows it. */
    private JSONObject loginEvent() throws Exception {
        JSONObject data = waitEvent(1, 30000);
        assertNotNull("event 1", data);
        if (data.getInt("ret") == 1) {
            userInfoDone(data);
        }
        return data;
    }

    /** Waits until the backend's user info replaced the sign-in's sid as the stored login token. */
    private void userInfoDone(JSONObject data) throws Exception {
        String sid = data.optString("sid", data.optString("token"));
        SdkTestHelper.waitFor(() -> !sid.equals(SpUtil.getInstance().getSpData(activity, "login_token", "login_token")), 30000);
    }

    private void logout() throws Exception {
        bridge.logout();
        assertEquals(1, waitEvent(9, 30000).getInt("ret"));
    }

    private IntentForResult nextSignIn() throws Exception {
        IntentForResult[] started = new IntentForResult[1];
        SdkTestHelper.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 30000);
        assertNotNull("sign-in screen started", started[0]);
        return started[0];
    }

    /** The sign-in screen's answer: OK with the account it offered, or closed. */
    private void answer(IntentForResult started, int resultCode) {
        shadowOf(activity).receiveResult(started.intent, resultCode, resultCode == Activity.RESULT_OK ? started.intent : null);
    }

    /** The dialog of this type, once it shows (null if it does not). */
    private Fragment fragment(Class<?> type) throws Exception {
        SdkTestHelper.waitFor(() -> find(type) != null, 30000);
        return find(type);
    }

    private Fragment find(Class<?> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private View view(Fragment fragment, String idName) {
        return fragment.getView().findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }
}
