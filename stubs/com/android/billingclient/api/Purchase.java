// Stand-in for Google Play Billing's Purchase (and PurchaseState, PurchasesResult): a paid item the account owns.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String packageName;
    private final long purchaseTime;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;
    boolean acknowledged = false;

    Purchase(String sku, String orderId, String packageName, long purchaseTime, String purchaseToken, AccountIdentifiers ids) {
        this.sku = sku;
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = ids;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED: this stub never reports PENDING, which the real one can.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * Reads the field PlayStore.settle sets on the shared object, so a Purchase already handed out
     * turns acknowledged; the real one keeps the value it was created with.
     */
    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    /** The store signs with the developer's key; this stand-in has none. */
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", 0);
            json.put("purchaseToken", purchaseToken);
            json.put("obfuscatedAccountId", accountIdentifiers.getObfuscatedAccountId());
            json.put("obfuscatedProfileId", accountIdentifiers.getObfuscatedProfileId());
            json.put("acknowledged", acknowledged);
            return json.toString();
        } catch (Throwable t) {
            return "{}";
        }
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
