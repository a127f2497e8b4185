/*
 * Connects a Unity game to the Flow_HW_Platform SDK on Android. Unity calls the public methods on
 * the one shared instance from getInstance. Each method turns its string or primitive arguments
 * into maps or lists, adds UnityPlayer.currentActivity where the platform call takes it, and
 * forwards to the platform singleton. Results come back through FlowSdkCallback or
 * FlowLoginCallback. getDataJson wraps each result as {"event": code, "data": payload}, and
 * UnitySendMessage delivers that text to the flowHwSDKCallback method of the GameObject named by
 * callback, which init stores and which is the only mutable state. Each SDK-facing method catches
 * Throwable and logs it, so errors are never thrown back into Unity.
 */
package com.valrorel.sdk.overseassdk.bridge.unity;

import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.Flow_HW_Platform;
import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * unity3d类
 */
public class FlowU3dBridge {

    /**
     * Prefix for every log line written by showLog and the error logs, so bridge output can be
     * filtered.
     */
    private static final String TAG = "[FlowU3dBridge]";

    /**
     * Created eagerly when the class loads; every caller shares it and therefore shares the
     * callback name that init stores.
     */
    private static final FlowU3dBridge instance = new FlowU3dBridge();
    /**
     * Unity method name used for every outgoing message; the event code inside the JSON tells the
     * receiver which operation finished.
     */
    private static final String FUN_NAME = "flowHwSDKCallback";

    /**
     * Returns the GameObject name stored by init, or the empty string if init has not yet stored
     * one.
     */
    public String getCallback() {
        return callback;
    }

    /**
     * Empty until init receives a non-empty name. The init, login, link and logout callback paths
     * skip sending while it is empty; the other callback paths send to whatever value it holds.
     */
    private String callback = "";

    public static FlowU3dBridge getInstance(){
        return instance;
    }

    private void showLog(String msg){
        LogUtil.d(TAG + "msg:" + msg);
    }

    /**
     * Builds the message body, for example getDataJson(9, {"ok":1}) gives
     * {"event":9,"data":{"ok":1}}. Codes used in this class: 0 init, 1 login, 2 reward ad, 3 full
     * video ad, 4 currency charge, 6 charge, 8 link, 9 logout, 10 save, 11 read, 12 review, 13
     * abtest. With org.json, putting a null data removes the key, so a null payload yields just
     * {"event":n}.
     */
    private JSONObject getDataJson(int event, JSONObject data){
        showLog("getDataJson event:" + event + ",data:" + data);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("event",event);
            json.put("data",data);
        }catch (Throwable t){
            t.printStackTrace();
        }
        return json;
    }

    /**
     * 初始化sdk
     * @param callback 接收回调的unity对象名
     */
    public void init(String callback, String appv, String params) {
        // TextUtils.isEmpty is true for both null and "", and either one stops init before the
        // field changes, so a previously stored name stays in effect.
        if(TextUtils.isEmpty(callback)){
            showLog("init callBack is null");
            return;
        }
        // Stored before appv is checked, so an init that later stops on an empty appv still
        // redirects all future messages to this GameObject.
        this.callback = callback;
        try {
            // Without appv the platform init is never called, so Unity never receives event 0 for
            // this call.
            if(TextUtils.isEmpty(appv)){
                showLog("init appv is null appv:" + appv);
                return;
            }
            // Stays null when params is empty, so in that case the platform receives null rather
            // than an empty map.
            HashMap<String, Object> sdkParams = null;
            // params is JSON object text, and only the two flags are read; any other keys are
            // ignored. optBoolean returns false for a missing key, so {"use_region":true} yields
            // hide_sdk_privacy=false and use_region=true. Malformed JSON throws before the
            // platform call and lands in the catch below.
            if(!TextUtils.isEmpty(params)) {
                sdkParams = new HashMap<>();
                JSONObject jsonObject = new JSONObject(params);
                boolean hideSdkPrivacy = jsonObject.optBoolean("hide_sdk_privacy");
                boolean useRegion = jsonObject.optBoolean("use_region");
                sdkParams.put("hide_sdk_privacy", hideSdkPrivacy);
                sdkParams.put("use_region", useRegion);
            }
            // The result code is dropped; only the JSON payload reaches Unity, as event 0.
            Flow_HW_Platform.getInstance().init(UnityPlayer.currentActivity, appv, sdkParams, new FlowSdkCallback() {
                @Override
                public void onFinished(int code, JSONObject json) {
                    initCallback(json);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "init err", t);
        }
    }

    private void initCallback(JSONObject data){
        if(TextUtils.isEmpty(this.callback)){
            showLog("init callBack is null");
            return;
        }
        try {
            // Arguments are the target GameObject name, the method to call on it, and the single
            // string argument, here the serialized event wrapper.
            UnityPlayer.UnitySendMessage(this.callback,FUN_NAME, getDataJson(0,data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "initCallback err", t);
        }
    }

    /**
     * 弹出登录界面
     */
    public void login(){
        try {
            showLog( "login start");
            // The same listener handles two outcomes: login results go out as event 1, and charge
            // results delivered to it go out as event 6.
            Flow_HW_Platform.getInstance().login(UnityPlayer.currentActivity, new FlowLoginCallback() {
                @Override
                public void onLoginFinished(int code, JSONObject data) {
                    loginCallback(data);
                }

                @Override
                public void onChargeFinished(int code, JSONObject data) {
                    chargeCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "login err", t);
        }
    }

    /**
     * Shared by login, customLoginToken and customLogin, so Unity sees event 1 no matter which
     * entry point started the flow.
     */
    private void loginCallback(JSONObject data){
        if(TextUtils.isEmpty(this.callback)){
            showLog("loginCallback callBack is null");
            return;
        }
        try{
            UnityPlayer.UnitySendMessage(this.callback,FUN_NAME, getDataJson(1,data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "loginCallback err", t);
        }
    }

    /**
     * 使用现有的token直接登陆
     */
    public void customLoginToken(){
        try {
            showLog( "customLoginToken start");
            // Routes results exactly like login, but starts through the platform's
            // customLoginToken entry point.
            Flow_HW_Platform.getInstance().customLoginToken(UnityPlayer.currentActivity, new FlowLoginCallback() {
                @Override
                public void onLoginFinished(int code, JSONObject data) {
                    loginCallback(data);
                }

                @Override
                public void onChargeFinished(int code, JSONObject data) {
                    chargeCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "customLoginToken err", t);
        }
    }

    /**
     * 使用指定的登陆类型登陆
     */
    public void customLogin(String type){
        try {
            showLog( "customLogin start type:" + type);
            // Uses the platform login overload that takes a type string, passed through unchanged;
            // results are routed as in login.
            Flow_HW_Platform.getInstance().login(UnityPlayer.currentActivity, type, new FlowLoginCallback() {
                @Override
                public void onLoginFinished(int code, JSONObject data) {
                    loginCallback(data);
                }

                @Override
                public void onChargeFinished(int code, JSONObject data) {
                    chargeCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "customLogin err", t);
        }
    }

    /**
     * 获取关联列表
     * @return 返回json格式的列表
     */
    public String getLinkedList(){
        // Returns the platform's string as given, or "" when the call throws, so Unity cannot tell
        // an error from an empty result.
        try {
            return Flow_HW_Platform.getInstance().getLinkedList();
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "getLinkedList err", t);
        }
        return "";
    }

    /**
     * 关联接口
     * @param type 关联类型
     * @param change 是否关联后切换
     */
    public void link(String type, boolean change) {
        try {
            showLog( "link start type:" + type + ",sw:" + change);
            // The change flag is passed through untouched; the result reaches Unity as event 8.
            Flow_HW_Platform.getInstance().link(UnityPlayer.currentActivity, type, change, new FlowSdkCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    linkCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "link err", t);
        }
    }

    private void linkCallback(JSONObject data){
        if(TextUtils.isEmpty(this.callback)){
            showLog("linkCallback callBack is null");
            return;
        }
        try{
            // Event 8 marks the link result.
            UnityPlayer.UnitySendMessage(this.callback,FUN_NAME, getDataJson(8,data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "linkCallback err", t);
        }
    }

    /**
     * 注销接口
     */
    public void logout(){
        try {
            showLog("logout start");
            // The result reaches Unity as event 9.
            Flow_HW_Platform.getInstance().logout(UnityPlayer.currentActivity, new FlowSdkCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    logoutCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "logout err", t);
        }
    }

    private void logoutCallback(JSONObject data){
        if(TextUtils.isEmpty(this.callback)){
            showLog("logoutCallback callBack is null");
            return;
        }
        try{
            // Event 9 marks the logout result.
            UnityPlayer.UnitySendMessage(this.callback,FUN_NAME, getDataJson(9,data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "logoutCallback err", t);
        }
    }

    /**
     * Flattens params to string values. Each top-level value is converted with toString, so
     * {"level":3,"vip":true} becomes level="3" and vip="true", and a nested object becomes its
     * JSON text. An empty params sends an empty map, not null as in init. No callback is passed,
     * so nothing returns to Unity.
     */
    public void pushEvent(String event, String params, boolean isRealTime) {
        try {
            showLog("pushEvent start event:" + event + ",data:" + params + ",media:" + isRealTime);
            HashMap<String, Object> sdkParams = new HashMap<>();
            if(!TextUtils.isEmpty(params)){
                JSONObject json = new JSONObject(params);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    // A JSON null value comes back from opt as JSONObject.NULL, whose toString is
                    // "null", so the key is kept with that text.
                    String value = json.opt(key).toString();
                    sdkParams.put(key,value);
                }
            }
            Flow_HW_Platform.getInstance().pushEvent(UnityPlayer.currentActivity,event, isRealTime, sdkParams);
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "pushEvent err", t);
        }
    }

    /**
     * 奖励广告预加载
     */
    public void rewardAdPreload(String unionId){
        // Only forwards the id; there is no callback, so Unity receives no message from a preload.
        try {
            showLog( "rewardAdPreload start");
            Flow_HW_Platform.getInstance().rewardAdPreload(UnityPlayer.currentActivity, unionId);
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "rewardAdPreload err", t);
        }
    }

    /**
     * 显示奖励广告
     */
    public void rewardAdShow(String unionId, String placement, String extras){
        // extras is flattened into string values the same way as in pushEvent. Note that the
        // platform call takes placement before unionId, the reverse of this method's parameter
        // order.
        try {
            showLog("rewardAdShow start");
            HashMap<String, Object> sdkParams = new HashMap<>();
            if(!TextUtils.isEmpty(extras)){
                JSONObject json = new JSONObject(extras);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    String value = json.opt(key).toString();
                    sdkParams.put(key,value);
                }
            }
            Flow_HW_Platform.getInstance().rewardAdShow(UnityPlayer.currentActivity, placement, unionId, sdkParams,  new FlowSdkCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    rewardAdShowCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "rewardAdShow err", t);
        }
    }

    private void rewardAdShowCallback(JSONObject data){
        try {
            // Sends event 2 to the name in callback as it is when the ad result arrives, without
            // the emptiness check used by the login paths.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(2, data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "rewardAdShowCallback err", t);
        }
    }

    /**
     * 全屏视频广告预加载
     */
    public void fullVideoAdPreload(String unionId){
        try {
            showLog("fullVideoAdPreload start:" + unionId);
            // Forwards the id only; no result is sent to Unity.
            Flow_HW_Platform.getInstance().fullVideoAdPreload(UnityPlayer.currentActivity, unionId);
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "fullVideoAdPreload err", t);
        }
    }

    /**
     * 显示全屏视频广告
     */
    public void fullVideoAdShow(String unionId, String placement, String extras){
        // extras is flattened as in rewardAdShow, and placement is again passed before unionId to
        // the platform.
        try {
            showLog("fullVideoAdShow start");
            HashMap<String, Object> sdkParams = new HashMap<>();
            if(!TextUtils.isEmpty(extras)){
                JSONObject json = new JSONObject(extras);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    String value = json.opt(key).toString();
                    sdkParams.put(key,value);
                }
            }
            Flow_HW_Platform.getInstance().fullVideoAdShow(UnityPlayer.currentActivity, placement, unionId, sdkParams, new FlowSdkCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    fullVideoAdShowCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "fullVideoAdShow err", t);
        }
    }

    private void fullVideoAdShowCallback(JSONObject data){
        try {
            // Event 3 marks the full-screen video ad result.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(3, data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "fullVideoAdShowCallback err", t);
        }
    }

    /**
     * Width and height are forwarded as given, with no range check here.
     */
    public void nativeAdPreload(String unionId, int width, int height){
        try {
            showLog("nativeAdPreload start unionId:" + unionId + ",width:" + width + ",height:" + height);
            Flow_HW_Platform.getInstance().nativeAdPreload(UnityPlayer.currentActivity, unionId, width, height);
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "nativeAdPreload err", t);
        }
    }

    public void nativeAdShow(String unionId, String placement, int width, int height,int x, int y){
        try {
            showLog("nativeAdShow start unionId:" + unionId + ",pname:" + placement + ",width:" + width + ",height:" + height + ",x:" + x + ",y:" + y);
            // Placement comes before unionId in the platform call. The result is only written to
            // the debug log and is never sent to Unity.
            Flow_HW_Platform.getInstance().nativeAdShow(UnityPlayer.currentActivity, placement, unionId, width, height, x, y, new FlowSdkCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    showLog("nativeAdShow callback:" + data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "nativeAdShow err", t);
        }
    }

    public void nativeAdClose(String unionId, String placement){
        try {
            showLog("nativeAdClose start unionId:" + unionId + ",pname:" + placement);
            // The argument order is swapped here as well: placement, then unionId.
            Flow_HW_Platform.getInstance().nativeAdClose(UnityPlayer.currentActivity, placement, unionId);
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "nativeAdClose err", t);
        }
    }

    /**
     * data must be JSON array text of objects, and all banners are collected into one list and
     * shown in a single platform call. Missing fields take the opt defaults, "" for strings and 0
     * for ints, so [{"pname":"home","width":320,"height":50}] gives one map with uniondId "",
     * index 0, x 0 and y 0. Any parse error drops the whole batch.
     */
    public void pageBannerAdShow(String data){
        try {
            showLog("pageBannerAdShow start data:" + data);
            JSONArray arr = new JSONArray(data);
            List<HashMap<String, Object>> list = new ArrayList<>();
            for(int i = 0;i < arr.length(); i++){
                // getJSONObject throws when an element is not an object, which aborts the loop and
                // sends nothing to the platform.
                JSONObject json = arr.getJSONObject(i);
                if(json == null){
                    continue;
                }
                String pname = json.optString("pname");
                // Both read from the JSON and written to the map under the key uniondId, so Unity
                // must send that exact spelling.
                String unionId = json.optString("uniondId");
                int index = json.optInt("index");
                int width = json.optInt("width");
                int height = json.optInt("height");
                int x = json.optInt("x");
                int y = json.optInt("y");

                HashMap<String, Object> bannerParams = new HashMap<>();
                bannerParams.put("pname", pname);
                bannerParams.put("uniondId", unionId);
                bannerParams.put("index", index);
                bannerParams.put("width", width);
                bannerParams.put("height", height);
                bannerParams.put("x", x);
                bannerParams.put("y", y);
                list.add(bannerParams);
            }

            Flow_HW_Platform.getInstance().pageBannerShow(UnityPlayer.currentActivity, list);
        }catch (Throwable t){
            t.printStackTrace();
            // The message and the raw input are wrapped in a new Throwable, so the error log shows
            // the offending JSON; the original stack trace is printed just above.
            Throwable t1 = new Throwable("pageBannerAdShow err:" + t.getMessage() + ",data:" + data);
            LogUtil.e(TAG + "pageBannerAdShow err", t1);
            showLog("pageBannerAdShow err:" + t.getMessage() + ",data:" + data);
        }
    }

    /**
     * 充值代币
     */
    public void chargeCurrency(){
        try {
            showLog("chargeCurrency start ");
            // No activity is passed to chargeCode; the result reaches Unity as event 4.
            Flow_HW_Platform.getInstance().chargeCode(new FlowSdkCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    chargeCurrencyCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "chargeCurrency err", t);
        }
    }

    private void chargeCurrencyCallback(JSONObject data){
        try {
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(4, data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "chargeCurrencyCallback err", t);
        }
    }

    /**
     * 恢复购买
     */
    public void chargeRecovery(){
        try {
            showLog("chargeRecovery start ");
            // Takes no arguments or callback, so this method sends nothing to Unity itself.
            Flow_HW_Platform.getInstance().shopRecovery();
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "chargeRecovery err", t);
        }
    }

    /**
     * 充值接口
     * @param params json格式的充值参数
     */
    public void charge(String params){
        // params is flattened as in pushEvent. No callback is passed here; in this class, event 6
        // is sent only from the onChargeFinished handlers given to login, customLoginToken and
        // customLogin.
        try {
            showLog("charge start  data:" + params);
            HashMap<String, Object> sdkParams = new HashMap<>();
            if(!TextUtils.isEmpty(params)){
                JSONObject json = new JSONObject(params);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    String value = json.opt(key).toString();
                    sdkParams.put(key,value);
                }
            }
            Flow_HW_Platform.getInstance().charge(UnityPlayer.currentActivity, sdkParams);

        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "charge err", t);
        }
    }

    private void chargeCallback(JSONObject data){
        try {
            // Event 6 is the charge result. It is reached only through the login listeners.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(6, data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "chargeCallback err", t);
        }
    }

    /**
     * 充值完成
     */
    public void chargeFinish(String orderSn){
        try {
            showLog("chargeFinish start  orderSn:" + orderSn);
            // The order id is forwarded unchanged, including null or empty values.
            Flow_HW_Platform.getInstance().chargeFinish(orderSn);

        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "chargeFinish err", t);
        }
    }

    /**
     * 展示隐私协议
     */
    public void showPrivate() {
        try {
            showLog("showPrivate start");
            // Plain forward with no arguments and no result sent to Unity.
            Flow_HW_Platform.getInstance().showPrivate();
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "showPrivate err", t);
        }
    }

    /**
     * 进入个人中心界面
     */
    public void showUser() {
        try {
            showLog("showUser start");
            // Plain forward with no arguments and no result sent to Unity.
            Flow_HW_Platform.getInstance().showUser();
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "showUser err", t);
        }
    }

    /**
     * 保存游戏数据到平台
     * @param roleId 角色id
     * @param data 游戏数据
     */
    public void remoteDataSave(String roleId, String data) {
        try {
            showLog("remoteDataSave start roleId:" + roleId + ",data:" + data);
            // The callback parameter named data shadows the method's data string. Inside
            // onFinished it refers to the platform result, not to the saved game data.
            Flow_HW_Platform.getInstance().remoteDataSave(roleId, data, new FlowSdkCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    remoteDataSaveCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "remoteDataSave err", t);
        }
    }

    private void remoteDataSaveCallback(JSONObject data){
        try {
            // Event 10 is the save result.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(10, data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "remoteDataSaveCallback err", t);
        }
    }

    /**
     * 从平台读取保存的存档数据
     * @param roleId 角色id
     */
    public void remoteDataRead(String roleId) {
        try {
            showLog("remoteDataRead start roleId:" + roleId);
            // The stored data comes back through the callback as event 11, not as a return value.
            Flow_HW_Platform.getInstance().remoteDataRead(roleId, new FlowSdkCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    remoteDataReadCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "remoteDataRead err", t);
        }
    }

    private void remoteDataReadCallback(JSONObject data){
        try {
            // Event 11 carries the read result.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(11, data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "remoteDataReadCallback err", t);
        }
    }

    /**
     * 请求应用评价
     */
    public void requestReview() {
        try {
            showLog("requestReview start");
            // Needs the current activity; the result reaches Unity as event 12.
            Flow_HW_Platform.getInstance().requestReview(UnityPlayer.currentActivity, new FlowSdkCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    requestReviewCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "requestReview err", t);
        }
    }

    private void requestReviewCallback(JSONObject data){
        try {
            // Event 12 marks the review request result.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(12, data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "requestReviewCallback err", t);
        }
    }

    /**
     * 获取abtest配置
     */
    public void abtestConfig() {
        try {
            showLog("abtestConfig start");
            // Needs the current activity; the configuration reaches Unity as event 13.
            Flow_HW_Platform.getInstance().abtestConfig(UnityPlayer.currentActivity, new FlowSdkCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    abtestConfigCallback(data);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "abtestConfig err", t);
        }
    }

    private void abtestConfigCallback(JSONObject data){
        try {
            // Event 13 carries the abtest configuration payload.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(13, data).toString());
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(TAG + "abtestConfigCallback err", t);
        }
    }
}
