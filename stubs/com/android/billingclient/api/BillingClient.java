/*
 * Stand-in for Google Play Billing 8's client (Play Billing is a billing service that needs the
 * Play Store, so it is not rebuilt): a client of PlayStoreStandIn, the in-memory store beside it.
 * Connecting succeeds; every answer arrives on the main looper, as the library delivers it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        /**
         * Builds with no listener and with pending purchases ignored, unlike Play Billing, whose
         * build() throws without a listener or without pending purchases enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, responseCode == BillingResponseCode.OK ? "" : "response " + responseCode);
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTING;
        // The connection always succeeds, one main-looper task later, whereas Play Billing can
        // report a failed setup or a lost service.
        mainHandler.post(() -> {
            if (state == ConnectionState.CONNECTING) {
                state = ConnectionState.CONNECTED;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    /**
     * Answers OK for any feature name once connected, unlike Play Billing, which answers per
     * feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private int connectedOr(int responseCode) {
        return isReady() ? responseCode : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> details = isReady() ? PlayStoreStandIn.details(params.productList) : new ArrayList<>();
        final BillingResult result = result(connectedOr(BillingResponseCode.OK));
        mainHandler.post(() -> l.onProductDetailsResponse(result, new QueryProductDetailsResult(details)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> owned = isReady() ? PlayStoreStandIn.owned(params.productType) : new ArrayList<>();
        final BillingResult result = result(connectedOr(BillingResponseCode.OK));
        mainHandler.post(() -> l.onQueryPurchasesResponse(result, owned));
    }

    /** Shows the purchase screen; its outcome reaches the client's PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // No purchase screen is shown and the activity is ignored: only the first product is
        // bought, at once, through PlayStoreStandIn, unlike Play Billing, which shows the Play
        // purchase dialog.
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        String oldToken = params.subscriptionUpdateParams == null ? null : params.subscriptionUpdateParams.oldPurchaseToken;
        final List<Purchase> bought = new ArrayList<>();
        final BillingResult outcome = result(PlayStoreStandIn.buy(product, oldToken, context.getPackageName(), bought));
        mainHandler.post(() -> listener.onPurchasesUpdated(outcome, bought.isEmpty() ? null : Collections.unmodifiableList(bought)));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        final BillingResult result = result(connectedOr(PlayStoreStandIn.consume(params.purchaseToken)));
        mainHandler.post(() -> l.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        final BillingResult result = result(connectedOr(PlayStoreStandIn.acknowledge(params.purchaseToken)));
        mainHandler.post(() -> l.onAcknowledgePurchaseResponse(result));
    }
}
