/*
 * Receives a Firebase sign-in result: the signed-in user, or the exception.
 */
package com.valrorel.sdk.overseassdk.api;

import com.google.firebase.auth.FirebaseUser;

public interface FlowFirebaseAuthCallback {
    void onSuccess(FirebaseUser firebaseUser);
    void onFail(Exception e);
}
