/*
 * Wraps FirebaseAuth so that every sign-in or link Task ends in a single callback call made by
 * signIn. The user is not cached: getFirebaseUser reads FirebaseAuth's current user each time, so
 * callers see the state after the last completed sign-in, link or logOut. addAuthStateListener
 * only logs changes.
 */
package com.valrorel.sdk.overseassdk.login.model;

import android.app.Activity;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.valrorel.sdk.overseassdk.api.FlowFirebaseAuthCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;

/**
 * Firebase Authentication for every login path: anonymous (guest), Facebook and Google
 * credentials, the backend's custom token, and linking a provider to the signed-in user.
 */
public class FlowFirebaseAuth {
    private static final FlowFirebaseAuth instance = new FlowFirebaseAuth();
    private static final String TAG = "[FlowFirebaseAuth]";
    private FirebaseAuth.AuthStateListener authStateListener;

    public static FlowFirebaseAuth getInstance() {
        return instance;
    }

    public void addAuthStateListener() {
        // The field stops a second listener from being registered, so repeated calls still log
        // each change once.
        if (authStateListener != null) {
            return;
        }
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                LogUtil.d(TAG + "onAuthStateChanged uid:" + (user == null ? "signed out" : user.getUid()));
            }
        };
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener);
    }

    public FirebaseUser getFirebaseUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public void firebaseSignInAnonymously(Activity activity, FlowFirebaseAuthCallback callback) {
        LogUtil.d(TAG + "firebaseSignInAnonymously start");
        signIn(FirebaseAuth.getInstance().signInAnonymously(), callback);
    }

    public void firebaseAuthWithFb(Activity activity, AccessToken accessToken, FlowFirebaseAuthCallback callback) {
        LogUtil.d(TAG + "firebaseAuthWithFb start");
        signIn(FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(accessToken.getToken())), callback);
    }

    public void firebaseAuthWithGoogle(Activity activity, String idToken, FlowFirebaseAuthCallback callback) {
        LogUtil.d(TAG + "firebaseAuthWithGoogle start");
        // The null second argument is the access token, so only the ID token from Google sign-in
        // is used.
        signIn(FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)), callback);
    }

    /**
     * Signs in with the custom token the backend issued in tokenLogin.
     */
    public void signInWithCustomToken(Activity activity, String customToken, FlowFirebaseAuthCallback callback) {
        LogUtil.d(TAG + "testLogin start");
        // Firebase signs in as the user the backend named in the token; an invalid or expired
        // token ends in onFail.
        signIn(FirebaseAuth.getInstance().signInWithCustomToken(customToken), callback);
    }

    /**
     * Links a Google ("2", ID token) or Facebook ("3", access token) credential to the signed-in
     * user.
     */
    public void firebaseLink(Activity activity, String type, String token, FlowFirebaseAuthCallback callback) {
        // Any type other than "3", including "2" or null, builds a Google credential, so a
        // Facebook token must come with "3".
        AuthCredential credential = "3".equals(type) ? FacebookAuthProvider.getCredential(token)
                : GoogleAuthProvider.getCredential(token, null);
        // Needs a signed-in user, which SwitchAccountManager checks before linking. A credential
        // already tied to another user fails with FirebaseAuthUserCollisionException, which
        // callers use to switch accounts.
        signIn(getFirebaseUser().linkWithCredential(credential), callback);
    }

    public void logOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private void signIn(Task<AuthResult> task, final FlowFirebaseAuthCallback callback) {
        task.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                try {
                    // With no executor given, the listener runs on the main thread. getResult is
                    // read only after isSuccessful, because it throws for a failed task.
                    if (task.isSuccessful()) {
                        callback.onSuccess(task.getResult().getUser());
                    } else {
                        LogUtil.e(TAG + "signIn fail", task.getException());
                        callback.onFail(task.getException());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }
}
