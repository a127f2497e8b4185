/*
 * Declares what a platform implementation offers the game: setup, login, charging, account
 * linking, event and remote-data calls, a nested set of ad actions, and the Activity lifecycle
 * events a host forwards. Results come back through FlowSdkCallback or FlowLoginCallback as an int
 * code with a JSONObject. Several calls take no callback at all, such as charge, pushEvent and
 * every lifecycle hook except onResume and onBackPressed.
 */
package com.valrorel.sdk.overseassdk.api;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

public interface FlowHwSdkStatus {
    void init(final Activity activity, String appVersion, HashMap<String, Object> obj, final FlowSdkCallback flowSdkCallback);
    void login(Activity activity, final FlowLoginCallback callback);
    /**
     * This overload names the login type as a string; the two-argument login leaves that choice to
     * the implementation.
     */
    void login(Activity activity, String loginType, final FlowLoginCallback callback);
    void customLoginToken(Activity activity, final FlowLoginCallback flowLoginCallback);

    void chargeCode(FlowSdkCallback flowSdkCallback);
    void exit(Activity activity, FlowSdkCallback flowSdkCallback);
    void logout(Activity activity, FlowSdkCallback callback);
    /**
     * orderInfo carries the charge details as loose key-value pairs. This method takes no callback.
     */
    void charge(Activity activity, HashMap<String, Object> orderInfo);
    void link(Activity activity, String accountType, boolean change, FlowSdkCallback callback);
    String getLinkedList();
    String getLinkList();
    void shopRecovery();
    void showUser();
    void showPrivate();
    void requestReview(Activity activity, FlowSdkCallback callback);

    void abtestConfig(Activity activity, FlowSdkCallback callback);
    /**
     * immediately uploads the event at once instead of queuing it.
     */
    void pushEvent(Activity activity, String eventName, boolean immediately, HashMap<String, Object> params);
    void remoteDataSave(String roleId, String data, FlowSdkCallback callback);
    void remoteDataRead(String roleId, FlowSdkCallback callback);

    /**
     * Each ad kind pairs a preload by ad unit id with a show call that reports through a callback;
     * native ads also carry an int width and height and, when shown, an x and y position.
     */
    public interface AdAction {
        void rewardAdPreload(Activity activity, String rewardId);
        void rewardAdShow(Activity activity, String placement, String adUnitId, HashMap<String, Object> params, FlowSdkCallback flowSdkCallback);

        void fullVideoAdPreload(Activity activity, String fullVideoId);
        void fullVideoAdShow(Activity activity, String placement, String adUnitId, HashMap<String, Object> params, FlowSdkCallback flowSdkCallback);

        void nativeAdPreload(Activity activity, String adUnitId, int width,int height);
        void nativeAdShow(Activity activity, String placement , String adUnitId, int width, int height, int x, int y, FlowSdkCallback flowSdkCallback);
        void nativeAdClose(Activity activity, String placement, String adUnitId);
        void pageBannerShow(Activity activity, List<HashMap<String, Object>> pageBannerParams);
    }

    /**
     * Unlike the other lifecycle hooks, onResume takes a callback, as does onBackPressed.
     */
    void onResume(Activity activity, FlowSdkCallback callback);
    void onRestart(Activity activity);
    void onPause(Activity activity);
    void onNewIntent(Activity activity, Intent intent);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onWindowFocusChanged(Activity activity, boolean hasFocus);
    /**
     * Receives the raw request code, result code and Intent from the host Activity's own
     * onActivityResult.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    /**
     * chargeFinish identifies a finished charge only by its order id and returns nothing.
     */
    void chargeFinish(String orderId);
    void onBackPressed(Activity activity, FlowSdkCallback flowSdkCallback);
}
