/*
 * Handles Google Play subscriptions on top of GoogleBillingBase with the SUBS product type. It
 * covers three jobs: acknowledging owned purchases, changing plans, and opening the Play Store
 * subscription page. Acknowledgement is a chain over the shared purchaseList. ConsumeOwnedPurchase
 * or StartAcknowledgedPurchase picks one purchase, and HandleAcknowledgedPurchase sends it to
 * acknowledgePurchase. The callback reports it to Unity, removes its token, then calls
 * StartAcknowledgedPurchase for the next one. A plan change takes two calls:
 * updateSubscriptionCheck sends Unity "oldToken|newProductId", and updateSubscription takes that
 * token to query the new product and launch the replacement flow.
 */
package com.special.warship.googlebilling;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.special.warship.LogUtil;

import java.util.List;

public class GoogleBillingSUBSCRIPTION extends GoogleBillingBase {

    /**
     * SubsctiptionManager fills the two %s placeholders in order with the sku and this app's
     * package name. The plain URL below is used when no sku is given.
     */
    private static final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
    private static final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";

    //构造函数
    public GoogleBillingSUBSCRIPTION(String buyType, GoogleBillingClient client) {
        // buyType is not used; only the product type and the shared client reach the base.
        super(BillingClient.ProductType.SUBS, client);
    }

    @Override
    public boolean IsSupportedQueryPurchase() {
        // Tells the caller whether the connected billing client supports the SUBSCRIPTIONS
        // feature.
        return this.client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
    }

    @Override
    protected void onQueryPurchasesResponse() {
        // Once the base purchase query has answered, the subscription purchase flow is launched
        // next.
        executeLaunchBillingFlow();
    }


    @Override
    protected void ConsumeOwnedPurchase(String ownGoodsId) {
        try {
            // A null lookup result needs no check here, because HandleAcknowledgedPurchase logs it
            // and returns.
            Purchase ownedPurchase = BillingUtil.GetConsumePurchaseFromGoodsId(this.purchaseList, ownGoodsId);
            HandleAcknowledgedPurchase(ownedPurchase);
            LogUtil.LogBilling("AcknowledgeByProductid :getPurchase : "
                    + (ownedPurchase != null) + ", purchaseListJson : " + (this.purchaseList != null ? this.purchaseList : "null") + ",ownGoodsId : " + ownGoodsId);
        } catch (Exception e) {
            // Any exception from the lookup or from building the request is logged with ownGoodsId
            // and not rethrown.
            LogUtil.LogBilling("AcknowledgeByProductid : , purchaseListJson : " + (this.purchaseList != null ? this.purchaseList : "null") + ",ownGoodsId : " + ownGoodsId + ", errorMsg : " + e.getMessage());
        }
    }

    /* Acknowledge Consumed  Purchase */
    private void HandleAcknowledgedPurchase(final Purchase purchase) {
        try {
            if (purchase == null) {
                LogUtil.LogBilling("HandleAcknowledgedPurchase : purchase is null");
                return;
            }
            LogUtil.LogBilling("HandleAcknowledgedPurchase :purchaseState : " + purchase.getPurchaseState() + ",purchaseToken : " + purchase.getPurchaseToken() + ",isAcknowledged :" + purchase.isAcknowledged() + ",billingState : " + this.client.GetBillingClient().getConnectionState());
            // Only PURCHASED purchases are acknowledged, and only while CheckBillingState passes.
            // A purchase that is already acknowledged gets no request, so no callback fires and
            // the chain of next acknowledgements stops there.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && this.client.CheckBillingState()) {
                //检查是否已确认
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();

                    // The request is asynchronous. The listener passes the result and the original
                    // purchase to onAcknowlegdePurchaseResponse, which drives the next step.
                    this.client.GetBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult ackBillingResult) {
                            onAcknowlegdePurchaseResponse(ackBillingResult, purchase);
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtil.LogBilling("HandleAcknowledgedPurchase : error :" + e.getMessage());
        }
    }

    public void onAcknowlegdePurchaseResponse(BillingResult ackBillingResult, Purchase purchase) {
        // If CheckBillingResult rejects the result, nothing else happens: the purchase stays in
        // purchaseList and no next acknowledgement starts.
        if (BillingUtil.CheckBillingResult(ackBillingResult, "onAcknowledgePurchaseResponse")) {
            try {
                // The purchase is looked up again in purchaseList by token, so one no longer in
                // the list gives a null result and an empty productId.
                Purchase acknowledgedPurchase = BillingUtil.GetConsumePurchaseFromToken(this.purchaseList, purchase.getPurchaseToken());
                // Only the first product id is used. A null purchase or an empty product list
                // gives "".
                String productId = acknowledgedPurchase != null && acknowledgedPurchase.getProducts().size() > 0 ? acknowledgedPurchase.getProducts().get(0) : "";
                LogUtil.LogBilling("onConsumeResponse success!! ,productId : " + productId + ",purchaseToken : " + purchase.getPurchaseToken() + ",error code : " + ((ackBillingResult != null) ? ackBillingResult.getResponseCode() : " no error code") + ",consumePurchase valid:" + (acknowledgedPurchase != null));
                // An empty productId ends the chain with no Unity message, no removal and no next
                // step. Otherwise Unity gets "productId|originalJson|signature|productId", for
                // example "vip|{...}|sig|vip". The token is then removed from the list before
                // StartAcknowledgedPurchase picks again.
                if (!productId.equals("")) {
                    //订单，小票，productId
                    LogUtil.DoAfterToUnityMessageNew("onAcknowledgePurchaseResponse", productId + "|" + acknowledgedPurchase.getOriginalJson() + "|" + acknowledgedPurchase.getSignature() + "|" + productId);
                    //删除成功确认的列表数据
                    ConsumeOrAcknowledgedSuccessRemove(acknowledgedPurchase.getPurchaseToken());
                    LogUtil.LogBilling("-----onAcknowledgePurchaseResponse successful and next-----" + ",ProductData==" + acknowledgedPurchase.getOriginalJson() + ",DataSignature==" + acknowledgedPurchase.getSignature() + ",PurchaseToken: " + acknowledgedPurchase.getPurchaseToken() + ",productId==" + productId);
                    //确认下一个
                    StartAcknowledgedPurchase();
                }
            } catch (Exception e) {
                LogUtil.LogBilling("onAcknowledgePurchaseResponse,errorMsg : " + e.getMessage());
            }
        }
    }

    /*开始确认 并取出其中一个订单做操作*/
    public void StartAcknowledgedPurchase() {
        LogUtil.LogBilling("--StartAcknowledgedPurchase goods list : " + (this.purchaseList == null ? " null " : this.purchaseList.toString()));
        // GetConsumePurchaseFromState picks the candidate from purchaseList. If it returns null,
        // HandleAcknowledgedPurchase only logs and the chain ends.
        this.HandleAcknowledgedPurchase(BillingUtil.GetConsumePurchaseFromState(this.purchaseList));
    }


    /*orderToken更新*/
    public void updateSubscriptionCheck(final String oldProductId, final String newProductId) {
        // Owned purchases are queried from Play Billing here, not read from the cached
        // purchaseList.
        this.client.GetBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(buyType).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // Unity gets "-1" when the query fails and "-2" when oldProductId is not owned.
                // Otherwise it gets "token|newProductId", whose token is what updateSubscription
                // expects as oldPurchaseToken.
                if (BillingUtil.CheckBillingResult(billingResult, "updateSubscriptionCheck.onQueryPurchasesResponse  ")) {
                    Purchase oldPurchase = BillingUtil.GetConsumePurchaseFromGoodsId(list, oldProductId);
                    LogUtil.LogBilling("updateSubscriptionCheck : -- purchaseList .Count" + purchaseList.size());
                    if (oldPurchase == null) {
                        LogUtil.DoAfterToUnityMessageNew("UpdateSubscriptionCheck", "-2");
                    } else {
                        LogUtil.DoAfterToUnityMessageNew("UpdateSubscriptionCheck", oldPurchase.getPurchaseToken() + "|" + newProductId);
                    }
                } else {
                    LogUtil.DoAfterToUnityMessageNew("UpdateSubscriptionCheck", "-1");
                }
            }
        });
    }

    public void updateSubscription(final Activity activity, final String oldPurchaseToken, final String newProductId) {

        // Stops when the old token is missing or the device cannot update subscriptions.
        if (oldPurchaseToken == null || oldPurchaseToken.isEmpty() || !this.client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE)) {

            // In this case Unity receives no UpdateSubscriptionResult message, only this log line.
            LogUtil.LogBilling("---------update Subscription  token null----------");
            return;
        }

        // Details are requested only for the new product. The old subscription is identified later
        // by its token alone.
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(newProductId)
                                .setProductType(buyType)
                                .build())
                ).build();

        this.client.GetBillingClient().queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                // The listener unwraps the details list for the overload below. The BillingResult
                // code is not checked; only whether any details came back.
                onProductDetailsResponse(billingResult, queryProductDetailsResult.getProductDetailsList());
            }

            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // The first entry is used. A null or empty list is reported to Unity as "-1".
                if (list != null && !list.isEmpty()) {
                    startUpdatePurchaseFlow(activity, list.get(0), oldPurchaseToken);
                    return;
                }
                LogUtil.LogBilling("updateSubscription querySkuDetailsAsync: product id mismatch with Product type");
                LogUtil.DoAfterToUnityMessageNew("UpdateSubscriptionResult", "-1");
            }
        });
    }

    private void startUpdatePurchaseFlow(Activity activity, ProductDetails productDetails, String oldPurchaseToken) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> list = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build());

        // The replacement params tie the new plan to the old token, and CHARGE_FULL_PRICE sets how
        // Play bills the switch.
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(list)
                .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldPurchaseToken)
                        .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE)
                        .build());

        BillingResult result = this.client.GetBillingClient().launchBillingFlow(activity, builder.build());
        // OK means the purchase screen was launched, not that the user finished the change. Unity
        // gets "0" only in that case, and nothing for any other code.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtil.LogBilling("-----updateSubscription success-------");
            LogUtil.DoAfterToUnityMessageNew("UpdateSubscriptionResult", "0");
        }
    }

    /*管理订阅*/
    public void SubsctiptionManager(String sku) {
        String subscriptionUrl = null;
        // A null or empty sku opens the general subscriptions list. For sku "vip" and package name
        // P, the URL becomes ...subscriptions?sku=vip&package=P.
        if (sku != null && !sku.isEmpty()) {
            subscriptionUrl = String.format(PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL, sku, this.client.main.getApplicationContext().getPackageName());
        } else {
            subscriptionUrl = PLAY_STORE_SUBSCRIPTION_URL;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(subscriptionUrl));
        // The view intent is started from client.main, and nothing about the page is reported
        // back.
        this.client.main.startActivity(intent);
    }
}
