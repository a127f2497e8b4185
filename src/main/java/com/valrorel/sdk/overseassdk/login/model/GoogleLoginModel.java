/*
 * Runs the Google sign-in screen for two purposes, told apart by request code, and keeps one
 * pending callback for each. init must run before login or link, since both use the client it
 * builds, and the host activity must forward its onActivityResult here. Each callback is cleared
 * before it is used, so a result reaches it at most once.
 */
package com.valrorel.sdk.overseassdk.login.model;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.valrorel.sdk.overseassdk.api.FlowFirebaseAuthCallback;
import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkGpLoginCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.ui.UIManager;

/**
 * Google sign-in: login goes on to Firebase and LoginManager.tokenLogin as type "2"; link hands
 * the Google account to a FlowSdkGpLoginCallback. Results arrive through onActivityResult.
 */
public class GoogleLoginModel {
    private static final GoogleLoginModel instance = new GoogleLoginModel();
    private static final String TAG = "[GoogleLoginModel]";
    /**
     * onActivityResult ignores every other code, so these two must not clash with request codes
     * the host activity uses.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LINK = 9002;
    private GoogleSignInClient googleSignInClient;
    /**
     * The last activity given to init, login or link; a login's Firebase step uses it when calling
     * tokenLogin.
     */
    private Activity activity;
    private FlowLoginCallback loginCallback;
    private FlowSdkGpLoginCallback linkCallback;

    public static GoogleLoginModel getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        // The requested ID token is what both the Firebase sign-in and linking use; the client id
        // comes from a string resource.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(UIManager.getText("flow_login_google_client_id"))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(activity, options);
    }

    /**
     * @param chooseAccount signs the last Google account out first, so the user picks the account
     */
    public void login(Activity activity, boolean chooseAccount, FlowLoginCallback callback) {
        try {
            this.activity = activity;
            loginCallback = callback;
            if (chooseAccount) {
                // Signing out clears the remembered account, so the chooser is shown instead of
                // reusing the last Google account.
                googleSignInClient.signOut();
            }
            activity.startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
        } catch (Throwable throwable) {
            LogUtil.e(TAG + "login", throwable);
            loginCallback = null;
            callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
        }
    }

    public void link(Activity activity, FlowSdkGpLoginCallback callback) {
        try {
            this.activity = activity;
            // A second link before the first result replaces this callback, so only the latest
            // caller hears back; login behaves the same.
            linkCallback = callback;
            activity.startActivityForResult(googleSignInClient.getSignInIntent(), RC_LINK);
        } catch (Throwable throwable) {
            linkCallback = null;
            // Wrapped in an Exception because the caught value may be any Throwable.
            callback.onFail(new Exception(throwable));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN && requestCode != RC_LINK) {
            return;
        }
        LogUtil.d(TAG + "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
        // The task is complete when handed out.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (requestCode == RC_LINK) {
            FlowSdkGpLoginCallback callback = linkCallback;
            // Cleared before calling back, so a repeated or late result for this code does
            // nothing.
            linkCallback = null;
            if (callback == null) {
                return;
            }
            try {
                if (task.isSuccessful()) {
                    // The state passed is 1 and the account is handed over as is; the caller
                    // performs the actual link.
                    callback.onSuccess(1, task.getResult());
                } else {
                    callback.onFail(task.getException());
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return;
        }
        final FlowLoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback == null) {
            return;
        }
        if (!task.isSuccessful()) {
            LogUtil.e(TAG + "google sign in fail", task.getException());
            callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
            return;
        }
        // Captured now because a later login or link can replace the field before Firebase
        // answers.
        final Activity act = activity;
        // getResult is read only after the success check above, because it throws for a failed
        // task.
        FlowFirebaseAuth.getInstance().firebaseAuthWithGoogle(act, task.getResult().getIdToken(), new FlowFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser firebaseUser) {
                LoginManager.getInstance().tokenLogin(act, "2", firebaseUser, callback);
            }

            @Override
            public void onFail(Exception e) {
                // The Firebase error is not passed on; the caller gets only the general sign-in
                // failure text.
                callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
            }
        });
    }

    public void logout() {
        // Guarded because logout can be called before init has built the client.
        if (googleSignInClient != null) {
            googleSignInClient.signOut();
        }
    }
}
