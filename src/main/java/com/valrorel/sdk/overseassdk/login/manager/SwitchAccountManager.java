/*
 * Takes a link request through to exactly one result on the caller's FlowSdkCallback. linkAccount
 * first requires a Firebase user, then runs the provider's own sign-in, passes the token to a link
 * call, and lets linkResult choose between reporting the link, switching to the existing user, or
 * failing. getLoginTypes, getLinkedList and getLinkList say which providers are enabled, already
 * linked, and still open to link.
 */
package com.valrorel.sdk.overseassdk.login.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.valrorel.sdk.overseassdk.api.FlowFirebaseAuthCallback;
import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkFbLoginCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkGpLoginCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.login.model.FlowFacebookModel;
import com.valrorel.sdk.overseassdk.login.model.FlowFirebaseAuth;
import com.valrorel.sdk.overseassdk.login.model.GoogleLoginModel;
import com.valrorel.sdk.overseassdk.statistics.FlowFirebaseRemoteConfig;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Links a Google ("gp") or Facebook ("fb") account to the signed-in user. When that account
 * already belongs to another user, change switches to that user (result 2), otherwise the link
 * fails (result 0). A new link reports result 1.
 */
public class SwitchAccountManager {
    private static final SwitchAccountManager instance = new SwitchAccountManager();
    private static final String TAG = "[SwitchAccountManager]";

    public static SwitchAccountManager getInstance() {
        return instance;
    }

    public void linkAccount(final Activity activity, final String type, final boolean change, final FlowSdkCallback callback) {
        LogUtil.d(TAG + "linkAccount type:" + type + ",change:" + change);
        // This check comes before the type check, so even an unknown type reports the need-login
        // message when nobody is signed in.
        if (FlowFirebaseAuth.getInstance().getFirebaseUser() == null) {
            callback.onFinished(0, MyCommon.failCallback(UIManager.getText("flow_login_need_login")));
            return;
        }
        if ("fb".equals(type)) {
            FlowFacebookModel.getInstance().fbLink(activity, new FlowSdkFbLoginCallback() {
                @Override
                public void onSuccess(int state, final AccessToken accessToken) {
                    // The Facebook link goes through FlowFacebookModel.linkFacebook, while the
                    // Google branch calls firebaseLink directly; both hand their outcome to
                    // linkResult.
                    FlowFacebookModel.getInstance().linkFacebook(activity, accessToken, linkResult(type, change, callback, new Runnable() {
                        @Override
                        public void run() {
                            // The Facebook account has its own user: switch to it.
                            FlowFirebaseAuth.getInstance().firebaseAuthWithFb(activity, accessToken, new FlowFirebaseAuthCallback() {
                                @Override
                                public void onSuccess(FirebaseUser firebaseUser) {
                                    // Unlike the Google branch, the callback is passed straight
                                    // through here, so the result code is whatever facebookLogin
                                    // reports and is not rewritten to 2.
                                    FlowFacebookModel.getInstance().facebookLogin(activity, firebaseUser, callback);
                                }

                                @Override
                                public void onFail(Exception e) {
                                    failed(e, callback);
                                }
                            });
                        }
                    }));
                }

                @Override
                public void onFail(Exception e) {
                    failed(e, callback);
                }
            });
        } else if ("gp".equals(type)) {
            GoogleLoginModel.getInstance().link(activity, new FlowSdkGpLoginCallback() {
                @Override
                public void onSuccess(int state, final GoogleSignInAccount account) {
                    // "2" makes firebaseLink build a Google credential. The same ID token serves
                    // both the link and, on a collision, the sign-in to the other user.
                    FlowFirebaseAuth.getInstance().firebaseLink(activity, "2", account.getIdToken(), linkResult(type, change, callback, new Runnable() {
                        @Override
                        public void run() {
                            // The Google account has its own user: switch to it, reported as 2.
                            FlowFirebaseAuth.getInstance().firebaseAuthWithGoogle(activity, account.getIdToken(), new FlowFirebaseAuthCallback() {
                                @Override
                                public void onSuccess(FirebaseUser firebaseUser) {
                                    LoginManager.getInstance().tokenLogin(activity, "2", firebaseUser, new FlowLoginCallback() {
                                        @Override
                                        public void onLoginFinished(int resultCode, JSONObject object) {
                                            try {
                                                // Only a successful login (1) is rewritten to 2, in
                                                // both the code and the ret field, so the caller can
                                                // tell a switch from a new link; failure codes pass
                                                // through unchanged.
                                                if (resultCode == 1) {
                                                    object.put("ret", 2);
                                                    resultCode = 2;
                                                }
                                                callback.onFinished(resultCode, object);
                                            } catch (Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onChargeFinished(int code, JSONObject object) {
                                        }
                                    });
                                }

                                @Override
                                public void onFail(Exception e) {
                                    failed(e, callback);
                                }
                            });
                        }
                    }));
                }

                @Override
                public void onFail(Exception e) {
                    failed(e, callback);
                }
            });
        } else {
            // Matching is case-sensitive, so anything other than exactly "fb" or "gp" fails at
            // once with result 0.
            callback.onFinished(0, MyCommon.failCallback("bind fail"));
        }
    }

    /**
     * A link's answer: 1 when linked; when the account already has its own user and change is
     * set, switchUser goes on to that user; any other failure reports 0.
     */
    private FlowFirebaseAuthCallback linkResult(final String type, final boolean change, final FlowSdkCallback callback, final Runnable switchUser) {
        return new FlowFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser firebaseUser) {
                linked(type, callback);
            }

            @Override
            public void onFail(Exception e) {
                // The switch needs both the flag and a collision. With change false and a
                // collision, failed reports 0 with the account-in-use text; with change true and,
                // say, a network error, the result is also 0.
                if (change && e instanceof FirebaseAuthUserCollisionException) {
                    switchUser.run();
                } else {
                    failed(e, callback);
                }
            }
        };
    }

    private void linked(String type, FlowSdkCallback callback) {
        try {
            // Result 1 carries ret 1, msg "success" and the requested type, so the caller learns
            // which provider was linked.
            JSONObject object = new JSONObject();
            object.put("ret", 1);
            object.put("msg", "success");
            object.put("type", type);
            callback.onFinished(1, object);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void failed(Exception e, FlowSdkCallback callback) {
        LogUtil.e(TAG + "link fail", e);
        // A collision gets the localized account-in-use text; other errors use their message, and
        // String.valueOf turns a null message into the text "null" instead of failing.
        String msg = e instanceof FirebaseAuthUserCollisionException ? UIManager.getText("flow_login_account_in_use") : String.valueOf(e.getMessage());
        callback.onFinished(0, MyCommon.failCallback(msg));
    }

    /**
     * The login types in use, as the init reply gives them: remote config, then the integrator's
     * login param, then "fb,guest".
     */
    public String getLoginTypes() {
        // Remote config wins when it is not empty. For example, remote "" with login param "gp,fb"
        // gives "gp,fb", and both empty give "fb,guest".
        String loginTypes = FlowFirebaseRemoteConfig.getInstance().getLoginTypes();
        if (TextUtils.isEmpty(loginTypes)) {
            loginTypes = LoginManager.getInstance().getLoginParam();
        }
        return TextUtils.isEmpty(loginTypes) ? "fb,guest" : loginTypes;
    }

    /**
     * The types ("gp", "fb") linked to the signed-in user, as a JSON list.
     */
    public String getLinkedList() {
        JSONArray list = new JSONArray();
        FirebaseUser user = FlowFirebaseAuth.getInstance().getFirebaseUser();
        if (user != null) {
            // Other provider ids are skipped; with no signed-in user the result is "[]".
            for (UserInfo info : user.getProviderData()) {
                if ("google.com".equals(info.getProviderId())) {
                    list.put("gp");
                } else if ("facebook.com".equals(info.getProviderId())) {
                    list.put("fb");
                }
            }
        }
        return list.toString();
    }

    /**
     * The types in use that the signed-in user can still link, as a JSON list.
     */
    public String getLinkList() {
        JSONArray list = new JSONArray();
        if (FlowFirebaseAuth.getInstance().getFirebaseUser() != null) {
            String linked = getLinkedList();
            // Types are trimmed, and only "gp" and "fb" are kept, so "guest" never appears. The
            // linked check looks for the quoted type in the JSON text; for example, linked ["fb"]
            // with types "fb, guest, gp" gives ["gp"]. A type repeated in the config, as in
            // "gp,gp", is added twice.
            for (String type : getLoginTypes().split(",")) {
                type = type.trim();
                if ((type.equals("gp") || type.equals("fb")) && !linked.contains("\"" + type + "\"")) {
                    list.put(type);
                }
            }
        }
        return list.toString();
    }
}
