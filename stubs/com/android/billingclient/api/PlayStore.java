// Stand-in for the Google Play Store side of billing: the app's product catalog and the account's owned
// purchases. Unpaid by default: no products, nothing owned, and a purchase flow that does not pay (the user
// cancels). Only a test's own call adds a product (addProduct) or makes the next flow pay (payNextFlow).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayStore {
    private static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext = false;
    private static int orderCount = 0;

    /** Lists a product, e.g. addProduct("sku1", "US$4.99", "USD"). */
    public static synchronized void addProduct(String sku, String price, String priceCurrencyCode) {
        catalog.put(sku, new SkuDetails(sku, price, priceCurrencyCode));
    }

    /** The next purchase flow is paid instead of cancelled. */
    public static synchronized void payNextFlow() {
        payNext = true;
    }

    static synchronized List<SkuDetails> details(List<String> skus) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : skus) {
            if (catalog.containsKey(sku)) {
                list.add(catalog.get(sku));
            }
        }
        return list;
    }

    /** Runs the purchase screen: the response code, and the new purchase when paid. */
    static synchronized int purchase(String packageName, BillingFlowParams params, List<Purchase> out) {
        String sku = params.skuDetails.getSku();
        if (!catalog.containsKey(sku)) {
            return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        }
        for (Purchase p : owned) {
            if (p.getSku().equals(sku)) {
                return BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        if (!payNext) {
            return BillingClient.BillingResponseCode.USER_CANCELED;
        }
        payNext = false;
        orderCount++;
        Purchase p = new Purchase(sku, "GPA.0000-" + orderCount, packageName, System.currentTimeMillis(),
                UUID.randomUUID().toString(), new AccountIdentifiers(params.accountId, params.profileId));
        owned.add(p);
        out.add(p);
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    /** Removes (consume) or acknowledges an owned purchase; false when the token is not owned. */
    static synchronized boolean settle(String token, boolean consume) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token)) {
                if (consume) {
                    owned.remove(p);
                } else {
                    p.acknowledged = true;
                }
                return true;
            }
        }
        return false;
    }
}
