/*
 * General result callback for the SDK: an int code plus a JSON message.
 */
package com.valrorel.sdk.overseassdk.api;

import org.json.JSONObject;

public interface FlowSdkCallback {
    void onFinished(int code, JSONObject msg);
}
