/*
 * Signs a user in and reports the outcome to a FlowLoginCallback. It first picks a route from a
 * numeric type code or from the channel configuration, then signs in through Firebase:
 * anonymously, with a server-issued custom token, or through the Google and Facebook models. Each
 * Firebase sign-in shown here ends in tokenLogin, which tags the Firebase display name with the
 * login type, saves uid and session token in shared preferences, and fires analytics. tokenLogin
 * then fetches an ID token and calls getUserInfo on the backend, which stores the server token,
 * country and API region. Whether the caller hears success from tokenLogin or from getUserInfo
 * depends on FlowHwSdkManager.isUseRegion(), and several methods read the activity that init
 * stores.
 */
package com.valrorel.sdk.overseassdk.login.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.api.FlowFirebaseAuthCallback;
import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.api.OkHttpInterface;
import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.login.model.FlowFacebookModel;
import com.valrorel.sdk.overseassdk.login.model.FlowFirebaseAuth;
import com.valrorel.sdk.overseassdk.login.model.GoogleLoginModel;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.fragment.CustomLogin;
import com.valrorel.sdk.overseassdk.ui.fragment.FlowNoticeFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.LoginExceptionSupportFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.QuitFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.ibingniao.bnnative.BnFmdsz;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginManager {

    /**
     * Eagerly created single instance; getInstance hands out this one object, so the activity,
     * retry counters and trace below are shared by every caller.
     */
    private static final LoginManager instance = new LoginManager();
    /**
     * Set once by init. tokenLogin, firebaseAnonymouslyLogin and getUserInfo read it for the app
     * ID and for preference writes instead of the activity they are passed, so init must run
     * before any login path.
     */
    private Activity activity;
    /**
     * Static, so every reference sees the same uid. tokenLogin sets it to the "f:"-prefixed
     * Firebase uid, and logout sets it to the stored uid when a guest signs out.
     */
    private static String uid = "";
    private final static String logTag = "[LoginManager]";



    public String getUid() {
        return uid;
    }

    /**
     * Writes the static field, so the new value is visible through any reference, not just this
     * instance.
     */
    public void setUid(String uid) {
        LoginManager.uid = uid;
    }

    public static LoginManager getInstance() {

        return instance;
    }

    public void init(Activity activity) {
        // Only the first call takes effect: the Google and Facebook models are bound to the first
        // activity and the auth state listener is added once; later calls with another activity
        // change nothing.
        if (this.activity == null) {
            this.activity = activity;
            GoogleLoginModel.getInstance().init(activity);
            FlowFacebookModel.getInstance().init(activity);
            //添加firebase auth 状态监听
            FlowFirebaseAuth.getInstance().addAuthStateListener();
        }
    }







    /**
     * 自动登录
     *
     * @param activity
     * @param flowLoginCallback
     */
    public void customLoginToken(Activity activity, FlowLoginCallback flowLoginCallback) {
        // Resumes only an existing Firebase session; with no current user it reports failure code
        // 0 and starts no sign-in.
        FirebaseUser user = FlowFirebaseAuth.getInstance().getFirebaseUser();
        if (user == null) {
            flowLoginCallback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
            return;
        }
        // Type "6" maps to "firebase" in getLoginEventToLoginType, so analytics and the backend
        // see this as a resumed session.
        tokenLogin(activity, "6", user, flowLoginCallback);
    }


    /**
     * 自动登录
     *
     * @param activity
     * @param loginType
     * @param flowLoginCallback
     */
    public void customLogin(Activity activity, String loginType, FlowLoginCallback flowLoginCallback) {
        // Type codes: "2" runs the Google model, "3" the Facebook model, "4" an anonymous guest
        // login, "7" a login with the stored server token; any other code opens the login dialog.
        // Unlike login, this never checks for an existing session first.
        switch (loginType) {
            case "2":
                GoogleLoginModel.getInstance().login(activity, true, flowLoginCallback);
                break;
            case "3":
                FlowFacebookModel.getInstance().fbLogin(activity, flowLoginCallback);
                break;
            case "4":
                firebaseAnonymouslyLogin(activity, "4", flowLoginCallback);
                break;
            case "7":
                // Passes the current Unix time as the request time; the server login type sent is
                // "ftoken".
                serviceTokenLogin(activity, TimeUtil.unixTime(), "ftoken", flowLoginCallback);
                break;
            default:
                showLogin(activity, flowLoginCallback);
                break;
        }
    }


    /**
     * 页面登录
     *
     * @param activity
     * @param flowLoginCallback
     */
    public void sdkLogin(Activity activity, FlowLoginCallback flowLoginCallback) {
        SpUtil.getInstance().getSpData(activity, "login_uid", "login_uid");
        FirebaseUser user = FlowFirebaseAuth.getInstance().getFirebaseUser();
        // When the channel setting RECORDING_SCREEN is "1", only a device whose ID equals the
        // whitelist ID held by FlowHwSdkManager may log in, and it does so as a guest with type
        // "5". This branch returns before any other route is tried.
        if(MyCommon.getChannelXml(activity,"RECORDING_SCREEN").equals("1")){
            try {
                String deviceId = DeviceInfoModel.getInstance().getDeviceID(activity);
                if(!deviceId.equals(FlowHwSdkManager.getInstance().getWhiteDeviceId())){
                    LogUtil.d(logTag+" login WhiteDeviceId not match WhiteDeviceId:"+FlowHwSdkManager.getInstance().getWhiteDeviceId()+",DeviceID:"+deviceId);
                    LogUtil.e("白名单设备id与设备id不匹配",new Throwable(" login WhiteDeviceId not match WhiteDeviceId:"+FlowHwSdkManager.getInstance().getWhiteDeviceId()+",DeviceID:"+deviceId));
                    flowLoginCallback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
                }else {
                    LogUtil.d(logTag+" firebaseAnonymouslyLogin start");
                    firebaseAnonymouslyLogin(activity,"5",flowLoginCallback);
                }
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
            return;
        }
        // A live Firebase session is resumed as-is; channel settings are consulted only when there
        // is none.
        if (user != null) {
            customLoginToken(activity, flowLoginCallback);
        } else {
            // APP_PARAM_1 is read as "<prefix>^<types>" with types a comma list. For example
            // "x^gp" runs the Google model, "x^guest" a guest login, and "x^gp,fb" opens the
            // dialog; an empty value or one without a caret falls back to a guest login.
            String channelLoginType = MyCommon.getChannelXml(activity, "APP_PARAM_1");
            if (TextUtils.isEmpty(channelLoginType)) {
                firebaseAnonymouslyLogin(activity, "4", flowLoginCallback);
            } else {
                // The limit of 2 keeps any later carets inside the second part: "a^b^c" gives
                // ["a", "b^c"], so the types string becomes "b^c" and the dialog is shown.
                String[] channelArr = channelLoginType.split("\\^", 2);
                if (channelArr.length != 2) {
                    firebaseAnonymouslyLogin(activity, "4", flowLoginCallback);
                    return;
                }

                String[] loginTypes = channelArr[1].split(",");
                // The Google model and the guest login are chosen only when exactly one type is
                // listed; any longer list, or a single other type, goes to the dialog.
                if (loginTypes.length == 1 && loginTypes[0].equals("gp")) {
                    GoogleLoginModel.getInstance().login(activity, true, flowLoginCallback);
                } else if (loginTypes.length == 1 && loginTypes[0].equals("guest")) {
                    firebaseAnonymouslyLogin(activity, "4", flowLoginCallback);
                } else {
                    showLogin(activity, flowLoginCallback);
                }
            }
        }
    }



    /**
     * 登录事件
     *
     * @param activity
     * @param loginType
     * @param flowLoginCallback
     */
    public void login(final Activity activity, String loginType, final FlowLoginCallback flowLoginCallback) {
        LogUtil.d(logTag + "login start loginType:" + loginType);
        // This local uid shadows the static field. Resuming needs both a Firebase user and a
        // non-empty stored login_uid; logout clears login_uid, so after a logout the explicit
        // loginType below decides the route.
        String uid = SpUtil.getInstance().getSpData(activity, "login_uid", "login_uid");
        final FirebaseUser user = FlowFirebaseAuth.getInstance().getFirebaseUser();
        // Same whitelist gate as in sdkLogin: on a recording-screen channel only the whitelisted
        // device may log in, always as a type "5" guest, and the method returns here.
        if(MyCommon.getChannelXml(activity,"RECORDING_SCREEN").equals("1")){
            try {
                String deviceId = DeviceInfoModel.getInstance().getDeviceID(activity);
                if(!deviceId.equals(FlowHwSdkManager.getInstance().getWhiteDeviceId())){
                    LogUtil.d(logTag+" login WhiteDeviceId not match WhiteDeviceId:"+FlowHwSdkManager.getInstance().getWhiteDeviceId()+",DeviceID:"+deviceId);
                    LogUtil.e("白名单设备id与设备id不匹配",new Throwable(" login WhiteDeviceId not match WhiteDeviceId:"+FlowHwSdkManager.getInstance().getWhiteDeviceId()+",DeviceID:"+deviceId));
                    flowLoginCallback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
                }else {
                    LogUtil.d(logTag+" firebaseAnonymouslyLogin start");
                    firebaseAnonymouslyLogin(activity,"5",flowLoginCallback);
                }
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
            return;
        }
        if (user != null && !TextUtils.isEmpty(uid)) {
            LogUtil.d(logTag + "已经登录过 有记录到 FirebaseUser 不为 null");
            try {
                // A synchronous throw from tokenLogin is turned into a failure callback with code
                // 0, so the caller still gets an answer.
                tokenLogin(activity, "6", user, flowLoginCallback);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.e("login", throwable);
                flowLoginCallback.onLoginFinished(0, MyCommon.failCallback("验证失败"));
            }

        } else {
            // Same type-code table as customLogin, used only when no session can be resumed.
            switch (loginType) {
                case "2":
                    GoogleLoginModel.getInstance().login(activity, true, flowLoginCallback);
                    break;
                case "3":
                    FlowFacebookModel.getInstance().fbLogin(activity, flowLoginCallback);
                    break;
                case "4":
                    firebaseAnonymouslyLogin(activity, "4", flowLoginCallback);
                    break;
                case "7":
                    serviceTokenLogin(activity, TimeUtil.unixTime(), "ftoken", flowLoginCallback);
                    break;
                default:
                    showLogin(activity, flowLoginCallback);
                    break;
            }
        }

    }

    /**
     * 显示登录
     *
     * @param activity
     * @param flowLoginCallback
     */
    private void showLogin(Activity activity, FlowLoginCallback flowLoginCallback) {
        // The dialog receives the callback and reports the login result itself. If creating or
        // showing it throws, the error is only logged and this method reports nothing.
        try {
            CustomLogin customLogin = new CustomLogin();
            customLogin.disableBackPress(false);
            customLogin.setCallBack(flowLoginCallback);
            customLogin.showAllowingStateLoss(activity.getFragmentManager(), "");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.e("LoginManager_login", throwable);
        }
    }


    /**
     * custom token 登录
     *
     * @param activity
     * @param token
     * @param flowLoginCallback
     */
    private void firebaseCustomLogin(final Activity activity, String token, final FlowLoginCallback flowLoginCallback) {
        LogUtil.d(logTag + "firebaseCustomLogin start");
        // Exchanges a server-issued custom token for a Firebase session, then continues into
        // tokenLogin with type "7", which is reported as "ftoken".
        FlowFirebaseAuth.getInstance().signInWithCustomToken(activity, token, new FlowFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser firebaseUser) {
                LogUtil.d(logTag + "firebaseCustomLogin success");

                tokenLogin(activity, "7", firebaseUser, flowLoginCallback);
            }

            @Override
            public void onFail(Exception e) {
                // A failed exchange is reported as code 0 with the localized sign-in-fail text.
                LogUtil.d(logTag + " firebaseTestLogin onFail:" + e.toString());
                LogUtil.e("firebaseCustomLogin Fail", e);
                flowLoginCallback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
            }
        });
    }


    /**
     * 游客登录
     *
     * @param activity
     * @param flowLoginCallback
     */
    public void firebaseAnonymouslyLogin(final Activity activity, final String loginType, final FlowLoginCallback flowLoginCallback) {
        // first_guest_uid is written by logout when a guest signs out. If it is set, the old guest
        // account is restored through server token login instead of creating a new anonymous
        // Firebase user.
        String uid = SpUtil.getInstance().getSpData(activity, "first_guest_uid", "first_guest_uid");
        if (TextUtils.isEmpty(uid)) {
            FlowFirebaseAuth.getInstance().firebaseSignInAnonymously(activity, new FlowFirebaseAuthCallback() {
                @Override
                public void onSuccess(FirebaseUser firebaseUser) {
                    // A new anonymous user goes through tokenLogin with the caller's type, so a
                    // "5" from the whitelist path is still reported as "guest".
                    tokenLogin(activity, loginType, firebaseUser, flowLoginCallback);
                }

                @Override
                public void onFail(Exception e) {
                    LogUtil.d(logTag + " firebaseAnonymouslyLogin onFail msg:" + e.toString());
                    flowLoginCallback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
                }
            });
        } else {
            BnFmdsz bnFmdsz = new BnFmdsz();
            // Builds the session token the same way tokenLogin does: "<uid>&<appId>" is encoded by
            // BnFmdsz.textEncode with the current milliseconds as the second argument and prefixed
            // "x:". Saving it as login_token is what lets serviceTokenLogin find a token on the
            // next line.
            String uidAndAppId = uid + "&" + MyCommon.getAppID(this.activity);
            long timeMill = System.currentTimeMillis();
            String sid = "x:" + bnFmdsz.textEncode(this.activity, uidAndAppId, "" + timeMill);
            SpUtil.getInstance().saveSp(activity, "login_token", "login_token", sid);
            // The login type sent is always "ftoken" here, not the loginType argument.
            serviceTokenLogin(activity, TimeUtil.unixTime(), "ftoken", flowLoginCallback);
        }

    }


    /**
     * token login
     *
     * @param activity
     * @param loginType
     * @param user
     * @param flowLoginCallback
     */
    public void tokenLogin(final Activity activity, final String loginType, final FirebaseUser user, final FlowLoginCallback flowLoginCallback) {
        LogUtil.d(logTag + "tokenLogin flowFirebaseTrace start");
        try {
            // The trace is held in a field, so an overlapping tokenLogin replaces it. Failures to
            // create or start it are only logged and do not stop the login.
            trace = FirebasePerformance.getInstance().newTrace("flow_firebase_auth_trace");
            trace.start();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.d(logTag + "tokenLogin flowFirebaseTrace err :" + throwable.getMessage());
        }


        LogUtil.d(logTag + "tokenLogin start");
        // Expects a non-null user; a null user throws here, before the try block below, and no
        // callback is made.
        String displayName = user.getDisplayName();
        String email = user.getEmail();
        Uri photoUrl = user.getPhotoUrl();
        LogUtil.d(logTag + "Firebase displayName:" + displayName);
        LogUtil.d(logTag + "Firebase email:" + email);
        LogUtil.d(logTag + "Firebase photoUrl:" + photoUrl);
        LogUtil.d(logTag + "Firebase uid:" + user.getUid());
        LogUtil.d(logTag + "Firebase ProviderId:" + user.getProviderId());
        List<? extends UserInfo> providerList = user.getProviderData();
        String thirdId = "";
        // thirdId ends up as the uid of the last provider entry whose provider ID is not
        // "firebase", or stays empty if there is no such entry.
        for (int i = 0; i < providerList.size(); i++) {
            UserInfo info = providerList.get(i);
            LogUtil.d(logTag + "Provider DisplayName:" + info.getDisplayName());
            LogUtil.d(logTag + "Provider Uid:" + info.getUid());
            LogUtil.d(logTag + "Provider Email:" + info.getEmail());
            LogUtil.d(logTag + "Provider PhotoUrl:" + info.getPhotoUrl());
            LogUtil.d(logTag + "Provider EmailVerified:" + info.isEmailVerified());
            LogUtil.d(logTag + "Provider ProviderId:" + info.getProviderId());
            if (!info.getProviderId().equals("firebase")) {
                LogUtil.d(logTag + " third_id:" + info.getUid());
                thirdId = info.getUid();
            }

        }
        try {
            // Firebase uids are URL-encoded and prefixed "f:", for example "ab c" becomes
            // "f:ab+c". A uid that already starts with "f:" is kept unchanged.
            String uid = user.getUid();
            if(!uid.startsWith("f:")){
                uid = "f:" + URLEncoder.encode(uid, "utf-8");
            }
            // Same sid recipe as the guest restore path; it is returned to the caller as "sid" and
            // saved as login_token until getUserInfo replaces it with the server token.
            BnFmdsz bnFmdsz = new BnFmdsz();
            String uidAndAppId = uid + "&" + MyCommon.getAppID(this.activity);
            long timeMill = System.currentTimeMillis();
            String sid = "x:" + bnFmdsz.textEncode(this.activity, uidAndAppId, "" + timeMill);
            final JSONObject data = new JSONObject();
            data.put("ret", 1);
            data.put("msg", "success");
            data.put("uid", uid);
            // Type name used both for the display-name tag and for analytics, for example "2"
            // gives "gp".
            String eventVal = getLoginEventToLoginType(loginType);
            boolean isFirstLogin = false;
            // display name stored in firebase: "FLOW!APP@#<type>[|country|region],<name>"
            String flowDisplayName;
            // An empty display name marks a first login: type "4" gives the name
            // "FLOW!APP@#guest," and the result carries an empty displayName.
            if (TextUtils.isEmpty(displayName)) {
                flowDisplayName = "FLOW!APP@#" + eventVal + ",";
                updateDisplayName(user, flowDisplayName);
                data.put("displayName", "");
                displayName = "";
                isFirstLogin = true;
            } else {
                // An untagged name is prefixed with the tag: "Ann" with type "2" becomes
                // "FLOW!APP@#gp,Ann", while the result keeps "Ann".
                if (!displayName.contains("FLOW!APP@#")) {
                    flowDisplayName = "FLOW!APP@#" + eventVal + "," + displayName;
                    updateDisplayName(user, flowDisplayName);
                } else {
                    // An already tagged name is parsed. "FLOW!APP@#gp|US|eu,Ann" gives "gp|US|eu",
                    // whose third part "eu" becomes the API region. The name returned is the
                    // second comma field, "Ann"; any text after a further comma is not included.
                    String displayFlowAppData = getDisplayFlowAppData(displayName);
                    String[] displayFlowAppArr = displayFlowAppData.split("\\|");
                    if (displayFlowAppArr.length > 2) {
                        IntenetUtil.setApiRegion(displayFlowAppArr[2]);
                    }
                    flowDisplayName = displayName;
                    if (displayName.split(",").length >= 2) {
                        displayName = displayName.split(",")[1];
                    } else {
                        displayName = "";
                    }
                }
                data.put("displayName", displayName);
            }
            String photoUrlStr;
            // The photo URL is passed on only when its string form is non-empty and not the
            // literal "null"; otherwise an empty string is sent.
            if (photoUrl != null) {
                if (!TextUtils.isEmpty(photoUrl.toString()) && !photoUrl.toString().equals("null")) {
                    photoUrlStr = photoUrl.toString();
                    data.put("photoUrl", photoUrlStr);
                } else {
                    data.put("photoUrl", "");
                    photoUrlStr = "";
                }
            } else {
                data.put("photoUrl", "");
                photoUrlStr = "";
            }
            // uid and sid are saved and the analytics user ID is set before any event or callback,
            // so handlers that read preferences already see this login.
            SpUtil.getInstance().saveSp(this.activity, "login_uid", "login_uid", uid);
            SpUtil.getInstance().saveSp(this.activity, "login_token", "login_token", sid);
            FlowFirebaseAnalytics.getInstance().setUserId(uid);
            getInstance().setUid(uid);
            FirebaseUserMetadata metadata = user.getMetadata();
            if (metadata != null) {
                long creationTimestamp = metadata.getCreationTimestamp();
                data.put("regtime", creationTimestamp);
                long timeInterval = System.currentTimeMillis() - creationTimestamp;
                // An account created less than 86400000 ms (24 hours) ago also sends a sign-up
                // event; the login event below is sent whenever metadata is present.
                if (timeInterval < 86400000L) {
                    //upload sign up event
                    LogUtil.d(logTag + "upload sign up start");
                    // Takes the type from the tag, for example "FLOW!APP@#gp|US|eu,Ann" gives
                    // "gp|US|eu", then "gp".
                    String loginTypeVal = flowDisplayName.split(",")[0].split("@#")[1];
                    if (loginTypeVal.contains("|")) {
                        loginTypeVal = loginTypeVal.split("\\|")[0];
                    }
                    // A first login (the name was empty before) uses AnalyticsUtils.signUpEvent;
                    // an account that was only recently created uses FlowAnalytics.signUp.
                    if(isFirstLogin){
                        AnalyticsUtils.getInstance().signUpEvent(loginTypeVal, thirdId, "" + creationTimestamp, "" + photoUrlStr, displayName, DeviceInfo.getDeviceLanguage());
                    }else {
                        FlowAnalytics.getInstance().signUp(loginTypeVal, thirdId, "" + creationTimestamp, "" + photoUrlStr, displayName, DeviceInfo.getDeviceLanguage());
                    }
                }
                AnalyticsUtils.getInstance().loginEvent(getLoginEventToLoginType(loginType), thirdId, displayName, "" + photoUrlStr, DeviceInfo.getDeviceLanguage(), "" + creationTimestamp);
            }
            // With a null callback, neither the result nor the backend user-info request is sent.
            if (flowLoginCallback != null) {
                try {
                    if (trace != null) {
                        trace.incrementMetric("flow_firebase_auth_success", 1L);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                data.put("sid", sid);
                // Outside region mode, success is reported now with the local data, and
                // getUserInfo stays silent. In region mode, the caller waits for getUserInfo's
                // result.
                if(!FlowHwSdkManager.getInstance().isUseRegion()){
                    flowLoginCallback.onLoginFinished(1, data);
                }
                final String firebaseUid = uid;
                // Runs asynchronously. If the ID token cannot be fetched, getUserInfo is still
                // called, with an empty token.
                getTokenId(user, new FlowSdkCallback() {
                    @Override
                    public void onFinished(int statusCode, JSONObject jsonObject) {
                        long unixTime = TimeUtil.unixTime();
                        if (statusCode == 1) {
                            String token = jsonObject.optString("token");
                            getUserInfo(activity, unixTime, loginType, FlowFirebaseAnalytics.getInstance().getProjectId(), token, firebaseUid, flowLoginCallback);
                        } else {
                            getUserInfo(activity, unixTime, loginType, FlowFirebaseAnalytics.getInstance().getProjectId(), "", firebaseUid, flowLoginCallback);
                        }

                    }
                });
            }
        } catch (Throwable throwable) {
            // Any failure above reports code 0 with the exception message and counts a fail
            // metric.
            throwable.printStackTrace();
            try {
                if (trace != null) {
                    trace.incrementMetric("flow_firebase_auth_fail", 1L);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            flowLoginCallback.onLoginFinished(0, MyCommon.failCallback(throwable.getMessage()));
        }

        // Stops the trace once the synchronous part is done; the token fetch and backend request
        // finish after this.
        try {
            if (trace != null) {
                trace.stop();
            }
        } catch (Throwable throwable) {

        }
    }


    public void getUserInfo(final Activity activity, final long time, final String loginType, final String projectId,
                            final String fireBaseToken, final String uid, final FlowLoginCallback flowLoginCallback) {
        // Sends the Firebase ID token, the type name, the project ID and the request time; the
        // time comes back inside the encoded "data" field and is checked below.
        SdkApi.getInstance().getUserInfo(activity, fireBaseToken, getLoginEventToLoginType(loginType), projectId, time, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object result) {
                // String.valueOf turns a null result into "null", which is not empty, so it fails
                // JSON parsing and ends in the catch block.
                String data = String.valueOf(result);
                if (TextUtils.isEmpty(data)) {
                    LogUtil.e("getUserInfo", new Throwable("data is Empty"));
                    // Every report from this method is guarded by isUseRegion, because outside
                    // region mode tokenLogin has already reported success.
                    if(FlowHwSdkManager.getInstance().isUseRegion()){
                        flowLoginCallback.onLoginFinished(0, MyCommon.failCallback("login fail"));
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject newObject = new JSONObject();
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // ret 0 or a missing "content" object is a failure carrying the server
                    // message.
                    if (ret == 0) {
                        if(FlowHwSdkManager.getInstance().isUseRegion()){
                            flowLoginCallback.onLoginFinished(0, MyCommon.failCallback(msg));
                        }
                        return;
                    }
                    JSONObject contentObject = jsonObject.optJSONObject("content");
                    if (contentObject == null) {
                        if(FlowHwSdkManager.getInstance().isUseRegion()){
                            flowLoginCallback.onLoginFinished(0, MyCommon.failCallback(msg));
                        }
                        return;
                    }
                    String token = contentObject.optString("token");
                    String avatarUrl = contentObject.optString("avatar_url");
                    String regTime = contentObject.optString("reg_time");
                    newObject.put("regtime",regTime);
                    // The server token replaces the locally built sid as login_token. The country
                    // and API region are also applied before the data check below, so they remain
                    // stored even if that check fails.
                    SpUtil.getInstance().saveSp(LoginManager.this.activity, "login_token", "login_token", token);
                    String country = contentObject.optString("country");
                    String apiRegion = contentObject.optString("api_region");
                    String displayName = contentObject.optString("display_name");
                    IntenetUtil.setApiRegion(apiRegion);
                    setCountry(country);
                    if (!TextUtils.isEmpty(displayName)) {
                        // A server name that carries only the type, such as "FLOW!APP@#gp,Ann"
                        // with country "US" and region "eu", is written back to Firebase as
                        // "FLOW!APP@#gp|US|eu,Ann". Names that already hold "|" parts are left as
                        // they are.
                        String[] displayNameArr = displayName.split(",", 2);
                        if (displayNameArr.length == 2) {
                            newObject.put("display_name", displayNameArr[1]);
                            String[] displayLoginTypeNameArr = displayNameArr[0].split("@#", 2);
                            if (displayLoginTypeNameArr.length == 2) {
                                String[] loginTypeNameArr = displayLoginTypeNameArr[1].split("\\|");
                                if (loginTypeNameArr.length == 1) {
                                    String loginType = loginTypeNameArr[0];
                                    String newDisplayName = "FLOW!APP@#" + loginType + "|" + country + "|" + apiRegion + "," + displayNameArr[1];
                                    FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
                                    updateDisplayName(firebaseUser, newDisplayName);

                                }
                            }
                        }
                    }
                    // A non-empty notice is shown whether or not the checks below pass.
                    String notice = contentObject.optString("notice");
                    int isForceNotice = contentObject.optInt("is_force_notice");
                    if (!TextUtils.isEmpty(notice)) {
                        showNoticeFragment(activity, notice, isForceNotice);
                    }
                    // The decoded text is split on "_^", and its second piece is split on commas.
                    // The first field must equal the time sent (for time 1000, "1000") and the
                    // second must be "1". A mismatch shows the exit dialog and returns without a
                    // callback; a missing piece throws into the catch block.
                    String encodeData = contentObject.optString("data");
                    String decodeStr = FmdszUtils.getFmdszUtils().decode(encodeData);
                    String[] decodeArr1 = decodeStr.split("_\\^");
                    String[] decodeArr2 = decodeArr1[1].split(",");
                    if (!decodeArr2[0].equals("" + time) || !decodeArr2[1].equals("1")) {
                        showExitFragment(activity);
                        return;
                    }
                    newObject.put("ret", ret);
                    newObject.put("msg", msg);
                    newObject.put("uid", uid);
                    newObject.put("sid", token);
                    newObject.put("api_region", apiRegion);
                    newObject.put("country", country);
                    // Uses the part after the first comma of display_name, or "" when that is
                    // absent.
                    newObject.put("displayName", newObject.optString("display_name"));
                    newObject.put("photoUrl", avatarUrl);
                    // The Firebase account creation time, when available, replaces the server's
                    // reg_time in the result.
                    FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
                    if(firebaseUser != null){
                        FirebaseUserMetadata metadata = firebaseUser.getMetadata();
                        if(metadata != null){
                            regTime = metadata.getCreationTimestamp()+"";
                        }
                    }
                    newObject.put("regtime",regTime);
                    if(FlowHwSdkManager.getInstance().isUseRegion()){
                        flowLoginCallback.onLoginFinished(1, newObject);
                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if(FlowHwSdkManager.getInstance().isUseRegion()){
                        flowLoginCallback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("login fail")));
                    }
                    LogUtil.e("getUserInfo", throwable);
                }
            }

            @Override
            public void onFailure(int requestCode, Call call, String error) {
                LogUtil.e("getUserInfo", new Throwable(error));
                if(FlowHwSdkManager.getInstance().isUseRegion()){
                    flowLoginCallback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("login fail")));
                }
            }
        });
    }


    public void getUserInfo(final Activity activity, final long time, final String loginType, final String projectId,
                            final String firebaseToken, final String uid, final FlowSdkCallback flowSdkCallback) {
        // Same request, token storage and data check as the FlowLoginCallback version, but it does
        // not rewrite the Firebase display name and sends nothing on success; the callback is used
        // only for failures, and only in region mode.
        SdkApi.getInstance().getUserInfo(activity, firebaseToken, getLoginEventToLoginType(loginType), projectId, time, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object result) {
                String data = String.valueOf(result);
                if (TextUtils.isEmpty(data)) {
                    LogUtil.e("getUserInfo", new Throwable("data is Empty"));
                    if(FlowHwSdkManager.getInstance().isUseRegion()){
                        flowSdkCallback.onFinished(0, MyCommon.failCallback("login fail"));
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject newObject = new JSONObject();
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 0) {
                        if(FlowHwSdkManager.getInstance().isUseRegion()){
                            flowSdkCallback.onFinished(0, MyCommon.failCallback(msg));
                        }
                        return;
                    }
                    JSONObject contentObject = jsonObject.optJSONObject("content");
                    if (contentObject == null) {
                        if(FlowHwSdkManager.getInstance().isUseRegion()){
                            flowSdkCallback.onFinished(0, MyCommon.failCallback(msg));
                        }
                        return;
                    }
                    String token = contentObject.optString("token");
                    String regTime = contentObject.optString("reg_time");
                    newObject.put("regtime",regTime);
                    SpUtil.getInstance().saveSp(LoginManager.this.activity, "login_token", "login_token", token);
                    String country = contentObject.optString("country");
                    String apiRegion = contentObject.optString("api_region");
                    String displayName = contentObject.optString("display_name");
                    IntenetUtil.setApiRegion(apiRegion);
                    setCountry(country);
                    if (!TextUtils.isEmpty(displayName)) {
                        String[] displayNameArr = displayName.split(",", 2);
                        if (displayNameArr.length == 2) {
                            newObject.put("display_name", displayNameArr[1]);
                        }
                    }
                    String notice = contentObject.optString("notice");
                    int isForceNotice = contentObject.optInt("is_force_notice");
                    if (!TextUtils.isEmpty(notice)) {
                        showNoticeFragment(activity, notice, isForceNotice);
                    }
                    String encodeData = contentObject.optString("data");
                    String decodeStr = FmdszUtils.getFmdszUtils().decode(encodeData);
                    String[] decodeArr1 = decodeStr.split("_\\^");
                    String[] decodeArr2 = decodeArr1[1].split(",");
                    // A failed check shows the exit dialog; nothing else follows in this branch.
                    if (!decodeArr2[0].equals("" + time) || !decodeArr2[1].equals("1")) {
                        showExitFragment(activity);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if(FlowHwSdkManager.getInstance().isUseRegion()){
                        flowSdkCallback.onFinished(0, MyCommon.failCallback(UIManager.getText("login fail")));
                    }
                    LogUtil.e("getUserInfo", throwable);
                }
            }

            @Override
            public void onFailure(int requestCode, Call call, String error) {
                LogUtil.e("getUserInfo", new Throwable(error));
                if(FlowHwSdkManager.getInstance().isUseRegion()){
                    flowSdkCallback.onFinished(0, MyCommon.failCallback(UIManager.getText("login fail")));
                }
            }
        });
    }


    public String getDisplayFlowAppData(String displayName) {
        // Returns the tag fields before the first comma, without the marker:
        // "FLOW!APP@#gp|US|eu,Ann" gives "gp|US|eu". A name with no comma is returned whole, minus
        // the marker, and a null name throws.
        return displayName.split(",")[0].replace("FLOW!APP@#", "");
    }

    /**
     * Shared by all updateDisplayName calls on the singleton, so overlapping updates count against
     * the same limit.
     */
    int retryCount = 0;

    /**
     * 更新firebase data
     *
     * @param user
     */
    public void updateDisplayName(final FirebaseUser user, final String newName) {
        // The update runs asynchronously. A failure retries with the same name while the counter
        // is at most 2, so at most three attempts are made. The counter is reset on success or
        // when giving up, and a null user throws here to the caller.
        UserProfileChangeRequest userProfileChangeRequest = new UserProfileChangeRequest.Builder()
                .setDisplayName(newName)
                .build();
        user.updateProfile(userProfileChangeRequest).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    LogUtil.d(logTag + "User profile updated displayName Success");
                    retryCount = 0;
                } else {
                    LogUtil.d(logTag + "User profile updated displayName Fail");
                    Exception exception = task.getException();
                    retryCount++;
                    if (retryCount <= 2) {
                        updateDisplayName(user, newName);
                    } else {
                        retryCount = 0;
                        if (exception != null) {
                            LogUtil.e(logTag + " User profile updated displayName Fail", exception);
                        } else {
                            LogUtil.e(logTag + " User profile updated displayName Fail", new Throwable("task is Successful is false"));
                        }

                    }

                }
            }
        });
    }

    /**
     * 注销
     *
     * @param activity
     * @param flowSdkCallback
     */
    public void logout(Activity activity, FlowSdkCallback flowSdkCallback) {
        try {
            // A display name without a comma is only logged, and a null user or name throws into
            // the catch below. Sign-out runs either way.
            String currentUserDisplayName = FlowFirebaseAuth.getInstance().getFirebaseUser().getDisplayName();
            String[] displayNameAry = currentUserDisplayName.split(",", 2);
            if (displayNameAry.length < 2) {
                LogUtil.d(logTag + "logout displayNameAry length:" + displayNameAry.length + ",displayName:" + currentUserDisplayName);
                LogUtil.e("logoutErr", new Throwable(logTag + "logout displayNameAry length:" + displayNameAry.length + ",displayName:" + currentUserDisplayName));
            } else {
                // Reads the type from the tag: "FLOW!APP@#guest|US|eu,Ann" gives "guest". A
                // guest's current login_uid is kept as first_guest_uid, so the next guest login
                // restores that account instead of creating a new one.
                String localLoginType = displayNameAry[0].split("\\|")[0].replace("FLOW!APP@#", "");
                if (localLoginType.equals("guest")) {
                    String oldUid = SpUtil.getInstance().getSpData(activity, "login_uid", "login_uid");
                    LoginManager.uid = oldUid;
                    SpUtil.getInstance().saveSp(activity, "first_guest_uid", "first_guest_uid", oldUid);
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            // Signs out of Google, Facebook and Firebase, then clears login_uid and login_token;
            // first_guest_uid is kept. If any step throws, the error is only printed and no
            // callback is made.
            GoogleLoginModel.getInstance().logout();
            FlowFacebookModel.getInstance().logout();
            FlowFirebaseAuth.getInstance().logOut();
            SpUtil.getInstance().saveSp(activity, "login_uid", "login_uid", "");
            SpUtil.getInstance().saveSp(activity, "login_token", "login_token", "");
            JSONObject object = new JSONObject();
            object.put("ret", 1);
            object.put("msg", "success");
            flowSdkCallback.onFinished(1, object);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The Facebook model gets the result through its share handler while a share is
            // active, and through its login handler otherwise. The Google model is handed every
            // result too.
            if (FlowFacebookModel.getInstance() != null) {
                if (!FlowFacebookModel.getInstance().isShare()) {
                    FlowFacebookModel.getInstance().onActivityResult(requestCode, resultCode, data);
                } else {
                    FlowFacebookModel.getInstance().onShareActivityResult(requestCode, resultCode, data);
                }
            }
            if (GoogleLoginModel.getInstance() != null) {
                GoogleLoginModel.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public String getLoginEventToLoginType(String loginType) {
        // Maps type codes to the names used in analytics and requests: "4" and "5" both give
        // "guest", and an unknown code gives "" because the default branch overwrites the initial
        // value. A null code throws.
        String ret = "guest";
        switch (loginType) {
            case "2":
                ret = "gp";
                break;
            case "3":
                ret = "fb";
                break;
            case "4":
            case "5":
                ret = "guest";
                break;
            case "6":
                ret = "firebase";
                break;
            case "7":
                ret = "ftoken";
                break;
            default:
                ret = "";
                break;
        }
        return ret;
    }


    /**
     * Shared with tokenLogin, which creates, updates and stops it.
     */
    private Trace trace;
    /**
     * Shared retry counter for getTokenId; like retryCount, it is shared by every call on the
     * singleton.
     */
    private int tokenRetryCount = 0;

    public void getTokenId(final FirebaseUser firebaseUser, final FlowSdkCallback flowSdkCallback) {
        // A null user fails at once with code 0 and makes no token request.
        if (firebaseUser == null) {
            flowSdkCallback.onFinished(0, MyCommon.failCallback("user为空"));
            return;
        }
        LogUtil.d(logTag + "getTokenId start");
        // Passing true forces a token refresh. A failed fetch is retried while the counter is
        // below 2, so at most three attempts; after that the counter is reset and the exception
        // text, or a fixed message, is reported with code 0.
        firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    LogUtil.d(logTag + "getTokenId success");
                    String idToken = task.getResult().getToken();
                    final JSONObject data = new JSONObject();
                    try {
                        // On success the callback receives code 1 and {"token": idToken}.
                        data.put("token", idToken);
                        flowSdkCallback.onFinished(1, data);

                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                } else {
                    if (tokenRetryCount < 2) {
                        LogUtil.d(logTag + "getTokenId 重试,重试次数:" + tokenRetryCount);
                        tokenRetryCount++;
                        getTokenId(firebaseUser, flowSdkCallback);
                    } else {
                        tokenRetryCount = 0;
                        Exception exception = task.getException();
                        if (exception != null) {
                            LogUtil.e(logTag + "_getFirebaseToken", exception);
                            flowSdkCallback.onFinished(0, MyCommon.failCallback(exception.toString()));
                        } else {
                            LogUtil.e(logTag + "_getFirebaseToken", new Throwable("exception is null"));
                            flowSdkCallback.onFinished(0, MyCommon.failCallback("getTokenId isSuccessful is false"));
                        }

                    }
                }

            }
        });
    }





    /**
     * 获取帮安取的渠道参数
     *
     * @return
     */
    public String getLoginParam() {
        // Returns the trimmed text after the first caret: "x^ gp,fb " gives "gp,fb". An empty
        // value, a bare "^", or a value without a caret gives "". "x^" also gives "", because
        // split drops the trailing empty part. Without a limit, "a^b^c" gives "b", unlike the
        // limit-2 split in sdkLogin.
        String loginParam = MyCommon.getChannelXml(FlowOverseasApplication.getApp(), "APP_PARAM_1");
        if (!TextUtils.isEmpty(loginParam) && !loginParam.equals("^") && loginParam.indexOf("^") != -1) {
            String[] paramArr = loginParam.split("\\^");
            if (paramArr.length > 1) {
                return paramArr[1].trim();
            }
        }

        return "";
    }

    /**
     * token登陆
     *
     * @param activity
     * @param time
     * @param loginType
     * @param flowLoginCallback
     */
    public void serviceTokenLogin(final Activity activity, final long time, final String loginType, final FlowLoginCallback flowLoginCallback) {
        // Uses the token saved by tokenLogin, getUserInfo or the guest restore path. A missing
        // token, an empty response, ret 0 or a missing content object are reported with code 2;
        // parse errors and network failures are reported with code 0.
        String token = SpUtil.getInstance().getSpData(activity, "login_token", "login_token");
        if (TextUtils.isEmpty(token)) {
            LogUtil.e("serviceTokenLogin", new Throwable("无 token 调用token登录,直接返回失败"));
            flowLoginCallback.onLoginFinished(2, MyCommon.failCallback("login Fail"));

        } else {
            SdkApi.getInstance().tokenLogin(activity, token, loginType, time, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestCode, Call call, Response response, Object result) {
                    String data = String.valueOf(result);
                    if (TextUtils.isEmpty(data)) {
                        LogUtil.e(logTag + "serviceTokenLogin", new Throwable("data is null"));
                        flowLoginCallback.onLoginFinished(2, MyCommon.failCallback("loginFail"));
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int ret = jsonObject.optInt("ret");
                        String msg = jsonObject.optString("msg");
                        if (ret == 0) {
                            flowLoginCallback.onLoginFinished(2, MyCommon.failCallback(msg));
                            return;
                        }
                        // With ret 1, the server's custom token, or "" if the field is absent,
                        // goes to firebaseCustomLogin, which reports the final result.
                        if (ret == 1) {
                            JSONObject contentObject = jsonObject.optJSONObject("content");
                            if (contentObject == null) {
                                LogUtil.e(logTag + "serviceTokenLogin", new Throwable("content is null data:" + data));
                                flowLoginCallback.onLoginFinished(2, MyCommon.failCallback("loginFail"));
                                return;
                            }
                            String firebaseCustomToken = contentObject.optString("firebase_custom_token", "");
                            firebaseCustomLogin(activity, firebaseCustomToken, flowLoginCallback);
                        }
                        return;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        flowLoginCallback.onLoginFinished(0, MyCommon.failCallback("loginFail"));
                        LogUtil.e(logTag + "serviceTokenLogin", throwable);
                    }
                }

                @Override
                public void onFailure(int requestCode, Call call, String error) {
                    flowLoginCallback.onLoginFinished(0, MyCommon.failCallback(error));
                    LogUtil.e(logTag + "serviceTokenLogin", new Throwable(error));
                }
            });
        }
    }

    public void showExitFragment(Activity activity) {
        // A null activity does nothing. Errors while showing the dialog are only printed.
        if (activity == null) {
            return;
        }
        try {
            LoginExceptionSupportFragment loginExceptionSupportFragment = new LoginExceptionSupportFragment();
            loginExceptionSupportFragment.disableBackPress(false);
            loginExceptionSupportFragment.showAllowingStateLoss(activity.getFragmentManager(), "");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void showNoticeFragment(Activity activity, String notice, int isForceNotice) {
        if (activity == null) {
            return;
        }
        try {
            // The notice text and the force flag reach the dialog through a Bundle under the keys
            // "content" and "is_force_notice".
            Bundle bundle = new Bundle();
            bundle.putString("content", notice);
            bundle.putInt("is_force_notice", isForceNotice);
            FlowNoticeFragment flowNoticeFragment = new FlowNoticeFragment();
            flowNoticeFragment.disableBackPress(false);
            flowNoticeFragment.setBundleInfo(bundle);
            flowNoticeFragment.showAllowingStateLoss(activity.getFragmentManager(), "");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setCountry(String country) {
        try {
            // Stored with the application context, so getCountry works without an activity.
            SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(), "country", "country", country);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public String getCountry() {
        String country = "";
        try {
            // Returns "" if the preference read throws.
            country = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "country", "country");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return country;
    }

    public void showExitView(Activity activity, final FlowSdkCallback flowSdkCallback) {
        try {
            QuitFragment quitFragment = new QuitFragment();
            quitFragment.setViewType("quiteView");
            quitFragment.disableBackPress(false);
            // The quit dialog's status and JSON are passed to the caller unchanged.
            quitFragment.setCallBack(new FlowSdkCallback() {
                @Override
                public void onFinished(int statusCode, JSONObject jsonObject) {
                    flowSdkCallback.onFinished(statusCode, jsonObject);
                }
            });
            quitFragment.showAllowingStateLoss(activity.getFragmentManager(), "");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    private List<ReviewInfo> reviewInfos = new ArrayList<>();

    public void showGoogleReview(final Activity activity, final FlowSdkCallback flowSdkCallback) {
        // Requests a ReviewInfo and, if that succeeds, launches the Play rating flow with it. Once
        // the launch finishes, ret 1 is reported whether the launch succeeded or not. If the
        // request itself fails, the error is only logged and the callback is not called.
        final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        com.google.android.play.core.tasks.Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    LogUtil.d(logTag + "ReviewInfo content:" + reviewInfo.describeContents());
                    com.google.android.play.core.tasks.Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.play.core.tasks.Task<Void> task) {
                            if (task.isSuccessful()) {
                                LogUtil.d(logTag + "launchReviewSuccess");
                            } else {
                                Exception exception = task.getException();
                                LogUtil.e(logTag + "launchReviewFlowException", exception);
                            }
                            try {
                                JSONObject object = new JSONObject();
                                object.put("ret", 1);
                                object.put("msg", "success");
                                flowSdkCallback.onFinished(1, object);
                            } catch (Throwable e) {

                            }

                        }
                    });
                } else {
                    Exception exception = task.getException();
                    LogUtil.e(logTag + "showGoogleRequestReviewException", exception);
                }
            }
        });
    }



}
