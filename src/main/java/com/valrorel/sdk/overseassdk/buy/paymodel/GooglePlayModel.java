/*
 * Runs purchases through the Play Billing client as one shared instance. A purchase goes from buy
 * to onPurchasesUpdated, which saves a local order row and asks the SDK server to verify it in
 * onSendNotifyUrl; the verdict then decides whether the token is consumed or acknowledged at once,
 * or held in pendingTokens until the game calls setChargeFinish. init must connect first, because
 * buy, queryPurchases, consume and getCurrencyCode all stop early while billingReady is false.
 * queryPurchases replays stored rows one at a time through startSendNotifyList. Per-purchase
 * values from the latest buy sit in instance fields until the result comes back.
 */
package com.valrorel.sdk.overseassdk.buy.paymodel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.api.OkHttpInterface;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.db.buy.GoogleDbUtil;
import com.valrorel.sdk.overseassdk.db.buy.GoogleOrderFinishUtil;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the billing client's PurchasesUpdatedListener in init, so every purchase result
 * reaches onPurchasesUpdated on this one instance, whichever caller started it.
 */
public class GooglePlayModel implements PurchasesUpdatedListener {
    /**
     * Created eagerly and shared by every caller, so only one set of buy parameters and one set of
     * retry counters exist at any time.
     */
    private static GooglePlayModel instance = new GooglePlayModel();
    /**
     * Set by init and used by buy and onPurchasesUpdated to read the stored login uid from shared
     * preferences.
     */
    Context context;

    static String TAG = "[GooglePlayModel]";

    /**
     * Stays null until init runs. The isInAppItems and isSubscriptions checks call it directly, so
     * they rely on init having built it.
     */
    BillingClient billingClient;//Google支付实例
    /**
     * Becomes true only when the setup callback reports OK. A service disconnect sets it back to
     * false, and only a new init call starts another connection.
     */
    private boolean billingReady;//初始化google play 是否成功
    /**
     * Holds a short suffix that describes the last setup failure: either the fixed unsupported
     * note or " , Code : " followed by the response code.
     */
    private String initErrorMsg = "";

    /**
     * Static, so one listener is shared by all buys. buy calls it without a null check, so
     * setPayCallback must run before buy.
     */
    static FlowLoginCallback payCallback = null;//支付回调
    String flowOrderId = "";
    private String payParam1 = "";//透传参数1
    private String payParam2 = "";//透传参数2
    private String payParam3 = "";//透传参数3
    private String productId = "";//透传参数4 productId
    private String ext = "";//透传参数5 透传
    /**
     * Compared as the strings "1" and "2" by consume. onSendNotifyUrl also overwrites it with the
     * type the server decoded.
     */
    private String productType = "";//商品类型 1.普通商品 2.订阅
    /**
     * Guards queryPurchases against a second restore. startSendNotifyList clears it when the queue
     * is done, and every error exit of queryPurchases clears it too.
     */
    private boolean restoreInProgress = false;//恢复购买是否正在进行
    /**
     * Counts the rows in one restore round whose verification reported ret 2. It is reset before
     * and after each round.
     */
    int unfinishedCount = 0;//未完成订单数量
    /**
     * Set to the number of rows still queued at each step of startSendNotifyList and cleared when
     * the round ends.
     */
    private int pendingCount = 0;//待验证交易总数

    /**
     * Shared by every in-flight verification. A response whose ret is not 1 is resent while the
     * counter stays at 2 or less, which allows three requests in all.
     */
    private int notifyRetryCount = 0;//支付验证接口重试次数
    /**
     * Shared by consume and notConsume. An OK result sets it back to 0, so a success on one token
     * also resets the count for another.
     */
    int consumeRetryCount = 0;//支付消耗重试次数
    /**
     * @return 单例
     */
    public static GooglePlayModel getInstance() {
        return instance;
    }

    /**
     * 支付模块初始化
     */
    public void init(Context context) {
        // The connection result arrives later in onBillingSetupFinished, so billingReady is still
        // false for any call made right after init returns. enablePendingPurchases lets PENDING
        // purchases reach the listener; queryPurchases skips them.
        try {
            if(context == null) {
                LogUtil.d(TAG + "context is null ,init fail");
                return;
            }
            LogUtil.d(TAG+"init start");
            this.context = context;

            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            // startConnection is asynchronous. Only the OK branch below makes this model usable.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if(responseCode == BillingClient.BillingResponseCode.OK) {
                        LogUtil.d("[Google Play] : Pay Init Success");

                        // These feature checks are only logged and do not affect billingReady.
                        LogUtil.d("[Google Play] : 检测当前手机是否能使用 ( 在VR上购买/ 查询应用内商品 ) : " + isInAppItems());
                        LogUtil.d("[Google Play] : 检测当前手机是否能使用 ( 购买/ 查询订阅 )" + isSubscriptions());

                        billingReady = true;
                    }
                    else if(responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        // Billing unsupported on this device: purchases stay disabled and the
                        // reason is kept in initErrorMsg.
                        billingReady = false;
                        initErrorMsg = " , " + "当前版本 不支持 结算功能";
                        LogUtil.d("[Google Play] : Pay Init Connection Fail , 当前版本 不支持 结算功能");
                        LogUtil.e("谷歌支付链接失败",new Throwable("当前版本 不支持 结算功能"));
                    }
                    else {
                        billingReady = false;
                        initErrorMsg = " , Code : " + responseCode;
                        LogUtil.d("[Google Play] : Pay Init Connection Fail , code : " + responseCode);
                        LogUtil.e("谷歌支付链接失败",new Throwable("code :" + responseCode));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    LogUtil.d("[Google Play] : Pay Init Fail");
                    billingReady = false;
                }
            });
        }catch (Throwable t) {
            // If building or connecting throws, billingReady keeps whatever value it had before.
            t.printStackTrace();
            LogUtil.e("flow_GooglePlay_init",t);
        }
    }

    /**
     * Stores the pass-through values, looks up the SKU details, then launches the Play purchase
     * sheet on the UI thread. The purchase result is not returned here; it arrives later in
     * onPurchasesUpdated. Failures found here go to payCallback with ret 0.
     */
    public void buy(Activity activity, String orderId, String skuId,String payParam1, String payParam2, String payParam3,String  productId,String productType,String ext) {
        // payCallback must already be set, because the not-ready path calls it directly.
        if (!billingReady) {
            LogUtil.d(TAG+"Google play not init");
            payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
            return;
        }

        // Subscriptions get a unique profile id for each attempt. For example, orderId "A1" at
        // unix second 123 becomes "A1,123", while type "1" keeps "A1". productType must not be
        // null.
        if(productType.equals("2")) {
            flowOrderId = orderId + "," + TimeUtil.unixTime();
        }else {
            flowOrderId = orderId;
        }

        // onPurchasesUpdated reads these fields. A second buy before the first result arrives
        // replaces the values that will be saved for the first.
        this.payParam1 = payParam1;
        this.payParam2 = payParam2;
        this.productId = productId;
        this.payParam3 = payParam3;
        this.ext = ext;
        this.productType = productType;

        LogUtil.d(TAG+"google play buy start");
        try {
            List<String> skuList = new ArrayList<>();
            skuList.add(skuId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // The lookup always uses the INAPP type, whatever productType was passed.
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // Process the result.
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (final SkuDetails skuDetails : skuDetailsList) {
                            // Only details whose SKU equals the requested id launch a purchase
                            // flow.
                            if (skuDetails.getSku().equals(skuId)) {
                                // launchBillingFlow needs the activity and is run on its UI
                                // thread, because this details callback may arrive on another
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            LogUtil.d(TAG+"Buy Start , skuId : " + skuId + ", flowOrderId:"+flowOrderId + ",ext:"+ext);
                                            // The account id is the stored login uid and the
                                            // profile id is flowOrderId. Both are read back from
                                            // AccountIdentifiers in onPurchasesUpdated and
                                            // queryPurchases.
                                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .setObfuscatedAccountId(SpUtil.getInstance().getSpData(context, "login_uid", "login_uid"))//安卓sdk给cp的id
                                                    .setObfuscatedProfileId(flowOrderId)//订单Id
                                                    .build();

                                            BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
                                            int launchResponseCode = billingResult.getResponseCode();
                                            LogUtil.d(TAG+"launchBillingFlow responseCode :" + launchResponseCode);
                                            // OK only means the sheet opened. Any other code is
                                            // reported at once as a failed purchase.
                                            if (launchResponseCode != BillingClient.BillingResponseCode.OK) {
                                                LogUtil.e("谷歌支付拉起失败",new Throwable("code :" + launchResponseCode));
                                                payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                                            }
                                        }catch (Throwable t){
                                            t.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // A failed details lookup or a null list ends the buy with a ret 0
                        // failure.
                        LogUtil.d(TAG+"buy querySkuDetailsAsync BillingResponseCode:" + responseCode);
                        LogUtil.e("谷歌支付拉起失败",new Throwable("code :" + responseCode));
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                    }
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    //设置恢复购买是否正在等待
    public void setRunRetryQuery(boolean state) {
        // Lets outside code set or clear the restore guard that queryPurchases checks.
        restoreInProgress = state;
    }
    public boolean isRunRetryQuery() {
        return restoreInProgress;
    }

    /**
     * 查询未消耗的商品
     */
    public void queryPurchases(final FlowLoginCallback callback,boolean showBuyRestoredOrderToast) {
        // Restores unfinished purchases. The method first tidies the purchases Play still reports,
        // then replays every local order row of the current user through startSendNotifyList,
        // which clears restoreInProgress and calls callback when the queue is empty. Error exits
        // here report ret 0 and release the guard themselves.
        try {
            if (!billingReady) {
                LogUtil.d("[Google Play] : 查询未消耗商品失败, Pay No Init");
                callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_no_init")));
                return;
            }
            // A second restore while one is running is refused at once, so the two cannot replay
            // the same rows.
            if (restoreInProgress) {
                callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_restore_progress")));
                return;
            }

            //true 正在恢复购买中，用于防止多次调用
            restoreInProgress = true;

            LogUtil.d(TAG+"start queryPurchases");

            // This overload returns Play's cached INAPP purchases synchronously, so the loop below
            // runs on the calling thread.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                // The uid picks which local rows are replayed after the loop.
                final String flowUid = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid");

                List<Purchase> purchaseList = purchasesResult.getPurchasesList();

                LogUtil.d("[Google Play] : queryPurchases Start");

                for (Purchase purchase : purchaseList) {
                    String GoogleSkuId = purchase.getSku(); //谷歌商品id
                    String GoogleOrederId = purchase.getOrderId(); //谷歌订单id
                    String GoogleJson = purchase.getOriginalJson(); //谷歌交易包全部数据 , 可转为json对象
                    String appId = purchase.getPackageName(); //包名
                    long time = purchase.getPurchaseTime(); //时间
                    String token = purchase.getPurchaseToken(); //谷歌点数Token
                    String sign = purchase.getSignature(); //谷歌支付签名
                    int purchaseState = purchase.getPurchaseState(); //购买状态

                    // PENDING purchases are only logged; they stay on the account until they
                    // complete.
                    if (purchaseState == Purchase.PurchaseState.PENDING) {
                        LogUtil.d(TAG+"purchase is PENDING skuId:"+GoogleSkuId);
                        LogUtil.d(TAG+"purchase is PENDING order:"+GoogleOrederId);
                    }else {
                        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                            LogUtil.d(TAG+"purchase is PURCHASED");
                        }

                        if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                            LogUtil.d(TAG+"purchase is UNSPECIFIED_STATE");
                        }

                        // The SDK order id comes from the profile id set in buy. It stays empty
                        // when Play returns no account identifiers.
                        String orderId = "";
                        LogUtil.d("[Google Play] : 当前商品存在未消耗商品, 准备进行消耗重试, skuID : " + GoogleSkuId);
                        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                        String uid = "";
                        if(accountIdentifiers != null) {
                            orderId = accountIdentifiers.getObfuscatedProfileId();
                            uid = accountIdentifiers.getObfuscatedAccountId();
                        }

                        //验证订单是否已经消耗过，已消耗过则过
                        if(purchase.isAcknowledged()) {
                            LogUtil.d(TAG+"purchase isAcknowledged token:"+token);
                            String url = SdkUrlApi.urlPrefix + SdkUrlApi.urlHost + "/sdk/api/response/100";
                            onSendNotifyUrl(orderId, GoogleOrederId, appId, GoogleSkuId, token,0, url, getPayCallback());
                            continue;
                        }

                        LogUtil.d(TAG+"恢复购买获取的订单号:"+orderId);
                        // Looks up local rows by Play's order id to see whether this purchase was
                        // ever saved.
                        List<Map<String, Object>> list = GoogleDbUtil.getInstance().checkInfo("order_info","googleOrder", GoogleOrederId);
                        // With no SDK order id and no local row the purchase cannot be matched to
                        // an order, so it is consumed as type "1" and Play stops returning it.
                        if (TextUtils.isEmpty(orderId) && list.size() <= 0) {
                            //谷歌查询未发货 谷歌 返回的订单号是空
                            LogUtil.e("谷歌支付查询未消耗-掉单",new Throwable("谷歌查询未发货异常 谷歌 返回的订单号是空"));
                            consume(token,"1");
                            continue;
                        }

                        // The number column counts failed verifications; onSendNotifyUrl raises it
                        // by one on each failure path.
                        if(list.size() > 0) {
                            //重试步骤
                            //获取商品类型
                            String productType = list.get(0).get("product_type").toString();
                            //number封装
                            int number = Integer.parseInt(list.get(0).get("number").toString());
                            LogUtil.d(TAG+"当前重试次数:"+number);
                            // After five or more failed attempts the row is dropped and the token
                            // consumed with its stored type, so the purchase is not replayed
                            // again. Example: stored number 5 leads to delete plus consume.
                            if(number >= 5) {

                                //先从本地数据删除该订单
                                GoogleDbUtil.getInstance().delete(orderId);
                                LogUtil.e("当前订单已超出重试回调次数",new Throwable("当前订单已超出重试回调次数 order:"+orderId));
                                consume(token,productType);
                                continue;
                            }
                        }
                    }
                }

                // Rows are chosen by user id, not by the Play list above, so saved rows whose
                // purchase Play no longer returns are replayed as well.
                List<Map<String, Object>> order = GoogleDbUtil.getInstance().checkInfo("order_info","user_id", flowUid);

                // Nothing to replay: report ret 0 with the "no transactions" text, release the
                // guard, and show a toast only when the caller asked for one.
                if (order.size() <= 0) {
                    //无订单需要重试
                    callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_no_transactions_to_restore")));
                    restoreInProgress = false;
                    if(showBuyRestoredOrderToast) {
                        Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_buy_no_transactions_to_restore"), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }



                // Cleared before the chain starts so that only this round's ret 2 results are
                // counted.
                unfinishedCount = 0;
                // The new JSONArray gathers the ret 1 results of this round; the chain removes
                // rows from order as it goes.
                startSendNotifyList(order, new JSONArray(), callback);
            } else {
                // A failed cached-purchase query reports ret 0 with the text under
                // flow_restore_success and releases the guard.
                LogUtil.e("谷歌恢复购买失败",new Throwable("code :" + purchasesResult.getResponseCode()));
                callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_restore_success")));
                restoreInProgress = false;
            }
        } catch (Throwable t) {
            // Any exception in the loop or in the lookups also releases the guard, so a later
            // restore can run.
            t.printStackTrace();
            callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_restore_success")));
            restoreInProgress = false;
        }
    }
    /**
     * Verifies the head row of order and continues from inside that verification's callback, so
     * requests go out strictly one after another. It removes rows from the caller's list as it
     * goes. When the list is empty it clears restoreInProgress and reports either each collected
     * success or one summary result.
     */
    public void startSendNotifyList(final List<Map<String,Object>> order, final JSONArray resultList, final FlowLoginCallback callback) {
        try {
            String googleToken = "";
            String orderId = "";
            String appId = "";
            int number = 0;
            String productId = "";
            // Set to the number of rows still waiting, which shrinks by one per step.
            pendingCount = order.size();
            if(order != null && order.size() > 0) {
                // Missing columns make toString throw; the catch below then ends the round with
                // ret 0.
                number = Integer.parseInt(order.get(0).get("number").toString());
                order.get(0).get("skuId");
                googleToken = order.get(0).get("googleToken").toString();
                appId = order.get(0).get("packageName").toString();
                orderId = order.get(0).get("order_id").toString();
                order.get(0).get("notify_url");
                productId = order.get(0).get("product_id").toString();
                String realOrer = order.get(0).get("googleOrder").toString();
                order.get(0).get("ext");
                String productTpye = order.get(0).get("product_type").toString();
                String orderRegion ;
                // Subscription rows use the default host. Other rows use the region that MyCommon
                // derives from the SDK order id and adds to the verification URL.
                if(productTpye.equals("2")) {
                    orderRegion = SdkUrlApi.urlPrefix + SdkUrlApi.urlHost + "/sdk/api/response/100";
                }else {
                    orderRegion = MyCommon.getRegionByOrderId(orderId);
                    orderRegion = MyCommon.addRegionToUrl(orderRegion,SdkUrlApi.urlPrefix + SdkUrlApi.urlHost + "/sdk/api/response/100");
                }
                // This inner callback continues the chain. The chain moves on only when
                // onSendNotifyUrl reports back for the current row.
                onSendNotifyUrl(orderId,realOrer,appId,productId,googleToken,number,orderRegion,new FlowLoginCallback() {
                    @Override
                    public void onLoginFinished(int ret, JSONObject msg) {

                    }

                    @Override
                    public void onChargeFinished(int ret, JSONObject msg) {
                        // The head is removed before recursing, so the next call verifies the next
                        // row and the chain ends on an empty list.
                        order.remove(0);
                        // ret 1 results are kept for the final report, ret 2 is counted as
                        // unfinished, and ret 0 is dropped.
                        if(ret == 1) {
                            resultList.put(msg);
                        }else if(ret == 2) {
                            unfinishedCount = unfinishedCount + 1;
                        }
                        startSendNotifyList(order, resultList,callback);

                    }
                });
            }else {
                // The queue is empty, so the guard is released before the caller hears the result.
                restoreInProgress = false;
                LogUtil.d(TAG+"startSendNotifyList 当前已经轮训完所需重试的订单");
                int ret = 0;
                JSONObject obj = new JSONObject();
                // With no successes the caller gets one summary result. Example: 3 rows where one
                // returned 2 and two returned 0 give ret 0, a message built around the count 1,
                // and unfinished = 1.
                if(resultList.length() <= 0) {
                    ret = 1;
                    obj.put("ret",1);
                    obj.put("msg", UIManager.getText("flow_restore_success"));

                    if(unfinishedCount > 0) {
                        ret = 0;
                        obj.put("ret",0);
                        obj.put("msg", UIManager.getText("flow_os_google_buy_order_restored_completed_but_other_order_timeout1") + " " + unfinishedCount +" " + UIManager.getText("flow_os_google_buy_order_restored_completed_but_other_order_timeout2"));
                        obj.put("unfinished",unfinishedCount);
                    }

                    callback.onChargeFinished(ret,obj);
                }else {
                    // With successes the callback fires once for each of them with ret 1, and the
                    // unfinished count is not reported.
                    for (int i=0; i<resultList.length(); i++) {
                        callback.onChargeFinished(1, resultList.optJSONObject(i));
                    }
                }
                // Both counters are cleared so the next round starts from zero.
                unfinishedCount = 0;
                pendingCount = 0;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // On any exception the guard is released and the caller gets ret 0. The head row's
            // order id is logged when it is present.
            restoreInProgress = false;

            String orderId = "";
            if(order != null && order.size() > 0 && order.get(0).containsKey("order_id")) {
                orderId = order.get(0).get("order_id").toString();
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("ret",0);
                obj.put("msg", UIManager.getText("flow_restore_success"));
                callback.onChargeFinished(0,obj);
            } catch (Throwable t2) {
                t.printStackTrace();
            }

            LogUtil.d("[Google Play] : startSendNotifyList Fail");
            LogUtil.e("重试订单回调失败order_id:"+orderId,t);
        }
    }


    /**
     * 通知后台发货
     * @param orderId 我方服务器订单号
     * @param realOrder 真实订单号
     * @param appId 包名
     * @param skuId skuId
     * @param token 用于消耗点数
     * @param number 当前重试次数
     * @param orderRegion 验证请求地址
     */
    private void onSendNotifyUrl(String orderId,String realOrder,String appId,String skuId,String token,int number,String orderRegion,final FlowLoginCallback callback) {
        // Each call, including each resend and redirect below, takes a fresh timestamp. The time
        // check later compares against the request that produced this response.
        long timestamp = TimeUtil.unixTime();
        // Asks the SDK server to confirm the purchase, then acts on the reply. The token is
        // consumed, held for the game, or left alone, and callback always receives ret 0, 1 or 2.
        // Failure paths raise the local row's retry count, which queryPurchases compares with 5.
        SdkApi.getInstance().responseGoogleOrder(orderId, realOrder, appId, skuId, token, timestamp, orderRegion, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object obj) {
                try {
                    // An empty body resets the resend counter and reports a plain failure without
                    // touching the row.
                    if(obj == null) {
                        notifyRetryCount = 0;
                        LogUtil.e("支付验证请求成功返回数据为空",new Throwable("验证返回的数据为null"));
                        MyCommon.failCallback(UIManager.getText("flow_os_buy_fail"));
                        callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                        return;
                    }

                    String result = String.valueOf(obj);
                    JSONObject jb = new JSONObject(result);
                    // optInt yields 0 when ret is missing, which sends the reply into the resend
                    // branch below.
                    int ret = jb.optInt("ret");
                    String msg = jb.optString("msg");
                    JSONObject objret = new JSONObject();
                    if(ret == 1) {
                        notifyRetryCount = 0;
                        JSONObject content = jb.optJSONObject("content");
                        // A success with no content object ends as a ret 0 failure.
                        if(content == null) {
                            LogUtil.e(TAG+"onSendNotifyUrl",new Throwable("验证返回的content为null"));
                            callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                            return;
                        }
                        // A redirect region repeats the request on a regional host built as prefix
                        // + region + "-" + host + path. For example, region "eu" targets "eu-"
                        // followed by the host.
                        String redirectApiRegion = content.optString("redirect_api_region");
                        if (redirectApiRegion.isEmpty() == false) {
                            LogUtil.d(TAG+"onSendNotifyUrl 存在 redirectApiRegion 准备重新发起验证请求");
                            String orderRegion2 = SdkUrlApi.urlPrefix + redirectApiRegion + "-" + SdkUrlApi.urlHost + "/sdk/api/response/100";
                            onSendNotifyUrl(orderId, realOrder, appId, skuId, token, number, orderRegion2, callback);
                            return;
                        }
                        boolean hasNotifyUrl = content.optBoolean("has_notify_url");
                        boolean notified = content.optBoolean("notified");
                        String orderSn = content.optString("order_sn");
                        String erxt = content.optString("ext");

                        String data = content.optString("data");
                        try {
                            // Renames the local row from the id passed in to the server's
                            // order_sn, so the later updates, deletes and pendingTokens entries
                            // use order_sn as the key.
                            GoogleDbUtil.getInstance().update("order_id",orderSn,"order_id",orderId);
                        } catch (Throwable t11) { t11.printStackTrace(); }
                        // Without an encoded data field the server's verdict cannot be read, so
                        // the result is a failure.
                        if(data.isEmpty()) {
                            LogUtil.e(TAG+"onSendNotifyUrl",new Throwable("请求成功 加密data为空"));
                            callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                            return;
                        }
                        // After decoding, the part following the first "_^" separator must hold at
                        // least type, status and time separated by commas. For example, "1,2,t"
                        // gives type "1", status "2" and time t. A value without the separator
                        // throws and lands in the catch below.
                        String value = FmdszUtils.getFmdszUtils().decode(data);
                        String pay = value.split("_\\^")[1];
                        String[] payList = pay.split(",");
                        if(payList.length >= 3) {
                            String productType = payList[0];
                            // Overwrites the shared productType, which setChargeFinish falls back
                            // to when no row carries a type.
                            GooglePlayModel.getInstance().productType = productType;
                            String s = payList[1];
                            String time = payList[2];
                            // The echoed time must equal this request's timestamp. A mismatch
                            // raises the retry count and reports ret 0 with an empty result
                            // object.
                            if(!time.equals(timestamp+"")) {
                                //当前回调的时间戳与本地最新时间戳不一致return
                                LogUtil.e(TAG+"onSendNotifyUrl",new Throwable("请求成功 加密time err data:"+pay));
                                MyCommon.failCallback(UIManager.getText("flow_os_buy_fail"));
                                GoogleDbUtil.getInstance().update("number",(number+1)+"","order_id",orderSn);
                                callback.onChargeFinished(0, objret);
                                return;
                            }
                            // When has_notify_url is set, the row is deleted, the token consumed,
                            // and the status passed on as ret. Status "0" puts ret 0 in the result
                            // object, and any other status puts ret 1.
                            if(hasNotifyUrl) {
                                if(s.equals("0")) {
                                    objret.put("ret",0);
                                    LogUtil.e(TAG+"校验失败的非法订单",new Throwable("非法订单:"+orderSn));
                                }else {
                                    objret.put("ret",1);
                                }
                                objret.put("msg",msg);
                                objret.put("productId",skuId);
                                objret.put("orderSn",orderSn);
                                objret.put("ext",erxt);
                                GoogleDbUtil.getInstance().delete(orderSn);
                                consume(token,productType+"");
                                callback.onChargeFinished(Integer.parseInt(s),objret);
                            }else {
                                // Without has_notify_url, the game delivers the item. Status "0"
                                // and status "1" both consume the token and report ret 0 with an
                                // empty object, so the caller does not deliver again.
                                if(s.equals("0")) {
                                    LogUtil.e(TAG+"校验失败的非法订单",new Throwable("非法订单:"+orderSn));
                                    consume(token,productType);
                                    callback.onChargeFinished(0, objret);
                                }else if(s.equals("1")) {
                                    //已发货
                                    LogUtil.e(TAG+"已发货",new Throwable("已发货:"+orderSn));
                                    consume(token,productType);
                                    callback.onChargeFinished(0, objret);
                                }else if(s.equals("2")){
                                    // Looks for a finish record of type "1", which setChargeFinish
                                    // writes only after the server has confirmed completion.
                                    List<Map<String, Object>> orders = GoogleOrderFinishUtil.getInstance().selectIsFinishOrder(orderSn, "1");
                                    // No confirmed finish record: the token is held under orderSn
                                    // and ret 1 is returned. The game must then deliver and call
                                    // setChargeFinish(orderSn) for the token to be consumed.
                                    if(orders.size() <= 0) {
                                        //无完成记录，通知研发发货
                                        LogUtil.d(TAG+"通知研发 发货");
                                        pendingTokens.put(orderSn,token);
                                        objret.put("ret",1);
                                        objret.put("msg",msg);
                                        objret.put("productId",skuId);
                                        objret.put("orderSn",orderSn);
                                        objret.put("ext",erxt);
                                        callback.onChargeFinished(1,objret);
                                    }else {
                                        //已存在完成记录
                                        if(productType.equals("2")) {
                                            LogUtil.d(TAG+"通知研发 发货");
                                            pendingTokens.put(orderSn,token);
                                            objret.put("ret",0);
                                            objret.put("msg",msg);
                                            objret.put("productId",skuId);
                                            objret.put("orderSn",orderSn);
                                            objret.put("ext",erxt);
                                            callback.onChargeFinished(0,objret);
                                        }else if(productType.equals("1")) {
                                            objret.put("ret",0);
                                            objret.put("msg",msg);
                                            objret.put("productId",skuId);
                                            objret.put("orderSn",orderSn);
                                            objret.put("ext",erxt);
                                            consume(token,productType+"");
                                            LogUtil.e(TAG+"发货异常",new Throwable("服务端status为2未发放,本地数据库存在内购订单对象消耗并上报err"));
                                            callback.onChargeFinished(0,objret);
                                        }
                                    }
                                }
                            }

                        }else {
                            // Fewer than three decoded fields end as a ret 0 failure.
                            LogUtil.e(TAG+"onSendNotifyUrl",new Throwable("请求成功 加密data err data:"+pay));
                            callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                        }
                    }else {

                        // Example: the first reply with ret 0 sets the count to 1 and resends, the
                        // second sets it to 2 and resends, and the third makes it 3, which stops
                        // resending and resets the count.
                        notifyRetryCount = notifyRetryCount + 1;
                        if(notifyRetryCount <= 2) {
                            // 发起回调请求
                            onSendNotifyUrl(orderId,realOrder,appId,skuId,token,number,orderRegion,callback);
                            return;
                        }
                        notifyRetryCount = 0;
                        LogUtil.e("支付验证请求成功返回ret:"+ret,new Throwable("ret不为1 msg:"+msg));
                        objret.put("ret",0);
                        objret.put("msg", UIManager.getText("flow_os_buy_fail"));
                        // After the last resend the row's retry count rises, a "delivery in
                        // progress" toast is shown, and ret 0 goes to the caller.
                        GoogleDbUtil.getInstance().update("number",(number+1)+"","order_id",orderId);
                        Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_payment_success_delivery_is_in_progress"), Toast.LENGTH_SHORT).show();
                        callback.onChargeFinished(0, objret);
                    }
                }catch (Throwable t) {
                    t.printStackTrace();
                    // Parse or decode errors raise the retry count on the id passed in. If the
                    // rename above already ran, that id may no longer match the row.
                    GoogleDbUtil.getInstance().update("number",(number+1)+"","order_id",orderId);
                    callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                }
            }

            @Override
            public void onFailure(int code, Call call, String e) {
                try {
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_payment_success_delivery_is_in_progress"), Toast.LENGTH_SHORT).show();
                    LogUtil.e("支付验证请求失败",new Throwable("code:"+code+",call:"+call.toString()+",msg:"+e));
                    GoogleDbUtil.getInstance().update("number",(number+1)+"","order_id",orderId);
                    JSONObject objret = new JSONObject();
                    objret.put("ret",0);
                    objret.put("msg", UIManager.getText("flow_os_buy_fail_payment_timeout"));
                    callback.onChargeFinished(0, objret);
                }catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the SDK order number to its purchase token for orders waiting for the game to confirm
     * delivery. It lives only in memory, so after a restart the entries return only when a restore
     * verifies those orders again.
     */
    private static HashMap<String, String> pendingTokens = new HashMap<>();
    /**
     * 发放商品结束后通知sdk发货完成,消耗对应商品并上报完成状态。
     *
     * @param orderNo 支付完成回调给cp的ordersid
     */
    public void setChargeFinish(final String orderNo) {
        // Only order numbers placed in pendingTokens by onSendNotifyUrl are accepted. Any other
        // number is just logged.
        if(pendingTokens.containsKey(orderNo)) {
            final String token = pendingTokens.get(orderNo);
            // The consume type comes from the stored row when it has one; otherwise the shared
            // productType field is used.
            List<Map<String, Object>> list = GoogleDbUtil.getInstance().checkInfo("order_info", "order_id", orderNo);
            if(list != null) {
                LogUtil.d(TAG+"找到对应list");
                if(list.size() > 0) {
                    Object productType = list.get(0).get("product_type");
                    if(productType != null) {
                        consume(token,productType.toString());
                    }else {
                        consume(token,this.productType);
                    }
                }else {
                    consume(token,this.productType);
                }
            }else {
                LogUtil.d(TAG+"没找到对应list orderId:"+orderNo);
                consume(token,this.productType);
            }

            //记录发货完成订单
            GoogleOrderFinishUtil.getInstance().addGoogleOrderEntity(orderNo,"0");
            // The finish record is written with type "0" before the server call. On success it
            // becomes "1", the row is deleted and the token forgotten. On failure both the record
            // and the pending token stay in place.
            SdkApi.getInstance().finishOrder(orderNo,new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, Object obj) {
                    LogUtil.d(TAG+"setChargeFinish Success");
                    GoogleOrderFinishUtil.getInstance().update("type","1","order_sn",orderNo);
                    //本地对应数据删除
                    GoogleDbUtil.getInstance().delete(orderNo);
                    pendingTokens.remove(orderNo);
                }

                @Override
                public void onFailure(int code, Call call, String e) {
                    LogUtil.d(TAG+"setChargeFinish err:"+e);
                    LogUtil.e("请求发货完成状态失败",new Throwable("code:"+code+",msg:"+e));
                }
            });

        }else {
            LogUtil.d(TAG+"finishOrder接口传进来的订单号不存在Map");
            LogUtil.e(TAG + "setChargeFinish err",new Throwable("finishOrder接口传进来的订单号不存在Map,非法订单"));
        }
    }

    /**
     * 支付回调 必写接口
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Non-OK codes each show a toast and send ret 0 to payCallback. On OK, each purchase is
        // saved locally before it is sent for verification, so a crash in between still leaves a
        // row for queryPurchases to replay.
        int responseCode = billingResult.getResponseCode();

        LogUtil.d(TAG+ " 用户发起支付回调的时候 会进入 此方法 : " + responseCode);
        try {
            switch (responseCode) {
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: // -2
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_feature_not_supported"), Toast.LENGTH_SHORT).show();
                    if(payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_feature_not_supported")));
                    }
                    break;

                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:          // -3
                // Timeouts and disconnects share the same "Play Store connection failed" message.
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:     // -1
                    Toast.makeText(FlowOverseasApplication.getApp(),UIManager.getText("flow_os_google_buy_fail_play_store_conn_fail"), Toast.LENGTH_SHORT).show();
                    if(payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_play_store_conn_fail")));
                    }
                    break;

                case BillingClient.BillingResponseCode.OK:  // 0
                    // OK with no purchases is treated as a failure.
                    if (purchases != null && purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            String GoogleSkuId = purchase.getSku(); //谷歌商品id
                            String order = purchase.getOrderId(); //谷歌订单id
                            String token = purchase.getPurchaseToken(); //消耗点数
                            String packageName = purchase.getPackageName(); //包名


                            String orderId = "";

                            // The SDK order id is the profile id that buy attached. Without it the
                            // purchase cannot be tied to an order.
                            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                            String uid = "";
                            if(accountIdentifiers != null) {
                                orderId = accountIdentifiers.getObfuscatedProfileId();
                                uid = accountIdentifiers.getObfuscatedAccountId();

                            }

                            // An empty order id reports a failure and returns from the whole
                            // method.
                            if (TextUtils.isEmpty(orderId)) {
                                LogUtil.e(TAG+ " onPurchasesUpdated",new Throwable("return orderId is null"));
                                if(payCallback != null) {
                                    payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                                }
                                return;
                            }else {
                                //保存订单到本地数据库
                                String userId = SpUtil.getInstance().getSpData(context, "login_uid", "login_uid");
                                long time = TimeUtil.unixTime();
                                // The row stores the pass-through values of the latest buy, a
                                // retry count of 0 and the current time. Restores and retry
                                // counting work from this row.
                                GoogleDbUtil.getInstance().save(1,userId,orderId,payParam1,0,GoogleSkuId,order,token,packageName,payParam2,payParam3,productId,productType,ext,time);
                            }

                            if(payCallback != null) {
                                // An order id that starts with "," has no usable region prefix, so
                                // it goes to the default URL. Note that the skuId argument passed
                                // on is the productId field, not Play's SKU.
                                if (TextUtils.isEmpty(orderId) == false && orderId.startsWith(",") == false) {
                                    String region = MyCommon.getRegionByOrderId(orderId);
                                    String url = SdkUrlApi.urlPrefix + SdkUrlApi.urlHost + "/sdk/api/response/100";
                                    url = MyCommon.addRegionToUrl(region, url);
                                    onSendNotifyUrl(orderId, order, packageName, productId, token,0, url, payCallback);
                                } else {
                                    String url = SdkUrlApi.urlPrefix + SdkUrlApi.urlHost + "/sdk/api/response/100";
                                    onSendNotifyUrl(orderId, order, packageName, productId, token,0, url, payCallback);
                                }
                            }
                        }
                    }else {
                        LogUtil.e(TAG+ "谷歌支付回调异常",new Throwable("回调成功 但getObfuscatedProfileId为空"));
                        if(payCallback != null) {
                            payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                        }
                    }

                    break;

                case BillingClient.BillingResponseCode.USER_CANCELED:  //1
                    LogUtil.d(TAG+ "支付取消");
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_buy_cancel"), Toast.LENGTH_SHORT).show();
                    if(payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_cancel")));
                    }
                    break;

                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:  //2
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_network_error"), Toast.LENGTH_SHORT).show();
                    if(payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_network_error")));
                    }
                    break;

                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:  //3
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_not_support_billing_api"), Toast.LENGTH_SHORT).show();
                    if(payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_not_support_billing_api")));
                    }
                    break;

                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:    //4
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_product_unavailable"), Toast.LENGTH_SHORT).show();
                    if(payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_product_unavailable")));
                    }
                    break;

                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:      //5
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_app_config_error"), Toast.LENGTH_SHORT).show();
                    if(payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_app_config_error")));
                    }
                    break;

                case BillingClient.BillingResponseCode.ERROR:                //6
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_internal_error"), Toast.LENGTH_SHORT).show();
                    if(payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_internal_error")));
                    }
                    break;

                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:    //7
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_product_already_owned"), Toast.LENGTH_SHORT).show();
                    if(payCallback != null) {
                        // An item already owned means an earlier purchase was not consumed. The
                        // restore runs with payCallback, so its results reach the same listener
                        // after the failure reported below.
                        queryPurchases(getPayCallback(),false);
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_product_already_owned")));
                    }
                    break;

                default:
                    // Unknown codes reuse the "product unavailable" message.
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_product_unavailable"), Toast.LENGTH_SHORT).show();
                    new StringBuilder("Google Play : 未知错误 , code : ").append(responseCode);
                    if(payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_product_unavailable")));
                    }
                    break;
            }
        }catch (Throwable t) {
            // Any exception while handling the result ends as a ret 0 failure for the listener.
            t.printStackTrace();
            LogUtil.e(TAG+ "onPurchasesUpdated err",t);
            if(payCallback != null) {
                payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
            }
        }
    }

    /**
     * 消耗非消耗类型商品
     *
     * @param token token
     */
    public void notConsume(final String token) {
        // Acknowledges a purchase without consuming it; consume sends subscriptions here. It does
        // nothing until billing is ready.
        if (!billingReady) {
            LogUtil.d("[Google Play] : 消耗商品失败, Pay No Init");
            return;
        }

        try {
            final AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogUtil.d("[Google Play] : 非消耗类型消耗成功 billingResult:"+billingResult.toString());
                        consumeRetryCount = 0;
                    } else {
                        // A failed acknowledge is retried after one second on the main looper.
                        // Example: after 21 straight failures the count passes 20 and is reset
                        // with no further try.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("[Google Play] : 非消耗类型消耗失败 , Code : " + billingResult.getResponseCode()+",Token:"+token);
                                LogUtil.e("[Google Play] : 非消耗类型消耗失败",new Throwable("token:"+token+",billingResult:"+billingResult.getResponseCode()));
                                consumeRetryCount = consumeRetryCount + 1;
                                if (consumeRetryCount <= 20) {
                                    // 重试确认购买
                                    notConsume(token);
                                } else {
                                    consumeRetryCount = 0;
                                }
                            }
                        }, 1000L); // 1 秒后重试
                    }
                }
            };

            // The token is the only input the acknowledge request needs.
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(token)
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     *    按商品类型消耗商品: 1 普通商品消耗, 2 订阅商品确认
     *
     * @param token token
     * @param productType 商品类型
     */
    public void consume(final String token,final String productType) {
        // Type "1" is consumed through consumeAsync, type "2" is acknowledged through notConsume,
        // and any other value does nothing. productType must not be null.
        if (!billingReady) {
            LogUtil.d("[Google Play] : 消耗商品失败, Pay No Init");
            return;
        }

        //普通消耗类型
        if(productType.equals("1")) {
            try {
                //点数消耗 开始回调
                final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
                ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        //点数消耗 结果回调
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogUtil.d("[Google Play] : 支付消耗成功 ");
                            consumeRetryCount = 0;
                        } else {
                            LogUtil.d("[Google Play] : 支付消耗失败 , Code : " + billingResult.getResponseCode()+",Token:"+purchaseToken);
                            LogUtil.e("[Google Play] : 支付普通消耗失败",new Throwable("token:"+purchaseToken+",billingResult:"+billingResult.getResponseCode()));
                            consumeRetryCount = consumeRetryCount + 1;
                            // A failed consume is retried at once, with no delay, for up to 20
                            // attempts counted in the shared consumeRetryCount.
                            if (consumeRetryCount <= 20) {
                                // 发起点数消耗
                                consume(purchaseToken,productType);
                            }
                        }
                    }
                };

                billingClient.consumeAsync(consumeParams, consumeListener);
            } catch (Throwable t) {
                t.printStackTrace();
                LogUtil.d("[Google Play] : 消耗商品失败");
                LogUtil.e("flow_consume_err",t);
            }
        }else if(productType.equals("2")) {
            //订阅
            notConsume(token);
        }

    }

    /**
     * 检测当前手机是否能使用查询VR应用内商品
     */
    public boolean isInAppItems() {
        // Returns true only when the client reports IN_APP_ITEMS_ON_VR as supported. A non-OK
        // result or an exception, such as a client that is still null, returns false.
        try {
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            } else {
                LogUtil.d("[Google Play] : 检测当前手机是否能使用 ( 在VR上购买/ 查询应用内商品 ) : " + billingResult);
            }
        }catch (Throwable t) {
            t.printStackTrace();
            LogUtil.e(TAG+"isInAppItems",t);
        }
        return false;
    }

    /**
     * Same check for SUBSCRIPTIONS; a non-OK result or an exception returns false.
     */
    public boolean isSubscriptions(){
        try {
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                return true;
            } else {
                LogUtil.d("[Google Play] : 检测当前手机是否能使用 : " + billingResult);
            }
        }catch (Throwable t) {
            t.printStackTrace();
            LogUtil.e(TAG+"isSubscriptions",t);
        }
        return false;
    }

    /**
     * Reports a currency code and a price symbol taken from the first SKU in the channel setting
     * APP_PARAM_1. The setting is read as "^"-separated entries of the form currency,symbol,skuId.
     */
    public void getCurrencyCode(final FlowSdkCallback callback) {
        if (!billingReady) {
            LogUtil.d("[Google Play] : 查询未消耗商品失败, Pay No Init");
            callback.onFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_no_init")));
            return;
        }
        try {
            Context context = FlowOverseasApplication.getApp();

            final String value = MyCommon.getChannelXml(context, "APP_PARAM_1");
            // An index of 0 means the setting starts with "^", so there is no first entry to use.
            int location = value.indexOf("^");
            List<String> skuList = new ArrayList<>();
            //初始状态为空 或者 返回的串以^号开头
            if(value.isEmpty() || location == 0) {
                JSONObject obj = new JSONObject();
                try {
                    //未配置，默认USD
                    if(callback != null) {
                        obj.put("ret",1);
                        obj.put("msg","");
                        obj.put("currency","USD");
                        obj.put("code","US$");
                        callback.onFinished(1,obj);
                        return;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return;
            }
            // Example: "AAA,x,item1^..." gives the fallback currency "AAA", the symbol "x" and the
            // queried SKU "item1".
            String[] productList = value.split("\\^");
            String firstEntry = productList[0];
            if(firstEntry.isEmpty()) {
                return;
            }
            String[] fields = firstEntry.split(",");
            String skuId = fields[2];
            final String currencyPlayStore = fields[0];
            final String priceCurrencyCodePlayStore = fields[1];
            skuList.add(skuId);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setType(BillingClient.SkuType.INAPP);
            params.setSkusList(skuList);

            final JSONObject obj = new JSONObject();
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {

                        // The symbol is the first run of non-digit characters in the formatted
                        // price, trimmed. For example, "$4.99" yields "$".
                        String price = skuDetailsList.get(0).getPrice();
                        String patternW = "[^0-9]+";
                        Pattern pattern = Pattern.compile(patternW);
                        Matcher matcher = pattern.matcher(price);
                        matcher.find();
                        String currencyCode = matcher.group().trim();
                        String priceCurrencyCode = skuDetailsList.get(0).getPriceCurrencyCode();
                        if(callback != null) {
                            try {
                                obj.put("ret",1);
                                obj.put("msg","");
                                obj.put("currency",priceCurrencyCode);
                                obj.put("code",currencyCode);
                                callback.onFinished(1,obj);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    } else {
                        // Handle failure
                        LogUtil.d(TAG+"queryPaymentRegion responseCode:" + responseCode);
                        try {
                            //查询失败，使用配置的默认币种
                            if(callback != null) {
                                obj.put("ret",1);
                                obj.put("msg","");
                                obj.put("currency",currencyPlayStore);
                                obj.put("code",priceCurrencyCodePlayStore);
                                callback.onFinished(1,obj);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            });


        }catch (Throwable t) {
            t.printStackTrace();
        }
    }


    public void setPayCallback(FlowLoginCallback payCallback) {
        // Writes the shared static listener used by buy and onPurchasesUpdated. It must be set
        // before buy, because buy calls it without a null check.
        GooglePlayModel.payCallback = payCallback;
    }

    public FlowLoginCallback getPayCallback() {
        return payCallback;
    }
}
