/*
 * Serves as the one entry object for the SDK. init may show a consent view, then asks for runtime
 * permissions, starts each subsystem and waits for remote config before it sets isInit and replies
 * with device and version data. Login, logout, event, purchase and ad calls check isInit first.
 * The three login variants share the isLogin guard, and after a successful login they install a
 * pay callback in GooglePlayModel that charge and shopRecovery later read back and that clears
 * isCharging and isRecovery. The RECORDING_SCREEN channel value makes init wait on
 * checkWhiteDevice and makes ad calls skip or report success without an ad. onStop and onResume
 * track background state so a return to the foreground can be reported.
 */
package com.valrorel.sdk.overseassdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.ad.model.AppLovinModel;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.analytics.reporthandler.FlowSdkReportHandler;
import com.valrorel.sdk.overseassdk.api.FlowHwSdkStatus;
import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.api.OkHttpInterface;
import com.valrorel.sdk.overseassdk.buy.BuyManager;
import com.valrorel.sdk.overseassdk.buy.paymodel.GooglePlayModel;
import com.valrorel.sdk.overseassdk.commom.ApkInfo;
import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.db.buy.GoogleDbUtil;
import com.valrorel.sdk.overseassdk.db.buy.GoogleOrderFinishUtil;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.login.manager.SwitchAccountManager;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.push.FlowFirebaseMessageUtil;
import com.valrorel.sdk.overseassdk.statistics.FlowFirebaseRemoteConfig;
import com.valrorel.sdk.overseassdk.storage.StorageUtils;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.fragment.ProtocolView1;
import com.valrorel.sdk.overseassdk.ui.fragment.StartProtocolFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.UserProtocolDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FlowHwSdkManager implements FlowHwSdkStatus, FlowHwSdkStatus.AdAction {
    private final static String TAG = "[FlowHwSdkManager]";
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object and the
     * instance fields below act as process-wide state.
     */
    private static FlowHwSdkManager instance = new FlowHwSdkManager();
    /**
     * Once set true by finishInit, this stays true for the process; every public entry point checks
     * it first.
     */
    private static boolean isInit = false;
    /**
     * Shared Gson, built on the first getGson call and reused after that.
     */
    private static Gson gson = null;
    /**
     * Bound to the main looper, so the delayed checkWhiteDevice retries (3000 ms) run on the UI
     * thread.
     */
    static Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Counter added to each pushed event's "id" after the process start time. It starts at 1 and
     * goes up by one for each event that has a map, so ids run S_1, S_2 and so on for start time
     * S.
     */
    private static int pushEventId = 1;
    /**
     * Set by init. showPrivateFragment and the shopRecovery loading dialog read it, so those only
     * work after init has been called.
     */
    private Activity mActivity;
    /**
     * True while a shopRecovery is pending. A second shopRecovery while it is true cancels the
     * pending one instead of starting another. The pay callback installed after login resets it.
     */
    boolean isRecovery = false;
    /**
     * Set true by onStop when the app leaves the foreground, and cleared by onResume once the app
     * is back in front.
     */
    private boolean isBackground = false;
    /**
     * Holds the second "_^"-separated part of the decoded checkWhiteDevice result. It stays empty
     * until that check succeeds.
     */
    private String whiteDeviceId = "";
    /**
     * Only ever set to true, from the init param "use_region". Passing false leaves the current
     * value.
     */
    private boolean useRegion = false;

    /**
     * Stays true after any successful login, even if a later login fails. Only logout clears it.
     */
    boolean loginSuccess = false;
    /**
     * True from the start of a login call until its callback arrives. It rejects a second
     * overlapping login from any of the three login entry points.
     */
    boolean isLogin = false;
    /**
     * Set by charge just before BuyManager.buy. It is cleared by the pay callback or when charge
     * catches an exception, and while it is true a new charge is rejected.
     */
    boolean isCharging = false;

    public Activity getActivity() {
        return mActivity;
    }

    public static FlowHwSdkManager getInstance() {
        return instance;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public String getWhiteDeviceId() {
        return whiteDeviceId;
    }

    /**
     * Package-private. checkWhiteDevice calls it once the decoded result has at least two parts.
     */
    final void setWhiteDeviceId(String whiteId) {
        this.whiteDeviceId = whiteId;
    }

    /**
     * Asks for runtime permissions, then on grant (1) starts each subsystem in its own try block,
     * so one failing does not stop the rest. It then moves on to finishInit, directly or after the
     * recording-screen check.
     */
    private void onRequestRunPermission(Activity activity, FlowSdkCallback callback) {
        // Passes a null permission list to the public overload. The callback below receives the
        // grant result.
        try {
            onRequestRunPermission(activity, null, new FlowSdkCallback() {
                @Override
                public void onFinished(int retCode, JSONObject respJsonObject) {
                    // retCode 1 means the permissions were granted. Any other value goes to the
                    // failure branch below.
                    if (retCode == 1) {
                        try {
                            // Tags crash reports with the SDK device id, so crashes can be matched
                            // to the did sent in the init reply.
                            FirebaseCrashlytics.getInstance().setUserId(DeviceInfoModel.getInstance().getDeviceID(activity));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        try {
                            FlowFirebaseAnalytics.asynGetFirebaseAppInstanceId();
                            FlowFirebaseAnalytics.getFirebaseToken();
                            FlowFirebaseAnalytics.getInstanceId();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        try {
                            FlowSdkReportHandler.getInstance().check();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        try {
                            GoogleDbUtil.getInstance().init(activity);
                            GoogleOrderFinishUtil.getInstance().init(activity);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        try {
                            GooglePlayModel.getInstance().init(activity);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        try {
                            AnalyticsUtils.getInstance().uploadHeartBeat(true);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        try {
                            FlowFirebaseMessageUtil.getInstance().initSdk(activity);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        try {
                            LoginManager.getInstance().init(activity);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        try {
                            // The AppLovin result is only logged. Init does not wait for the ad
                            // SDK before it moves on.
                            AppLovinModel.getInstance().initSdk(activity, new FlowSdkCallback() {
                                @Override
                                public void onFinished(int state, JSONObject respData) {
                                    LogUtil.d(TAG + "AppLovinModel init result:" + respData.toString() + ",code:" + state);
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        //判断是否录屏审核模式
                        String isRecordingScreen = MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
                        // In recording-screen mode finishInit runs only when checkWhiteDevice
                        // reports success, and that happens only after the server returns a
                        // decodable result. Until then the caller's init callback is not called.
                        if (isRecordingScreen.equals("1")) {
                            checkWhiteDevice(new FlowSdkCallback() {
                                @Override
                                public void onFinished(int ret, JSONObject checkRet) {
                                    // 需要录屏
                                    LogUtil.d(TAG + "checkWhiteDevice RECORDING_SCREEN success");

                                    finishInit(activity, callback);
                                }
                            });
                        } else {
                            // 不需要录屏
                            finishInit(activity, callback);
                        }
                    } else {
                        // Permission was not granted, so the caller gets 0 (with msg "init fail")
                        // and isInit stays false.
                        try {
                            // The failure reply has the same ret/msg/os shape as the success reply
                            // in finishInit, so the caller can parse both the same way.
                            JSONObject json = new JSONObject();
                            json.put("ret", 0);
                            json.put("msg", "init fail");
                            json.put("os", "android");
                            callback.onFinished(0, json);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("onRequestRunPermission", e);
            // Reached only when the permission request itself throws synchronously. A denial is
            // handled by the else branch above instead.
            callback.onFinished(0, MyCommon.jsonMsg("申请权限失败"));
        }
    }

    /**
     * Sends start type 1 on the very first launch and records a "first_open" preference so later
     * launches send 2. onResume sends 3 when the app returns from the background.
     */
    private void startEvent(Activity activity) {
        String first_open = SpUtil.getInstance().getSpData(activity, "first_open", "first_open");
        if (TextUtils.isEmpty(first_open)) {
            SpUtil.getInstance().saveSp(activity, "first_open", "first_open", "first_open");
            AnalyticsUtils.getInstance().startEvent(1);
        } else {
            AnalyticsUtils.getInstance().startEvent(2);
        }
    }

    /**
     * isInit is set only inside the remote-config callback, so the SDK counts as initialized only
     * after config returns. Login types come from remote config first, then from LoginManager's
     * integrator parameter, and otherwise default to "fb,guest".
     */
    final void finishInit(Activity activity, FlowSdkCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            FlowFirebaseRemoteConfig.getInstance().init(activity, new FlowSdkCallback() {
                @Override
                public void onFinished(int ret, JSONObject jsonObj) {
                    LogUtil.d("[FlowHwSdkManager] FlowFirebaseRemoteConfig finish");
                    // Set before the reply is built and sent. Calls the integrator makes from
                    // inside its init callback, such as login, therefore already pass the isInit
                    // check.
                    isInit = true;

                    String loginTypes = FlowFirebaseRemoteConfig.getInstance().getLoginTypes();
                    //后台没下预设值，使用接入方参数
                    if (TextUtils.isEmpty(loginTypes)) {
                        loginTypes = LoginManager.getInstance().getLoginParam();
                        //接入方没设置，使用默认值
                        if (TextUtils.isEmpty(loginTypes)) {
                            // Example: remote config returns empty and no integrator param is set,
                            // so login_types in the reply is "fb,guest".
                            loginTypes = "fb,guest";
                        }
                    }

                    try {
                        jsonObject.put("ret", 1);
                        jsonObject.put("msg", UIManager.getText("flow_os_initialized_successfully"));
                        jsonObject.put("did", DeviceInfoModel.getInstance().getDeviceID(activity));
                        jsonObject.put("os", "android");
                        // Reads back the appv that init saved to preferences before it requested
                        // permissions.
                        jsonObject.put("appv", SpUtil.getInstance().getSpData(activity, "appv", "appv"));
                        jsonObject.put("pkgv", ApkInfo.getApkVersion(activity));
                        jsonObject.put("sdkv", FlowOverseasApplication.getSdkV());
                        jsonObject.put("login_types", loginTypes);
                        // 判断是否录屏审核模式
                        String isRecordingScreen = MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
                        if (isRecordingScreen.equals("1")) {
                            // "screen" is present only in recording-screen mode, so the caller can
                            // detect that mode from the init reply.
                            jsonObject.put("screen", 1);
                        }
                        callback.onFinished(1, jsonObject);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            // Covers only a synchronous throw from the remote-config init call. After that point,
            // failures inside the callback are only printed.
            callback.onFinished(0, MyCommon.failCallback("init fail"));
        }
    }

    /**
     * Loops until the server returns a usable result, and calls the callback with 1 only on
     * success. ret 0 and network failures retry after 3000 ms on the main handler. Null data, an
     * empty result or a result that splits into one part retry at once, without a delay.
     */
    final void checkWhiteDevice(FlowSdkCallback callback) {
        try {
            LogUtil.d(TAG + " checkWhiteDevice start");
            SdkApi.getInstance().checkWhiteDevice(new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, Object obj) {
                    if (obj == null) {
                        LogUtil.d(TAG + "checkWhiteDevice onSuccess but data is null");
                        checkWhiteDevice(callback);
                    } else {
                        String data = String.valueOf(obj);
                        LogUtil.d(TAG + "checkWhiteDevice onSuccess data:" + obj);
                        try {
                            JSONObject jsonObj = new JSONObject(data);
                            // optInt returns 0 when "ret" is missing, so a reply without ret is
                            // treated like a failure and retried after the delay.
                            int retCode = jsonObj.optInt("ret");
                            String msg = jsonObj.optString("msg");
                            if (retCode == 0) {
                                LogUtil.d(TAG + "checkWhiteDevice onSuccess but retCode is fail,msg:" + msg);
                                retryHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkWhiteDevice(callback);
                                    }
                                }, 3000);
                            } else {
                                JSONObject content = jsonObj.optJSONObject("content");
                                String result = content.optString("result");
                                if (TextUtils.isEmpty(result)) {
                                    LogUtil.d(TAG + "checkWhiteDevice onSuccess but content is empty,msg:" + msg);
                                    checkWhiteDevice(callback);
                                } else {
                                    // The decoded text is expected to hold at least two parts
                                    // joined by "_^". Only the second part is kept.
                                    result = FmdszUtils.getFmdszUtils().decode(result);
                                    // The regex escapes "^", so the split is on the literal two
                                    // characters "_^". Example: "a_^b" gives ["a", "b"], and "b"
                                    // becomes the white device id.
                                    String[] resultAry = result.split("_\\^");
                                    LogUtil.d(TAG + "checkWhiteDevice onSuccess isAllow:" + result);
                                    // A result without the separator produces a single element.
                                    // That case is retried immediately rather than passed to the
                                    // callback.
                                    if (resultAry.length > 1) {
                                        setWhiteDeviceId(resultAry[1]);
                                        callback.onFinished(1, new JSONObject());
                                    } else {
                                        LogUtil.d(TAG + "checkWhiteDevice onSuccess but decode ret is err,resultAry");
                                        checkWhiteDevice(callback);
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int code, Call call, String errMsg) {
                    LogUtil.d(TAG + "checkWhiteDevice err code:" + code + ",message:" + errMsg);
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkWhiteDevice(callback);
                        }
                    }, 3000);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isUseRegion() {
        return useRegion;
    }

    @Override
    public void init(Activity activity, String appv, HashMap<String, Object> param, FlowSdkCallback callback) {
        mActivity = activity;
        startEvent(activity);

        boolean hide = false;
        if (param != null) {
            Object objHide = param.get("hide_sdk_privacy");
            Object objUseRegion = param.get("use_region");
            if (objHide != null) {
                // The value must be a Boolean. Any other type makes this cast throw, and init has
                // no catch for it.
                hide = (boolean) objHide;
            }
            if (objUseRegion != null) {
                Boolean useRegion = (Boolean) objUseRegion;
                // Only a true value is copied, so useRegion can be turned on here but never turned
                // off.
                if (useRegion) {
                    this.useRegion = useRegion;
                }
            }
        }
        // appv is saved first because finishInit reads it back for the init reply.
        SpUtil.getInstance().saveSp(activity, "appv", "appv", appv);
        // The consent view is shown only if init has not finished, the caller did not pass
        // hide_sdk_privacy = true, and the StartProtocolFragment preference flag is unset.
        // Example: a first run with no params shows the view and defers the permission request.
        if (!isInit && //初始化后不再处理协议显示
                !hide &&  //安写界面隐藏协议
                !SpUtil.getInstance().getBoolean(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW)
        ) {
            ProtocolView1 protocolView = new ProtocolView1();
            protocolView.setViewType("protocol");
            protocolView.disableBackPress(false);
            // The permission request starts on any callback from the view, whatever ret it
            // carries.
            protocolView.setCallBack(new FlowSdkCallback() {
                @Override
                public void onFinished(int ret, JSONObject jsonObject) {
                    //点击同意条款后才初始化
                    onRequestRunPermission(activity, callback);
                }
            });
            // Allows state loss, so the view can still be shown if the activity has already saved
            // its state.
            protocolView.showAllowingStateLoss(activity.getFragmentManager(), "protocol");

        } else {
            // Reached when consent is hidden or was already accepted. It does nothing once isInit
            // is true.
            if (!isInit) {
                onRequestRunPermission(activity, callback);
            }
        }
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    @Override
    public void login(Activity activity, String loginType, FlowLoginCallback callback) {
        if (isInit == false) {
            callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        } else if (isLogin) {
            callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_do_not_login_again")));
            LogUtil.e("重複登錄", new Throwable("重複登錄"));
            return;
        }

        // Set before the asynchronous call and cleared first thing in its callback, whatever the
        // result.
        isLogin = true;
        // 自定义配置登录
        LoginManager.getInstance().customLogin(activity, loginType, new FlowLoginCallback() {
            @Override
            public void onLoginFinished(int retCode, JSONObject callbackJson) {
                isLogin = false;
                // The OR keeps an earlier success. Example: success, then a failed login, still
                // leaves loginSuccess true.
                loginSuccess = loginSuccess || retCode == 1;
                // The caller learns the login result before the purchase query below starts.
                callback.onLoginFinished(retCode, callbackJson);
                if (retCode == 1) {
                    //查询商品
                    GooglePlayModel.getInstance().setPayCallback(new FlowLoginCallback() {
                        @Override
                        public void onLoginFinished(int retCode, JSONObject callbackJson) {
                        }

                        @Override
                        public void onChargeFinished(int state, JSONObject callbackJson) {
                            isCharging = false;
                            isRecovery = false;
                            MyCommon.closeLoadingDialog();
                            if (state == 0) {
                                return;
                            }
                            callback.onChargeFinished(state, callbackJson);
                        }
                    });
                    // Right after login, queries existing purchases and sends any result through
                    // the pay callback just installed.
                    GooglePlayModel.getInstance().queryPurchases(GooglePlayModel.getInstance().getPayCallback(), false);
                }
            }

            @Override
            public void onChargeFinished(int state, JSONObject callbackJson) {

            }
        });

    }

    @Override
    public void login(Activity activity, FlowLoginCallback callback) {
        if (isInit == false) {
            callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        } else if (isLogin) {
            callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_do_not_login_again")));
            LogUtil.e("重複登錄", new Throwable("重複登錄"));
            return;
        }

        isLogin = true;
        try {
            LoginManager.getInstance().sdkLogin(activity, new FlowLoginCallback() {
                @Override
                public void onLoginFinished(int retCode, JSONObject callbackJson) {
                    isLogin = false;
                    loginSuccess = loginSuccess || retCode == 1;
                    callback.onLoginFinished(retCode, callbackJson);
                    if (retCode == 1) {
                        //查询商品
                        GooglePlayModel.getInstance().setPayCallback(new FlowLoginCallback() {
                            @Override
                            public void onLoginFinished(int retCode, JSONObject callbackJson) {
                            }

                            @Override
                            public void onChargeFinished(int state, JSONObject callbackJson) {
                                isCharging = false;
                                isRecovery = false;
                                MyCommon.closeLoadingDialog();
                                if (state == 0) {
                                    return;
                                }
                                callback.onChargeFinished(state, callbackJson);
                            }
                        });
                        GooglePlayModel.getInstance().queryPurchases(GooglePlayModel.getInstance().getPayCallback(), false);
                    }
                }

                @Override
                public void onChargeFinished(int state, JSONObject callbackJson) {

                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout(Activity activity, FlowSdkCallback callback) {
        if (isInit == false) {
            callback.onFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        LoginManager.getInstance().logout(activity, new FlowSdkCallback() {
            @Override
            public void onFinished(int retCode, JSONObject callbackJson) {
                loginSuccess = false;
                callback.onFinished(retCode, callbackJson);
            }
        });
    }

    @Override
    public void pushEvent(Activity activity, String eventName, boolean immediately, HashMap<String, Object> eventMap) {
        if (isInit == false) {
            LogUtil.d(TAG + "customEvent 未初始化");
            return;
        }

        try {
            String val = "";
            if (eventMap != null) {
                // Example: start time S with counter 3 gives id "S_3", and the next event gets
                // "S_4".
                eventMap.put("id", FlowOverseasApplication.getStartTime() + "_" + pushEventId);
                pushEventId++;
                JSONObject jsonObject = new JSONObject(eventMap);
                val = jsonObject.toString();
            }
            LogUtil.d(TAG + " pushEvent customEvent eventName:" + eventName + ",eventMap:" + eventMap);
            AnalyticsUtils.getInstance().customEvent(eventName, immediately,val);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shopRecovery() {
        // The pay callback installed by the last successful login. Before any login it can be
        // null, which is why the isInit branch checks it.
        FlowLoginCallback buyCallback=GooglePlayModel.getInstance().getPayCallback();
        try {
            if (isInit == false) {
                LogUtil.d(TAG + "shopRecovery 未初始化");
                if (buyCallback!=null) {
                    buyCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
                }
                return;
            }
            LogUtil.d(TAG + " shopRecovery isRecovery:" + isRecovery);
            if (isRecovery) {
                MyCommon.closeLoadingDialog();
                isRecovery = false;
                // Clears the retry-query flag that charge checks, so purchases are accepted again
                // after the cancel.
                GooglePlayModel.getInstance().setRunRetryQuery(false);
                JSONObject retObj = new JSONObject();
                retObj.put("ret", 0);
                retObj.put("msg", UIManager.getText("flow_os_buy_no_transactions_to_restore"));
                buyCallback.onChargeFinished(0, retObj);
                return;
            }

            // Set before the restore starts, so an immediate second call takes the cancel branch
            // above.
            isRecovery = true;
            MyCommon.showLoadingDialog(mActivity, UIManager.getText("flow_os_buy_restore_progress"));
            BuyManager.getInstance().shopRecovery(buyCallback);

        } catch (Throwable e) {
            // On any exception the dialog, the flag and the retry query are reset, so a later call
            // starts fresh.
            e.printStackTrace();
            MyCommon.closeLoadingDialog();
            isRecovery = false;
            GooglePlayModel.getInstance().setRunRetryQuery(false);
        }
    }

    @Override
    public void chargeFinish(String orderId) {
        try {
            if (isInit == false) {
                LogUtil.d(TAG + "chargeFinish 未初始化");
                return;
            }
            BuyManager.getInstance().chargeFinish(orderId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void charge(Activity activity, HashMap<String, Object> hashMapOrderInfo) {

        FlowLoginCallback callback=GooglePlayModel.getInstance().getPayCallback();

        try {
            if (isInit == false) {
                LogUtil.d(TAG + "charge 未初始化");
                if(callback!=null) {
                    callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
                }
                return;
            } else if (GooglePlayModel.getInstance().isRunRetryQuery()) {
                if(callback!=null) {
                    callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_restore_progress")));
                }
                return;
            } else if (hashMapOrderInfo == null || hashMapOrderInfo.size() <= 0) {
                if(callback!=null) {
                    callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                }
                return;
            }

            try {
                LogUtil.d(TAG + " charge isCharge:" + isCharging);
                if (isCharging) {
                    if(callback!=null) {
                        callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_payment_is_in_progress")));
                    }
                    return;
                }

                // Set before the loading dialog and buy call. The pay callback clears it when the
                // purchase result arrives.
                isCharging = true;
                MyCommon.showLoadingDialog(activity, UIManager.getText("flow_os_loading"));
                // The order map is turned into a JSONObject using its own keys and values.
                BuyManager.getInstance().buy(activity,new JSONObject(hashMapOrderInfo));

            } catch (Throwable e) {
                e.printStackTrace();
                if(callback!=null) {
                    callback.onChargeFinished(0, MyCommon.failCallback(e.getMessage()));
                }
                // A synchronous failure in buy reports the exception message and clears the flag,
                // so the next charge is not blocked.
                isCharging = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            isCharging = false;
        }
    }

    @Override
    public void chargeCode(FlowSdkCallback callback) {
        if (isInit == false) {
            LogUtil.d(TAG + "chargeCode 未初始化");
            callback.onFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        BuyManager.getInstance().getChargeCurrency(callback);
    }

    @Override
    public void abtestConfig(Activity activity, FlowSdkCallback callback) {
        try {
            FlowFirebaseRemoteConfig.getInstance().getAbConfig(activity, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void customLoginToken(Activity activity, FlowLoginCallback callback) {
        if (isInit == false) {
            callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        } else if (isLogin) {
            callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_do_not_login_again")));
            LogUtil.e("重複登錄", new Throwable("重複登錄"));
            return;
        }

        isLogin = true;
        try {
            LoginManager.getInstance().customLoginToken(activity, new FlowLoginCallback() {
                @Override
                public void onLoginFinished(int retCode, JSONObject callbackJson) {
                    isLogin = false;
                    loginSuccess = loginSuccess || retCode == 1;
                    callback.onLoginFinished(retCode, callbackJson);
                    if (retCode == 1) {
                        //查询商品
                        GooglePlayModel.getInstance().setPayCallback(new FlowLoginCallback() {
                            @Override
                            public void onLoginFinished(int retCode, JSONObject callbackJson) {
                            }

                            @Override
                            public void onChargeFinished(int state, JSONObject callbackJson) {
                                isCharging = false;
                                isRecovery = false;
                                MyCommon.closeLoadingDialog();
                                if (state == 0) {
                                    return;
                                }
                                callback.onChargeFinished(state, callbackJson);
                            }
                        });
                        GooglePlayModel.getInstance().queryPurchases(GooglePlayModel.getInstance().getPayCallback(), false);
                    }
                }

                @Override
                public void onChargeFinished(int state, JSONObject callbackJson) {

                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getLinkList() {
        try {
            String linkList = SwitchAccountManager.getInstance().getLinkList();
            if (TextUtils.isEmpty(linkList)) {
                return "";
            } else {
                return linkList;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getLinkedList() {
        try {
            String linkedList = SwitchAccountManager.getInstance().getLinkedList();
            if (TextUtils.isEmpty(linkedList)) {
                return "";
            } else {
                return linkedList;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void link(Activity activity, String platform, boolean forceLogin, FlowSdkCallback callback) {
        try {
            SwitchAccountManager.getInstance().linkAccount(activity, platform, forceLogin, callback);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("绑定err失败", e);
            callback.onFinished(0, MyCommon.failCallback("bind fail"));
        }
    }

    @Override
    public void remoteDataSave(String sKey, String sValue, FlowSdkCallback callback) {
        try {
            StorageUtils.getInstance().saveData(sKey, sValue, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void remoteDataRead(String sKey, FlowSdkCallback callback) {
        try {
            StorageUtils.getInstance().loadData(sKey, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestReview(Activity activity, FlowSdkCallback callback) {
        try {
            LoginManager.getInstance().showGoogleReview(activity, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit(Activity activity, FlowSdkCallback callback) {
        try {
            LoginManager.getInstance().showExitView(activity, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPrivate() {
        try {
            showPrivateFragment(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showUser() {
        try {
            showPrivateFragment(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * "agreement" selects the user agreement and an empty type selects the privacy view.
     * getActivity() is null before init, and the resulting exception is caught, so nothing is
     * shown.
     */
    private void showPrivateFragment(boolean isUserAgreement) {
        try {
            UserProtocolDialogFragment protocolDialogFragment = new UserProtocolDialogFragment();
            if (isUserAgreement) {
                protocolDialogFragment.setType("agreement");
            } else {
                protocolDialogFragment.setType("");
            }
            protocolDialogFragment.showAllowingStateLoss(getActivity().getFragmentManager(), "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity状态变化 创建
     *
     * @param activity
     */
    @Override
    public void onCreate(Activity activity) {
        LogUtil.d(TAG + "onCreate start");

    }

    /**
     * Activity状态变化 开始
     *
     * @param activity
     */
    @Override
    public void onStart(Activity activity) {
        LogUtil.d(TAG + "onStart start");

    }

    /**
     * Activity状态变化 恢复
     *
     * @param activity
     */
    @Override
    public void onResume(Activity activity, FlowSdkCallback callback) {
        // Acts only when onStop has marked the app as backgrounded. If the app is in the
        // foreground or its task is on top, the flag is cleared, the callback gets 1 and start
        // event 3 is sent. Otherwise the flag stays set and nothing is reported.
        LogUtil.d(TAG + "onResume start");

        if (isBackground) {
            if (DeviceInfo.isAppOnForeground(activity) || DeviceInfo.isAppTaskOnTop(activity)) {
                LogUtil.i("工具SDK , 应用回到 前台");
                isBackground = false;

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", 1);
                    jsonObject.put("msg", "应用回到 前台");
                    callback.onFinished(1, jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                AnalyticsUtils.getInstance().startEvent(3);
            }

        }
    }

    /**
     * Activity状态变化 重新开始
     *
     * @param activity
     */
    @Override
    public void onRestart(Activity activity) {
        LogUtil.d(TAG + "onRestart start");

    }

    /**
     * Activity状态变化 暂停
     *
     * @param activity
     */
    @Override
    public void onPause(Activity activity) {
        LogUtil.d(TAG + "onPause start");

    }

    /**
     * Activity状态变化 停止
     *
     * @param activity
     */
    @Override
    public void onStop(Activity activity) {
        LogUtil.d(TAG + "onStop start");
        try {
            LogUtil.d(TAG + "onStop");
            // If either check says the app is not in front, it counts as backgrounded, which the
            // next onResume then checks.
            if (!DeviceInfo.isAppOnForeground(activity) || !DeviceInfo.isAppTaskOnTop(activity)) {
                //从前台退回到后台
                LogUtil.d("工具SDK , 应用进入 后台");
                isBackground = true;

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity状态变化 销毁
     *
     * @param activity
     */
    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d(TAG + "onDestroy start");

    }

    /**
     * Activity状态变化 新的Intent
     *
     * @param activity
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogUtil.d(TAG + "onNewIntent start");

    }

    /**
     * Activity状态变化 窗口焦点
     *
     * @param activity
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        LogUtil.d(TAG + "onWindowFocusChanged start");

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG + "onActivityResult start");
        // Forwards activity results so LoginManager can finish sign-in flows it started.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(Activity activity, FlowSdkCallback callback) {
        LogUtil.d(TAG + "onBackPressed start");

    }

    /**
     * Public overload that delegates to PermissionManager. If it throws, the exception is only
     * printed and the callback may never run.
     */
    public void onRequestRunPermission(Activity activity, List<String> permList, FlowSdkCallback callback) {
        LogUtil.d(TAG + "onRequestRunPermission");
        try {
            PermissionManager.getInstance().onRequestRunPermission(activity, permList, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d(TAG + "onRequestPermissionsResult");
        // Must be called from the host activity's onRequestPermissionsResult, so that
        // PermissionManager can call the callback given in onRequestRunPermission.
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void fullVideoAdPreload(Activity activity, String adUnitId) {
        if (isInit == false) {
            LogUtil.d(TAG + "fullVideoAdPreload 未初始化");
            return;
        }

        //判斷是否录屏审核模式
        String isRecordingScreen = MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
        if (isRecordingScreen.equals("1")) {//如果是，不加载广告
            return;
        }
        AppLovinModel.getInstance().preLoadFullAd(activity, "", adUnitId);
    }

    @Override
    public void fullVideoAdShow(Activity activity, String placement, String adUnitId, HashMap<String, Object> map, FlowSdkCallback callback) {
        if (isInit == false) {
            LogUtil.d(TAG + "fullVideoAdShow 未初始化");
            callback.onFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }

        //判断是否录屏审核模式
        String isRecordingScreen = MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
        if (isRecordingScreen.equals("1")) {
            retSuccessCallback(callback);
            return;
        }

        MyCommon.showLoadingDialog(activity, UIManager.getText("flow_os_loading"));
        AppLovinModel.getInstance().showFullAd(activity, placement, adUnitId,map, new FlowSdkCallback() {
            @Override
            public void onFinished(int retCode, JSONObject callbackJson) {
                MyCommon.closeLoadingDialog();
                callback.onFinished(retCode, callbackJson);
            }
        });
    }

    /**
     * Builds the same ret 1 / msg "success" reply for every show call skipped in recording-screen
     * mode.
     */
    private void retSuccessCallback(FlowSdkCallback callback) {
        try {
            JSONObject retObj = new JSONObject();
            retObj.put("ret", 1);
            retObj.put("msg", "success");
            callback.onFinished(1, retObj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void rewardAdPreload(Activity activity, String adUnitId) {
        if (isInit == false) {
            LogUtil.d(TAG + "rewardAdPreload 未初始化");
            return;
        }

        //判斷是否录屏审核模式
        String isRecordingScreen = MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
        if (isRecordingScreen.equals("1")) {
            return;
        }

        AppLovinModel.getInstance().preLoadRewardAd(activity, adUnitId, "");
    }

    @Override
    public void rewardAdShow(Activity activity, String placement, String adUnitId, HashMap<String, Object> map, FlowSdkCallback callback) {
        if (isInit == false) {
            LogUtil.d(TAG + "rewardAdShow 未初始化");
            callback.onFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }
        //判断是否录屏审核模式
        String isRecordingScreen = MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
        if (isRecordingScreen.equals("1")) {
            retSuccessCallback(callback);
            return;
        }

        MyCommon.showLoadingDialog(activity, UIManager.getText("flow_os_loading"));
        AppLovinModel.getInstance().showReward(activity, adUnitId,placement, map, new FlowSdkCallback() {
            @Override
            public void onFinished(int retCode, JSONObject callbackJson) {
                MyCommon.closeLoadingDialog();
                callback.onFinished(retCode, callbackJson);
            }
        });
    }

    @Override
    public void pageBannerShow(Activity activity, List<HashMap<String, Object>> bannerList) {
        if (isInit == false) {
            LogUtil.d(TAG + "pageBannerShow 未初始化");
            return;
        }
        //判断是否录屏审核模式
        String isRecordingScreen = MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
        if (isRecordingScreen.equals("1")) {
            return;
        }
        AppLovinModel.getInstance().pageBannerShow(activity, bannerList);
    }

    @Override
    public void nativeAdPreload(Activity activity, String adUnitId, int adW, int adH) {
        if (isInit == false) {
            LogUtil.d(TAG + "nativeAdPreload 未初始化");
            return;
        }
        // 判断是否录屏审核模式
        String isRecordingScreen = MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
        if (isRecordingScreen.equals("1")) {
            return;
        }

        // Preloads at position 0,0 with the requested size. nativeAdShow supplies the real
        // position later.
        AppLovinModel.getInstance().preloadMRECsAd(activity, "", adUnitId, adW, adH, 0, 0);
    }

    @Override
    public void nativeAdShow(Activity activity, String placement, String adUnitId, int adW, int adH, int posX, int posY, FlowSdkCallback callback) {
        if (isInit == false) {
            LogUtil.d(TAG + "nativeAdShow 未初始化");
            callback.onFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return;
        }

        //判斷是否录屏审核模式
        String isRecordingScreen = MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
        if (isRecordingScreen.equals("1")) {
            retSuccessCallback(callback);
            return;
        }

        // The callback is passed straight through, with no loading dialog, unlike the full-screen
        // and reward shows.
        AppLovinModel.getInstance().showMRECsAd(activity, placement, adUnitId, adW, adH, posX, posY, callback);
    }

    @Override
    public void nativeAdClose(Activity activity, String placement,  String adUnitId) {
        if (isInit == false) {
            LogUtil.d(TAG + "nativeAdClose 未初始化");
            return;
        }
        // Closing is not blocked by recording-screen mode, so it runs even when no ad was shown.
        AppLovinModel.getInstance().closeMRECsAd(activity, placement, adUnitId);
    }
}
