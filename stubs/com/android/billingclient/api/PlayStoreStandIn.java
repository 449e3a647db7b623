/*
 * Part of the Google Play Billing stand-in (see BillingClient.java): the store, in memory.
 * Products exist only when a test's call adds them, and a payment goes through only when a test's
 * call approved it: otherwise the buyer cancels. Owned purchases are kept by token.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStoreStandIn {

    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean approveNext;
    private static int orders;

    private PlayStoreStandIn() {
    }

    /** For a test only: the store sells this product (type INAPP or SUBS). */
    public static synchronized void addProduct(String type, String productId, String title, String description,
                                               String formattedPrice, long priceAmountMicros, String currencyCode) {
        products.put(productId, new ProductDetails(productId, type, title, description,
                new ProductDetails.Price(formattedPrice, priceAmountMicros, currencyCode)));
    }

    /** For a test only: the buyer pays the next purchase. */
    public static synchronized void approveNextPayment() {
        approveNext = true;
    }

    /** For a test only: an empty store, nothing owned, nothing approved. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        approveNext = false;
    }

    static synchronized List<ProductDetails> details(List<QueryProductDetailsParams.Product> query) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : query) {
            ProductDetails d = products.get(p.productId);
            if (d != null && d.getProductType().equals(p.productType) && !found.contains(d)) {
                found.add(d);
            }
        }
        return found;
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) {
            ProductDetails d = products.get(p.getProducts().get(0));
            if (d != null && d.getProductType().equals(type)) {
                list.add(p);
            }
        }
        return list;
    }

    private static int indexOf(String token) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(token)) {
                return i;
            }
        }
        return -1;
    }

    static synchronized int buy(ProductDetails product, String oldToken, String packageName, List<Purchase> bought) {
        String id = product.getProductId();
        if (!products.containsKey(id)) {
            return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        }
        if (oldToken == null) {
            for (Purchase p : owned) {
                if (p.getProducts().contains(id)) {
                    return BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
                }
            }
        }
        if (!approveNext) {
            return BillingClient.BillingResponseCode.USER_CANCELED;
        }
        approveNext = false;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + (++orders))
                    .put("packageName", packageName)
                    .put("productId", id)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false);
            Purchase purchase = signed(json);
            int old = oldToken == null ? -1 : indexOf(oldToken);
            if (old >= 0) {
                owned.remove(old);
            }
            owned.add(purchase);
            bought.add(purchase);
            return BillingClient.BillingResponseCode.OK;
        } catch (JSONException e) {
            return BillingClient.BillingResponseCode.ERROR;
        }
    }

    static synchronized int consume(String token) {
        int i = indexOf(token);
        if (i < 0) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        owned.remove(i);
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized int acknowledge(String token) {
        int i = indexOf(token);
        if (i < 0) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        try {
            owned.set(i, signed(new JSONObject(owned.get(i).getOriginalJson()).put("acknowledged", true)));
            return BillingClient.BillingResponseCode.OK;
        } catch (JSONException e) {
            return BillingClient.BillingResponseCode.ERROR;
        }
    }

    /** The store's signature of a purchase: a digest of its JSON. */
    private static Purchase signed(JSONObject json) throws JSONException {
        String text = json.toString();
        try {
            // Google Play signs purchase data with RSA using a key it holds, so such a signature
            // checks out against the app's public key. This keyless SHA-256 digest does not pass
            // that check.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new Purchase(text, Base64.getEncoder().encodeToString(digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
