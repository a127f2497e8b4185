/*
 * Extends Unity's player Activity so the SDK sees its lifecycle. Each override runs the superclass
 * step first, then hands the same event, with this Activity, to the Flow_HW_Platform singleton.
 * Permission results, activity results, new intents and focus changes are forwarded the same way.
 * Back presses are not overridden here, so this class never forwards them to the platform.
 */
package com.valrorel.sdk.overseassdk.bridge.unity;

import android.content.Intent;
import android.os.Bundle;

import com.valrorel.sdk.overseassdk.Flow_HW_Platform;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

public class FlowSdkUnityActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwarding comes only after super.onCreate returns, so the platform sees an Activity
        // that has finished its base creation.
        Flow_HW_Platform.getInstance().onCreate(FlowSdkUnityActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Flow_HW_Platform.getInstance().onRequestPermissionsResult(FlowSdkUnityActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Flow_HW_Platform.getInstance().onStart(FlowSdkUnityActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The platform's resume result is discarded, because this callback is empty.
        Flow_HW_Platform.getInstance().onResume(FlowSdkUnityActivity.this, new FlowSdkCallback() {
            @Override
            public void onFinished(int code, JSONObject msg) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Flow_HW_Platform.getInstance().onPause(FlowSdkUnityActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Flow_HW_Platform.getInstance().onStop(FlowSdkUnityActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarding comes after super.onDestroy, so the platform receives an Activity the
        // framework has already torn down.
        Flow_HW_Platform.getInstance().onDestroy(FlowSdkUnityActivity.this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Flow_HW_Platform.getInstance().onRestart(FlowSdkUnityActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode pass through unchanged, so the platform can match results
        // from activities it started from this one.
        Flow_HW_Platform.getInstance().onActivityResult(FlowSdkUnityActivity.this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Flow_HW_Platform.getInstance().onNewIntent(FlowSdkUnityActivity.this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Flow_HW_Platform.getInstance().onWindowFocusChanged(FlowSdkUnityActivity.this, hasFocus);
    }
}
