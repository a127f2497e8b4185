/*
 * Receives a Facebook login result: a state and access token, or an exception.
 */
package com.valrorel.sdk.overseassdk.api;

import com.facebook.AccessToken;

public interface FlowSdkFbLoginCallback {
    void onSuccess(int state, AccessToken accessToken);
    void onFail(Exception e);
}
