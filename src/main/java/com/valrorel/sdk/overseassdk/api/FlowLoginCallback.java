/*
 * Receives login and charge results, each as an int code with a JSON payload.
 */
package com.valrorel.sdk.overseassdk.api;

import org.json.JSONObject;

public interface FlowLoginCallback {
    void onLoginFinished(int resultCode, JSONObject object);
    void onChargeFinished(int code, JSONObject object);
}
