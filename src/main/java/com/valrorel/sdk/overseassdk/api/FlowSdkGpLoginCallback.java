/*
 * Receives a Google sign-in result: a state and the signed-in account, or the exception that ended
 * it.
 */
package com.valrorel.sdk.overseassdk.api;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface FlowSdkGpLoginCallback {
    void onSuccess(int state, GoogleSignInAccount googleSignInAccount);
    void onFail(Exception e);
}
