package com.valrorel.sdk.overseassdk.api;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

/**
 * Platform contract covering setup, login and linking, payment, events, remote data, ads and
 * activity lifecycle forwarding.
 */
public interface FlowHwSdkStatus {
    /**
     * obj carries extra init options as loose key-value pairs. The outcome is reported through
     * flowSdkCallback.
     */
    void init(final Activity activity, String appId, HashMap<String, Object> obj, final FlowSdkCallback flowSdkCallback);
    void login(Activity activity, final FlowLoginCallback callback);
    void login(Activity activity, String loginType, final FlowLoginCallback callback);
    void customLoginToken(Activity activity, final FlowLoginCallback flowLoginCallback);

    void chargeCode(FlowSdkCallback flowSdkCallback);
    void exit(Activity activity, FlowSdkCallback flowSdkCallback);
    void logout(Activity activity, FlowSdkCallback callback);
    /**
     * roleInfo carries the charge details as loose key-value pairs. This method takes no callback.
     */
    void charge(Activity activity, HashMap<String, Object> roleInfo);
    void link(Activity activity, String accountType, boolean isBinded, FlowSdkCallback callback);
    String getLinkedList();
    String getLinkList();
    void shopRecovery();
    void showUser();
    void showPrivate();
    void requestReview(Activity activity, FlowSdkCallback callback);

    void abtestConfig(Activity activity, FlowSdkCallback callback);
    /**
     * isSync is passed as a String, not a boolean.
     */
    void pushEvent(Activity activity, String isSync, boolean showLog, HashMap<String, Object> obj);
    void remoteDataSave(String saveData, String savePath, FlowSdkCallback callback);
    void remoteDataRead(String readPath, FlowSdkCallback callback);

    /**
     * Ad operations form a separate nested contract, so they can be implemented apart from the
     * platform calls.
     */
    public interface AdAction {
        void rewardAdPreload(Activity activity, String rewardId);
        void rewardAdShow(Activity activity, String x4, String rewardId, HashMap<String, Object> obj, FlowSdkCallback flowSdkCallback);

        void fullVideoAdPreload(Activity activity, String fullVideoId);
        void fullVideoAdShow(Activity activity, String x4, String fullVideoId, HashMap<String, Object> obj, FlowSdkCallback flowSdkCallback);

        void nativeAdPreload(Activity activity, String adNative, int left,int top);
        void nativeAdShow(Activity activity, String x4 , String adNative, int width, int height, int y_offet, int y_type, FlowSdkCallback flowSdkCallback);
        void nativeAdClose(Activity activity, String x4, String adNative);
        void pageBannerShow(Activity activity, List<HashMap<String, Object>> pageBannerParams);
    }

    /**
     * Per-activity lifecycle hooks. Each takes the activity that received the event.
     */
    void onResume(Activity activity, FlowSdkCallback adsPlay);
    void onRestart(Activity activity);
    void onPause(Activity activity);
    void onNewIntent(Activity activity, Intent intent);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onWindowFocusChanged(Activity activity, boolean hasFocus);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    void chargeFinish(String itemNumber);
    void onBackPressed(Activity activity, FlowSdkCallback flowSdkCallback);
}
