/*
 * Signs a user in with Facebook through the Facebook SDK LoginManager, trades the access token for
 * a Firebase user, and turns that user into a JSON login result for the host app; it also offers a
 * link-only login and link sharing. init must run first: it registers the one login callback, and
 * the shared fbLinkMode flag picks its branch. fbLink sets the flag, so the raw token goes back to
 * the caller; fbLogin leaves it false, so the flow continues into firebaseAuthWithFb and then the
 * private facebookLogin. The host must pass activity results to onActivityResult or
 * onShareActivityResult, or the registered CallbackManagers never fire. All state lives on one
 * static instance, so a later call replaces the callback, activity and traces set by an earlier
 * one.
 */
package com.valrorel.sdk.overseassdk.login.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.api.FlowFirebaseAuthCallback;
import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkFbLoginCallback;
import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.ibingniao.bnnative.BnFmdsz;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FlowFacebookModel {
    /**
     * Created eagerly when the class loads; every caller of getInstance shares this object and its
     * mutable fields.
     */
    private static FlowFacebookModel instance = new FlowFacebookModel();
    /**
     * Created and started in firebaseAuthWithFb; stopped in the failure callback there or at the
     * top of the private facebookLogin.
     */
    private Trace firebaseAuthTrace;
    /**
     * Created and started only in fbLogin; stopped by whichever of the three login callbacks fires
     * while fbLinkMode is false.
     */
    private Trace loginTrace;
    private static final String TAG = "[FlowFacebookModel]";
    /**
     * Created in init and fed by onActivityResult; calling init again swaps in a new manager.
     */
    private CallbackManager loginCallbackManager;
    /**
     * Created lazily on the first shareLink and reused by later shares; onShareActivityResult
     * forwards results to it.
     */
    private CallbackManager shareCallbackManager;
    /**
     * Set by init and replaced by fbLink; fbLogin does not change it, and the private
     * facebookLogin uses it for the app ID, encoding and saved values.
     */
    private Activity activity;
    private FlowLoginCallback loginCallback = null;
    private FlowSdkFbLoginCallback fbLoginCallback = null;
    /**
     * Set true by fbLink; each login callback clears it before returning, so one link attempt
     * diverts exactly one login result.
     */
    private boolean fbLinkMode = false;
    /**
     * Set true by shareLink and cleared by fbLink and fbLogin; isShare reports the current value.
     */
    private boolean shareMode = false;

    public boolean isShare() {
        return shareMode;
    }

    public static FlowFacebookModel getInstance() {
        return instance;
    }

    /**
     * Stores the activity, creates a fresh login CallbackManager and registers a callback with the
     * process-wide LoginManager. Any Throwable during registration is printed and swallowed, which
     * leaves the manager created but possibly without a callback.
     */
    public void init(final Activity act) {
        activity = act;
        loginCallbackManager = CallbackManager.Factory.create();
        try {
            LoginManager.getInstance().registerCallback(loginCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(final LoginResult loginResult) {
                            // The current profile is read only to log whether one exists; it has
                            // no effect on the result.
                            Profile profile = Profile.getCurrentProfile();
                            if (profile != null) {
                                LogUtil.d(TAG + "Facebook , profile != null");
                            }
                            // In link mode the token goes straight to fbLoginCallback with code 1,
                            // and neither the trace nor Firebase auth is touched. The flag is
                            // cleared first so the next result takes the normal path.
                            if (fbLinkMode) {
                                fbLinkMode = false;
                                fbLoginCallback.onSuccess(1, loginResult.getAccessToken());
                                return;
                            }

                            // Counts the success on the trace started in fbLogin and stops it, then
                            // continues with Firebase sign-in using the Facebook token.
                            loginTrace.incrementMetric("flow_fb_login_success", 1L);
                            loginTrace.stop();
                            firebaseAuthWithFb(loginResult.getAccessToken());
                        }

                        @Override
                        public void onCancel() {
                            if (fbLinkMode) {
                                fbLinkMode = false;
                                fbLoginCallback.onFail(new Exception("cancel login"));
                                return;
                            }

                            // A cancel in normal mode records the cancel metric, stops the trace
                            // and reports code 0 with a fail payload built by
                            // MyCommon.failCallback.
                            loginTrace.incrementMetric("flow_fb_login_cancel", 1L);
                            loginTrace.stop();
                            if (loginCallback != null) {
                                loginCallback.onLoginFinished(0, MyCommon.failCallback("login cancel"));
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            if (fbLinkMode) {
                                fbLinkMode = false;
                                fbLoginCallback.onFail(e);
                                return;
                            }

                            // A Facebook error follows the same path as a cancel but passes the
                            // exception message into the fail payload.
                            loginTrace.incrementMetric("flow_fb_login_fail", 1L);
                            loginTrace.stop();
                            if (loginCallback != null) {
                                loginCallback.onLoginFinished(0, MyCommon.failCallback(e.getMessage()));
                            }
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an asynchronous Graph request for the path "/<userId>/friends" with the given token.
     * The response is only logged, and nothing is stored or returned to a caller.
     */
    public void getFbFriendList(final AccessToken accessToken) {
        LogUtil.d(TAG + "getFbFriendList start");
        String fbUserId = accessToken.getUserId();
        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "/" + fbUserId + "/friends",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response != null) {
                            JSONObject jsonObject = response.getJSONObject();
                            LogUtil.d(TAG + "getFbFriendList jsonObj:" + jsonObject);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Builds link content from shareUrl alone and shows a ShareDialog bound to the given activity.
     * Each call registers a new callback on a new dialog but reuses the shared manager, and every
     * share outcome is only logged.
     */
    public void shareLink(Activity activity, String shareUrl, String content) {
        shareMode = true;
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                .build();
        ShareDialog shareDialog = new ShareDialog(activity);
        if (shareCallbackManager == null) {
            shareCallbackManager = CallbackManager.Factory.create();
        }
        shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.d(TAG + "shareLink onSuccess");
            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG + "shareLink onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.d(TAG + "shareLink onError e:" + e.getMessage());
            }
        });
        // When canShow is false, no dialog appears and no callback fires, while shareMode stays
        // true.
        if (shareDialog.canShow(shareLinkContent, ShareDialog.Mode.AUTOMATIC)) {
            shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);
        }

    }

    /**
     * Starts a Facebook login whose result goes to callback instead of Firebase auth. The result
     * reaches the callback only if init has registered it and the host forwards the activity
     * result.
     */
    public void fbLink(Activity activity, FlowSdkFbLoginCallback callback) {
        try {
            shareMode = false;
            fbLinkMode = true;
            fbLoginCallback = callback;
            this.activity = activity;
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the callback and starts the login trace before opening the Facebook login UI, because
     * the registered callback stops that trace on every outcome. The activity passed here opens
     * the UI, but it is not stored.
     */
    public void fbLogin(Activity activity, FlowLoginCallback callback) {
        try {
            shareMode = false;
            loginCallback = callback;
            loginTrace = FirebasePerformance.getInstance().newTrace("flow_fbLogin_auth_trace");
            loginTrace.start();
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a Firebase auth trace, fires the friends query, which does not affect the login, and
     * hands the token to FlowFirebaseAuth. Success goes on to the private facebookLogin; failure
     * records the fail metric, stops the trace and reports code 0 to loginCallback.
     */
    public void firebaseAuthWithFb(AccessToken accessToken) {
        try {
            firebaseAuthTrace = FirebasePerformance.getInstance().newTrace("flow_firebase_auth_trace");
            firebaseAuthTrace.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        getFbFriendList(accessToken);
        LogUtil.d(TAG + "firebaseAuthWithFacebook Start");
        FlowFirebaseAuth.getInstance().firebaseAuthWithFb(activity, accessToken, new FlowFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser firebaseUser) {
                facebookLogin(firebaseUser);
            }

            @Override
            public void onFail(Exception e) {
                try {
                    firebaseAuthTrace.incrementMetric("flow_firebase_auth_fail", 1L);
                    firebaseAuthTrace.stop();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
                if (loginCallback != null) {
                    loginCallback.onLoginFinished(0, MyCommon.failCallback(e.getMessage()));
                    LogUtil.e(TAG + "firebaseAuthWithFb", e);
                }
            }
        });
    }

    /**
     * Passes the token string, with the code "3", to FlowFirebaseAuth.firebaseLink and relays
     * success or failure to callback unchanged; no field of this class is read or set.
     */
    public void linkFacebook(final Activity act, final AccessToken token, final FlowFirebaseAuthCallback callback) {
        FlowFirebaseAuth.getInstance().firebaseLink(act, "3", token.getToken(), new FlowFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser firebaseUser) {
                callback.onSuccess(firebaseUser);
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Builds a login result from an already signed-in Firebase user for the given callback, using
     * act rather than the stored activity. It differs from the private variant in three ways: the
     * result carries ret 2, and the encoded session goes under "token" rather than "sid". The
     * callback receives code 2 at once and is passed on to getUserInfo, so it can be called again
     * later.
     */
    public void facebookLogin(final Activity act, final FirebaseUser user, final FlowSdkCallback callback) {
        String name = user.getDisplayName();
        String email = user.getEmail();
        Uri photoUrl = user.getPhotoUrl();
        LogUtil.d(TAG + "Firebase displayName:" + name);
        LogUtil.d(TAG + "Firebase email:" + email);
        LogUtil.d(TAG + "Firebase photoUrl:" + photoUrl);
        LogUtil.d(TAG + "Firebase uid:" + user.getUid());
        try {
            JSONObject resJsonObj = new JSONObject();
            // thirdId ends up as the uid of the last provider whose id is not "firebase", or stays
            // empty if no such provider exists.
            List<? extends UserInfo> infoList = user.getProviderData();
            String thirdId = "";
            for (int i = 0; i < infoList.size(); i++) {
                UserInfo userInfo = infoList.get(i);
                LogUtil.d(TAG + "Provider DisplayName:" + userInfo.getDisplayName());
                LogUtil.d(TAG + "Provider Uid:" + userInfo.getUid());
                LogUtil.d(TAG + "Provider Email:" + userInfo.getEmail());
                LogUtil.d(TAG + "Provider PhotoUrl:" + userInfo.getPhotoUrl());
                LogUtil.d(TAG + "Provider EmailVerified:" + userInfo.isEmailVerified());
                LogUtil.d(TAG + "Provider ProviderId:" + userInfo.getProviderId());
                if (!userInfo.getProviderId().equals("firebase")) {
                    thirdId = userInfo.getUid();
                    LogUtil.d(TAG + " third_id:" + thirdId);
                }
            }
            String firebaseUid = user.getUid();
            // Example: uid "a/b" becomes "f:a%2Fb", while a uid that already starts with "f:" is
            // kept as it is.
            if (!firebaseUid.startsWith("f:")) {
                firebaseUid = "f:" + URLEncoder.encode(firebaseUid, "utf-8");
            }
            String currentTime = System.currentTimeMillis() + "";
            // The "uid&appId" string is passed with the current millisecond time to
            // BnFmdsz.textEncode, and the result gets an "x:" prefix.
            String sid = firebaseUid + "&" + MyCommon.getAppID(act);
            BnFmdsz bnFmdsz = new BnFmdsz();
            sid = bnFmdsz.textEncode(act, sid, currentTime);
            sid = "x:" + sid;
            resJsonObj.put("ret", 2);
            resJsonObj.put("msg", "success");
            resJsonObj.put("uid", firebaseUid);
            // This value is only provisional, because the photoUrl key is overwritten further down
            // with a string.
            resJsonObj.put("photoUrl", photoUrl);
            resJsonObj.put("token", sid);
            // The uid and encoded session are saved through SpUtil before any callback runs, so
            // they are saved even if a later step throws.
            SpUtil.getInstance().saveSp(act, "login_uid", "login_uid", firebaseUid);
            SpUtil.getInstance().saveSp(act, "login_token", "login_token", sid);

            FlowFirebaseAnalytics.getInstance().setUserId(firebaseUid);
            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().setUid(firebaseUid);
            final FirebaseUserMetadata metadata = user.getMetadata();
            // An empty or null display name is handed to updateDisplayName with the bare "FLOW!APP@#gp,"
            // prefix.
            if (TextUtils.isEmpty(name)) {
                com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().updateDisplayName(user, "FLOW!APP@#gp,");
            } else if (name != null) {
                // Names already carrying the marker are not passed to updateDisplayName again. The third
                // '|'-separated field of getDisplayFlowAppData sets the API region when it is
                // present.
                if (name.contains("FLOW!APP@#")) {
                    String[] displayFlowAppArr = com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance()
                            .getDisplayFlowAppData(name).split("\\|");
                    if (displayFlowAppArr.length > 2) {
                        IntenetUtil.setApiRegion(displayFlowAppArr[2]);
                    }
                    // Example: "FLOW!APP@#gp,Alice" splits into two parts and yields "Alice". A
                    // bare "FLOW!APP@#gp," splits into one part, because Java drops trailing empty
                    // strings, and yields "".
                    String[] nameList = name.split(",");
                    if (nameList.length >= 2) {
                        name = nameList[1];
                    } else {
                        name = "";
                    }
                } else {
                    // A plain name is passed to updateDisplayName with the marker prefix, and the
                    // unprefixed name is still what gets reported.
                    com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance()
                            .updateDisplayName(user, "FLOW!APP@#gp," + name);
                }
            }
            resJsonObj.put("displayname", name);

            String photo = "";
            // A null Uri, an empty string or the literal text "null" all become "", and the same
            // value goes to the analytics events below.
            if (photoUrl == null) {
                resJsonObj.put("photoUrl", "");
            } else {
                if (TextUtils.isEmpty(photoUrl.toString()) || photoUrl.toString().equals("null")) {
                    resJsonObj.put("photoUrl", "");
                } else {
                    photo = photoUrl.toString();
                    resJsonObj.put("photoUrl", photo);
                }
            }
            if (metadata != null) {
                long regTime = metadata.getCreationTimestamp();
                resJsonObj.put("regtime", regTime);
                // accounts created within the last three minutes also report a sign-up
                if (System.currentTimeMillis() - regTime < 180000L) {
                    LogUtil.d(TAG + "upload sign up start");
                    AnalyticsUtils.getInstance().signUpEvent("fb", thirdId, regTime + "", photo, name, DeviceInfo.getDeviceLanguage());
                }
                // The login event is sent on every login that has metadata; when metadata is null,
                // both events and regtime are left out.
                AnalyticsUtils.getInstance().loginEvent("fb", thirdId, name, photo, DeviceInfo.getDeviceLanguage(), regTime + "");
            }
            if (callback != null) {
                // country and api_region are added only when a callback exists, and api_region is
                // read after the display-name step may have changed it.
                resJsonObj.put("country", com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getCountry());
                resJsonObj.put("api_region", IntenetUtil.getApiRegion());
                callback.onFinished(2, resJsonObj);
                final String tempUid = firebaseUid;
                TimeUtil.unixTime();
                com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getTokenId(user, new FlowSdkCallback() {
                    @Override
                    public void onFinished(int result, JSONObject data) {
                        long unixTime = TimeUtil.unixTime();
                        // getUserInfo runs in both cases; a failed token fetch simply passes an
                        // empty id token.
                        if (result == 1) {
                            String idToken = data.optString("token");
                            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getUserInfo(act, unixTime, "3",
                                    FlowFirebaseAnalytics.getInstance().getProjectId(), idToken, tempUid, callback);
                        } else {
                            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getUserInfo(act, unixTime, "3",
                                    FlowFirebaseAnalytics.getInstance().getProjectId(), "", tempUid, callback);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any Throwable while building the result is printed and reported as code 0 with its
            // message.
            if (callback != null) {
                callback.onFinished(0, MyCommon.failCallback(e.getMessage()));
            }
        }
    }

    /**
     * Firebase success path for fbLogin, reached through firebaseAuthWithFb. It stops the auth
     * trace first, then builds the same result as the public variant, using the stored activity
     * and loginCallback. The result carries ret 1, and the encoded session goes under "sid".
     */
    private void facebookLogin(final FirebaseUser user) {
        try {
            firebaseAuthTrace.stop();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String name = user.getDisplayName();
        String email = user.getEmail();
        Uri photoUrl = user.getPhotoUrl();
        LogUtil.d(TAG + "Firebase displayName:" + name);
        LogUtil.d(TAG + "Firebase email:" + email);
        LogUtil.d(TAG + "Firebase photoUrl:" + photoUrl);
        LogUtil.d(TAG + "Firebase uid:" + user.getUid());
        try {
            JSONObject resJsonObj = new JSONObject();
            List<? extends UserInfo> infoList = user.getProviderData();
            String thirdId = "";
            for (int i = 0; i < infoList.size(); i++) {
                UserInfo userInfo = infoList.get(i);
                LogUtil.d(TAG + "Provider DisplayName:" + userInfo.getDisplayName());
                LogUtil.d(TAG + "Provider Uid:" + userInfo.getUid());
                LogUtil.d(TAG + "Provider Email:" + userInfo.getEmail());
                LogUtil.d(TAG + "Provider PhotoUrl:" + userInfo.getPhotoUrl());
                LogUtil.d(TAG + "Provider EmailVerified:" + userInfo.isEmailVerified());
                LogUtil.d(TAG + "Provider ProviderId:" + userInfo.getProviderId());
                // As above, thirdId ends as the uid of the last provider that is not "firebase".
                if (!userInfo.getProviderId().equals("firebase")) {
                    thirdId = userInfo.getUid();
                    LogUtil.d(TAG + " third_id:" + thirdId);
                }
            }
            String firebaseUid = user.getUid();
            // The same "f:" prefix and URL encoding rule as the public variant applies here.
            if (!firebaseUid.startsWith("f:")) {
                firebaseUid = "f:" + URLEncoder.encode(firebaseUid, "utf-8");
            }
            String currentTime = System.currentTimeMillis() + "";
            String sid = firebaseUid + "&" + MyCommon.getAppID(activity);
            BnFmdsz bnFmdsz = new BnFmdsz();
            sid = bnFmdsz.textEncode(activity, sid, currentTime);
            sid = "x:" + sid;
            resJsonObj.put("ret", 1);
            resJsonObj.put("msg", "success");
            resJsonObj.put("uid", firebaseUid);
            resJsonObj.put("photoUrl", photoUrl);
            resJsonObj.put("sid", sid);
            SpUtil.getInstance().saveSp(activity, "login_uid", "login_uid", firebaseUid);
            SpUtil.getInstance().saveSp(activity, "login_token", "login_token", sid);

            FlowFirebaseAnalytics.getInstance().setUserId(firebaseUid);
            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().setUid(firebaseUid);
            final FirebaseUserMetadata metadata = user.getMetadata();
            if (TextUtils.isEmpty(name)) {
                com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().updateDisplayName(user, "FLOW!APP@#gp,");
            } else if (name != null) {
                if (name.contains("FLOW!APP@#")) {
                    String[] displayFlowAppArr = com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance()
                            .getDisplayFlowAppData(name).split("\\|");
                    if (displayFlowAppArr.length > 2) {
                        IntenetUtil.setApiRegion(displayFlowAppArr[2]);
                    }
                    String[] nameList = name.split(",");
                    if (nameList.length >= 2) {
                        name = nameList[1];
                    } else {
                        name = "";
                    }
                } else {
                    com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance()
                            .updateDisplayName(user, "FLOW!APP@#gp," + name);
                }
            }

            resJsonObj.put("displayname", name);

            String photo = "";
            if (photoUrl == null) {
                resJsonObj.put("photoUrl", "");
            } else {
                if (TextUtils.isEmpty(photoUrl.toString()) || photoUrl.toString().equals("null")) {
                    resJsonObj.put("photoUrl", "");
                } else {
                    photo = photoUrl.toString();
                    resJsonObj.put("photoUrl", photo);
                }
            }
            if (metadata != null) {
                long regTime = metadata.getCreationTimestamp();
                resJsonObj.put("regtime", regTime);
                // accounts created within the last three minutes also report a sign-up
                if (System.currentTimeMillis() - regTime < 180000L) {
                    LogUtil.d(TAG + "upload sign up start");
                    AnalyticsUtils.getInstance().signUpEvent("fb", thirdId, regTime + "", photo, name, DeviceInfo.getDeviceLanguage());
                }
                AnalyticsUtils.getInstance().loginEvent("fb", thirdId, name, photo, DeviceInfo.getDeviceLanguage(), regTime + "");
            }
            // With no loginCallback, the values are still saved and the events still sent, but no
            // result is delivered and no user info is fetched.
            if (loginCallback != null) {
                try {
                    firebaseAuthTrace.incrementMetric("flow_firebase_auth_success", 1L);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // When the region mode reported by FlowHwSdkManager is on, no immediate result is
                // sent, and loginCallback hears only from getUserInfo.
                if (!FlowHwSdkManager.getInstance().isUseRegion()) {
                    loginCallback.onLoginFinished(1, resJsonObj);
                }
                final String tempUid = firebaseUid;
                TimeUtil.unixTime();
                com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getTokenId(user, new FlowSdkCallback() {
                    @Override
                    public void onFinished(int result, JSONObject data) {
                        long unixTime = TimeUtil.unixTime();
                        // An empty id token is passed when the token fetch fails, so getUserInfo
                        // always receives loginCallback.
                        if (result == 1) {
                            String idToken = data.optString("token");
                            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getUserInfo(activity, unixTime, "3",
                                    FlowFirebaseAnalytics.getInstance().getProjectId(), idToken, tempUid, loginCallback);
                        } else {
                            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getUserInfo(activity, unixTime, "3",
                                    FlowFirebaseAnalytics.getInstance().getProjectId(), "", tempUid, loginCallback);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Recording the fail metric is wrapped separately, so a problem with the trace cannot
            // stop the failure report below.
            try {
                firebaseAuthTrace.incrementMetric("flow_firebase_auth_fail", 1L);
            } catch (Throwable e1) {
                e.printStackTrace();
            }
            if (loginCallback != null) {
                loginCallback.onLoginFinished(0, MyCommon.failCallback(e.getMessage()));
            }
        }
    }

    /**
     * Logs out of the Facebook SDK session only; Firebase state and the values saved through
     * SpUtil are left unchanged here.
     */
    public void logout() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called from the host activity's result handling, or the callbacks registered in init
     * never fire. Before init it does nothing, and any Throwable is printed and swallowed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (loginCallbackManager != null) {
                LogUtil.d(TAG + "Login onActivityResult Start");
                loginCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until shareLink has created the manager; unlike the login variant, exceptions
     * here are not caught.
     */
    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareCallbackManager != null) {
            LogUtil.d(TAG + "Share onActivityResult Start");
            shareCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
