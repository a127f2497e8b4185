/*
 * Public facade of the SDK: a single eagerly created instance implements FlowHwSdkStatus and its
 * AdAction sub-interface, and every method forwards its arguments unchanged to the
 * FlowHwSdkManager singleton, which does the login, payment, event, cloud-data, lifecycle,
 * permission and ad work. The host game calls init and relays its Activity lifecycle callbacks,
 * permission results and back presses through the matching methods here. Only init, showPrivate,
 * showUser and the two permission methods catch Throwable and print it; in every other method an
 * exception from the manager reaches the caller.
 */
package com.valrorel.sdk.overseassdk;

import android.app.Activity;
import android.content.Intent;

import com.valrorel.sdk.overseassdk.api.FlowHwSdkStatus;
import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;

import java.util.HashMap;
import java.util.List;

public class Flow_HW_Platform implements FlowHwSdkStatus,FlowHwSdkStatus.AdAction {
    private static final String TAG = "[Flow_HW_Platform]";
    /**
     * Created at class load, so getInstance() never returns null and needs no locking.
     */
    private static Flow_HW_Platform instance = new Flow_HW_Platform();

    public static Flow_HW_Platform getInstance() {
        return instance;
    }

    /**
     * A failing manager init only prints a stack trace here; whether callback is then invoked is
     * up to the manager, not this method.
     */
    @Override
    public void init(Activity act, String appVersion, HashMap<String, Object> params, FlowSdkCallback callback) {
        try {
            FlowHwSdkManager.getInstance().init(act, appVersion, params, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Two login overloads: this one also passes a login type string, which is not validated here.
     */
    @Override
    public void login(Activity act, String type, FlowLoginCallback callback) {
        FlowHwSdkManager.getInstance().login(act, type, callback);
    }

    @Override
    public void login(Activity act, FlowLoginCallback callback) {
        FlowHwSdkManager.getInstance().login(act, callback);
    }

    @Override
    public void logout(Activity act, FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().logout(act, callback);
    }

    @Override
    public void pushEvent(Activity act, String eventName, boolean onlineFlag, HashMap<String, Object> params) {
        FlowHwSdkManager.getInstance().pushEvent(act, eventName, onlineFlag, params);
    }

    @Override
    public void shopRecovery() {
        FlowHwSdkManager.getInstance().shopRecovery();
    }

    /**
     * The order id goes to the manager as given; nothing here checks it against an earlier
     * charge() call.
     */
    @Override
    public void chargeFinish(String orderId) {
        FlowHwSdkManager.getInstance().chargeFinish(orderId);
    }

    /**
     * orderInfo is passed through as-is and no callback is taken, so this method itself reports no
     * charge result.
     */
    @Override
    public void charge(Activity act, HashMap<String, Object> orderInfo) {
        FlowHwSdkManager.getInstance().charge(act, orderInfo);
    }

    @Override
    public void chargeCode(FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().chargeCode(callback);
    }

    @Override
    public void abtestConfig(Activity act, FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().abtestConfig(act, callback);
    }

    @Override
    public void customLoginToken(Activity act, FlowLoginCallback callback) {
        FlowHwSdkManager.getInstance().customLoginToken(act, callback);
    }

    /**
     * Both link-list getters return the manager's String directly, with no caching or null
     * handling here.
     */
    @Override
    public String getLinkList() {
        return FlowHwSdkManager.getInstance().getLinkList();
    }

    @Override
    public String getLinkedList() {
        return FlowHwSdkManager.getInstance().getLinkedList();
    }

    @Override
    public void link(Activity act, String type, boolean change, FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().link(act, type, change, callback);
    }

    /**
     * Here the first argument is the role id String, not an Activity as in the other methods.
     */
    @Override
    public void remoteDataSave(String roleId, String data, FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().remoteDataSave(roleId, data, callback);
    }

    @Override
    public void remoteDataRead(String roleId, FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().remoteDataRead(roleId, callback);
    }

    @Override
    public void requestReview(Activity act, FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().requestReview(act, callback);
    }

    @Override
    public void exit(Activity act, FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().exit(act, callback);
    }

    /**
     * showPrivate and showUser take no Activity and are guarded, so any Throwable from the manager
     * only prints a stack trace and the call returns normally.
     */
    @Override
    public void showPrivate() {
        try {
            FlowHwSdkManager.getInstance().showPrivate();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void showUser() {
        try {
            FlowHwSdkManager.getInstance().showUser();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * The lifecycle relays are unguarded, so an exception from the manager propagates into the
     * host Activity's own lifecycle method.
     */
    @Override
    public void onCreate(Activity activity) {
        FlowHwSdkManager.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        FlowHwSdkManager.getInstance().onStart(activity);
    }

    /**
     * onResume and onBackPressed are the only lifecycle relays that also take a callback.
     */
    @Override
    public void onResume(Activity activity, FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().onResume(activity, callback);
    }

    @Override
    public void onRestart(Activity activity) {
        FlowHwSdkManager.getInstance().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        FlowHwSdkManager.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        FlowHwSdkManager.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        FlowHwSdkManager.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        FlowHwSdkManager.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        FlowHwSdkManager.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FlowHwSdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(Activity activity, FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().onBackPressed(activity, callback);
    }

    public void onRequestRunPermission(Activity activity, List<String> permissionRequests, FlowSdkCallback callback){
        try {
            FlowHwSdkManager.getInstance().onRequestRunPermission(activity,permissionRequests,callback);
        }catch (Throwable tr){
            tr.printStackTrace();
        }
    }

    /**
     * Takes the arguments of Activity.onRequestPermissionsResult plus the Activity; the arrays are
     * passed by reference without length checks.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        try {
            FlowHwSdkManager.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
        }catch (Throwable tr){
            tr.printStackTrace();
        }
    }

    /**
     * Preloads take only an ad unit id; the matching show call adds a placement name, extra params
     * and a callback for the outcome.
     */
    @Override
    public void fullVideoAdPreload(Activity activity, String adUnitId) {
        FlowHwSdkManager.getInstance().fullVideoAdPreload(activity,adUnitId);
    }

    @Override
    public void fullVideoAdShow(Activity activity, String placement, String adUnitId, HashMap<String, Object> params, FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().fullVideoAdShow(activity,placement,adUnitId,params,callback);
    }

    @Override
    public void rewardAdPreload(Activity activity, String adUnitId) {
        FlowHwSdkManager.getInstance().rewardAdPreload(activity,adUnitId);
    }

    @Override
    public void rewardAdShow(Activity activity, String placement, String adUnitId, HashMap<String, Object> params, FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().rewardAdShow(activity,placement,adUnitId,params,callback);
    }

    /**
     * Each map in the list describes one banner; the list goes to the manager unchecked, and no
     * callback reports the result.
     */
    @Override
    public void pageBannerShow(Activity activity, List<HashMap<String,Object>> pageBannerList) {
        FlowHwSdkManager.getInstance().pageBannerShow(activity,pageBannerList);
    }



    /**
     * Size arguments come in width, height order, and nativeAdShow adds x, y after them.
     * AppLovinModel's MREC methods take them in the same order.
     */
    @Override
    public void nativeAdPreload(Activity activity, String adUnitId, int width, int height) {
        FlowHwSdkManager.getInstance().nativeAdPreload(activity,adUnitId,width,height);
    }

    @Override
    public void nativeAdShow(final Activity activity, String placement, final String adUnitId, int width, int height, int x, int y, final FlowSdkCallback callback) {
        FlowHwSdkManager.getInstance().nativeAdShow(activity,placement,adUnitId,width,height,x,y,callback);
    }

    /**
     * Takes only the placement and ad unit id; size and position are not passed when closing.
     */
    @Override
    public void nativeAdClose(Activity activity, String placement, String adUnitId) {
        FlowHwSdkManager.getInstance().nativeAdClose(activity,placement,adUnitId);
    }
}
