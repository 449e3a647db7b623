/*
 * Keeps the billing state for one product type and serves as the Play Billing listener for product
 * details, owned purchases, purchase updates and consumes. CheckInventory builds queryProductList,
 * then either runs the detail and purchase queries at once or asks the client to connect, after
 * which the client runs the same two queries. Detail results go through BillingUtil into JSON for
 * Unity. Owned purchases fill purchaseList, and the subclass hook decides what follows.
 * LaunchBilling records purchasingGoodsId, which the update and consume callbacks read and clear;
 * each successful consume runs StartConsume again, so owned purchases are consumed one at a time
 * before a pending launch is retried.
 */
package com.special.warship.googlebilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.special.warship.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleBillingBase implements
        PurchasesResponseListener,
        ConsumeResponseListener ,
        PurchasesUpdatedListener,
        ProductDetailsResponseListener{

    /**
     * Product type passed to every product and purchase query built here; the client compares it
     * with SUBS to route calls.
     */
    public String buyType;
    public GoogleBillingClient client ;
    /**
     * Rebuilt by every CheckInventory call and reused by querySkuDetails, including the retry
     * started from executeLaunchBillingFlow.
     */
    protected List<QueryProductDetailsParams.Product> queryProductList = new ArrayList<>();
    protected List<ProductDetails> productDetailsList = new ArrayList<>();
    /**
     * Owned purchases from the latest successful query, without duplicates; a successful consume
     * removes its entry by token.
     */
    protected List<Purchase> purchaseList = new ArrayList<>();
    /**
     * Product id of the purchase in progress; an empty or blank value means none, and it is
     * cleared once a purchased update or a consume has been handled.
     */
    protected String purchasingGoodsId ="";

    public GoogleBillingBase(String buyType, GoogleBillingClient client) {
        this.buyType = buyType;
        this.client = client;
    }


    /**
     * skusGoods is a "|"-separated id list; duplicates are dropped, so "a|b|a" queries two
     * products. An empty string splits to one empty id, which is still queried. ownList is only
     * logged.
     */
    public void CheckInventory(String skusGoods, String ownList) {
        // Cleared first so repeated calls replace the previous ids instead of adding to them.
        if(queryProductList != null ) queryProductList.clear();
        List<String> iSku = new ArrayList<>();
        String[] goods = skusGoods.split("\\|");
        for (int i=0;i< goods.length;i++){
            // Duplicates are checked by id string, so for "a|b|a" the second "a" adds nothing.
            if(!iSku.contains(goods[i])){
                iSku.add(goods[i]);
                queryProductList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(goods[i])
                                .setProductType(this.buyType)
                                .build()
                );
            }
        }

        LogUtil.LogBilling("CheckInventory :skusGoods.length :" + skusGoods.length() + ",ownList : " + ownList +
                " queryProductList.size : " + queryProductList.size() + ", billingState : " + client.CheckBillingState() +
                " buyType : "+ this.buyType + ",isFeatureSupported  ："+ IsSupportedQueryPurchase() +
                "   billingClient.CheckBillingState() : "+ client.CheckBillingState());

        // When not connected, connectionService remembers this object and onBillingSetupFinished
        // runs both queries for it once setup returns OK.
        if (client.CheckBillingState()) {
            querySkuDetails();
            queryPurchases();
        }else{
            client.connectionService(this);
        }
    }



    public void querySkuDetails(){
        try {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    queryProductList)
                            .build();
            // The result comes back to onProductDetailsResponse on this object; any exception
            // while building or sending is only logged, and no result arrives.
            client.GetBillingClient().queryProductDetailsAsync(queryProductDetailsParams,this);
        }catch (Exception ex){
            LogUtil.LogBilling("querySkuDetails : error : " + this.buyType +
                    ",query List Count:" + queryProductList.size() + ", errorMessage : " + ex.getMessage());
        }
    }

    @Override
    public void onProductDetailsResponse(@androidx.annotation.NonNull BillingResult billingResult, @androidx.annotation.NonNull QueryProductDetailsResult queryProductDetailsResult) {
        // The library callback only unwraps the detail list and hands it to the list overload
        // below.
        onProductDetailsResponse(billingResult,queryProductDetailsResult.getProductDetailsList());
    }

    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList)
    {
        int skuCount = 0;
        if (skuDetailsList != null) skuCount = skuDetailsList.size();
        // A false result from BillingUtil.CheckBillingResult ends handling; skuCount only feeds
        // its log text and is 0 for a null list.
        if (!BillingUtil.CheckBillingResult(billingResult, "onProductDetailsResponse", "detailSize:" + skuCount)) return;

        try {
            String unityMethod = buyType == BillingClient.ProductType.SUBS ? "OnProductListBack_SUBS":"OnProductListBack";
            String productJson = BillingUtil.ProductDetailToJson(productDetailsList, skuDetailsList);
            // Unity gets no message when the JSON is empty or productDetailsList holds nothing
            // after the conversion.
            if (!productJson.isEmpty() && !productDetailsList.isEmpty())
                LogUtil.DoAfterToUnityMessageNew(unityMethod, productJson);

        }catch (Exception ex){
            LogUtil.LogBilling("onProductDetailsResponse : error : " +  ex.getMessage());
        }
    }


    /**
     * The id is stored before the launch because executeLaunchBillingFlow and the later update
     * callback both read it; the call returns nothing even when no flow starts.
     */
    public void LaunchBilling( String goodsId, String oldSku) {
       purchasingGoodsId = goodsId;
       executeLaunchBillingFlow();
    }

    public void queryPurchases() {
        try {
            // The subclass decides whether owned purchases are queried; the in-app handler always
            // answers true.
            if (IsSupportedQueryPurchase()){
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(buyType).build();
                client.GetBillingClient().queryPurchasesAsync(queryPurchasesParams,this);
            }
        } catch (Exception ex) {
            LogUtil.LogBilling("queryPurchases : error : "+ this.buyType + ",isFeatureSupported  ："+ IsSupportedQueryPurchase() +
                    "   billingClient.CheckBillingState() : "+ client.CheckBillingState() +", errorMessage : "+ ex.getMessage());
        }
    }


    @Override
    public void onQueryPurchasesResponse(@androidx.annotation.NonNull BillingResult billingResult, @androidx.annotation.NonNull List<Purchase> list) {
        try {
            // Cleared before the result check, so a failed query leaves the list empty rather than
            // holding stale purchases.
            if (purchaseList != null) purchaseList.clear();
            if (!BillingUtil.CheckBillingResult(billingResult, "onQueryPurchasesResponse", "purchaseSize:" + list.size())) return;

            for(int i = 0; i< list.size(); i++){
                // Uses Purchase equality, so a purchase reported twice in one response is stored
                // once.
                if(!purchaseList.contains(list.get(i))){
                    purchaseList.add(list.get(i));
                }
            }
            // The subclass hook runs only after the list is fully rebuilt; for in-app products it
            // starts consuming.
            onQueryPurchasesResponse();
        } catch (Exception ex) {
            LogUtil.LogBilling("onQueryPurchasesResponse Error : -- purchaseList Count:" +list.size() + ",buyType :"+ buyType + ",errorMessage:"+ex.getMessage());
        }
    }

    protected boolean executeLaunchBillingFlow(){
        // Returns false without launching when there is no activity or no pending id; an id of
        // only spaces counts as none.
        if (client.main == null || purchasingGoodsId == null || purchasingGoodsId.trim().isEmpty()) {
            return false;
        }
        try {
            ProductDetails skuDetails = BillingUtil.GetProductDetail(productDetailsList, purchasingGoodsId);
            LogUtil.LogBilling("launchBillingFlow ------buyType:" + buyType + ", purchasingGoodsId ： " + purchasingGoodsId + ", Find product : " + (skuDetails == null ? "null" : skuDetails.getProductId()) + ", BillingState() " + client.CheckBillingState());
            // The flow starts only when cached details exist for the pending id and the client is
            // connected.
            if (skuDetails != null && client.CheckBillingState()) {
                BillingFlowParams.ProductDetailsParams productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetails)
                                .build();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(ImmutableList.of(productDetailsParams))
                        .build();
                // The outcome reaches GoogleBillingClient.onPurchasesUpdated, the registered
                // listener, which forwards it by curBuyType to onPurchasesUpdated here.
                client.GetBillingClient().launchBillingFlow(client.main, billingFlowParams);
                return true;
            } else {
                LogUtil.LogBilling("launchBillingFlow--detailCount:" + productDetailsList.size() + ", queryCount ： " + queryProductList.size());
                // No product details loaded yet: query them again
                if (productDetailsList.size() <= 0 && !queryProductList.isEmpty()) {
                    // The launch itself is not repeated here; StartConsume retries it later while
                    // purchasingGoodsId is still set.
                    querySkuDetails();
                }
            }
        } catch (Exception ex) {
            LogUtil.LogBilling("launchBillingFlow error : " + buyType + ", purchasingGoodsId ： " + purchasingGoodsId + ", errorMsg : " + ex.getMessage());
        }
        // False covers missing details, a disconnected client and any exception.
        return false;
    }

    @Override
    public void onPurchasesUpdated(@androidx.annotation.NonNull BillingResult billingResult, @androidx.annotation.Nullable List<Purchase> list) {

        try {
            // A null update list is counted as 0 in the log text.
            String logMsg = String.format("[purchaseSize:%d,purchase:%s]",list !=null ? list.size():0, purchasingGoodsId);
            if (!BillingUtil.CheckBillingResult(billingResult, "onPurchasesUpdated", logMsg)){
                // When the item is already owned, the subclass consumes the owned purchase for the
                // pending id instead of treating this as a plain failure.
                if(billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                    LogUtil.LogBilling("onPurchasesUpdated :ITEM_ALREADY_OWNED, consum purchase : " + purchasingGoodsId);
                    ConsumeOwnedPurchase(purchasingGoodsId);
                }
                return;
            }

            // The purchase for the pending id is looked up through BillingUtil across both the
            // stored list and this update; a missing or non-PURCHASED result returns early and
            // leaves purchasingGoodsId set.
            Purchase currentPurchase = BillingUtil.GetConsumePurchaseFromGoodsId(purchaseList,list,purchasingGoodsId);
            if (currentPurchase == null || currentPurchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                LogUtil.LogBilling("onPurchasesUpdated  consume state : " + (currentPurchase == null ? "null" : currentPurchase.getPurchaseState()));
                return;
            }
            String productId = "";
            if(currentPurchase != null && currentPurchase.getProducts().size() > 0)
                productId = currentPurchase.getProducts().get(0);
            if (!productId.equals("")) {
                // Unity receives the first product id, the original JSON, the signature and the
                // token, joined with "|".
                LogUtil.DoAfterToUnityMessageNew("OnBuySuccessBack",productId + "|" + currentPurchase.getOriginalJson() + "|" + currentPurchase.getSignature() + "|" + currentPurchase.getPurchaseToken());
                LogUtil.LogBilling("onPurchasesUpdated  productId: " + productId + ", purchasingGoodsId : " + purchasingGoodsId + ", PurchaseData : " + currentPurchase.getOriginalJson() + ", dataSignature : " + currentPurchase.getSignature() + ", purchaseToken : " + currentPurchase.getPurchaseToken());
            }

            // Cleared for every purchased update that reaches this point, even one whose product
            // list was empty.
            purchasingGoodsId = "";
        } catch (Exception ex) {
            LogUtil.LogBilling("onPurchasesUpdated errorMsg : " + ex.getMessage());
        }
    }

    public abstract boolean IsSupportedQueryPurchase();
    protected abstract void onQueryPurchasesResponse();

    /**
     * Consumes the purchase BillingUtil picks from purchaseList by state; only when none is
     * picked, it retries a pending launch. Each successful consume calls this again, so purchases
     * are consumed one after another.
     */
    public void StartConsume(){
        try{
            Purchase purchase = BillingUtil.GetConsumePurchaseFromState(purchaseList);
            if(purchase != null){
                ConsumeOwnedPurchase(purchase);
            }else if(purchasingGoodsId != null && !purchasingGoodsId.trim().isEmpty()){
                executeLaunchBillingFlow();
            }
        }catch (Exception e){
            LogUtil.LogBilling("StartConsume,purchasingGoodsId : " + purchasingGoodsId + ",errorMsg : " + e.getMessage());
        }
    }

    /**
     * The subclass maps a product id to a stored purchase and passes it to the overload below.
     */
    protected abstract void ConsumeOwnedPurchase(String goodsId);

    protected void ConsumeOwnedPurchase(Purchase purchase) {
        try {
            LogUtil.LogBilling("ConsumeByProductid :Purchase : " + (purchase != null ? purchase.toString() : "") + ", purchaseList : " + purchaseList.toString() + ",purchasingGoodsId : " +  purchasingGoodsId + ",billingState : " + client.GetBillingClient().getConnectionState());

            // Only PURCHASED purchases are consumed, and only while connected; a pending or null
            // purchase is silently skipped.
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && client.CheckBillingState()) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The result comes back to onConsumeResponse on this object.
                client.GetBillingClient().consumeAsync(consumeParams, this);
            }
        } catch (Exception ex) {
            LogUtil.LogBilling("ConsumeByProductid : , purchaseListCount : " + purchaseList.size() +",purchasingGoodsId : " + purchasingGoodsId + ", errorMsg : " + ex.getMessage());
        }

    }

    @Override
    public void onConsumeResponse( @androidx.annotation.NonNull BillingResult billingResult, @androidx.annotation.NonNull String purchaseToken) {
        // A false result from the two-argument BillingUtil check ends handling before any lookup.
        if (!BillingUtil.CheckBillingResult(billingResult,"onConsumeResponse")) return;
        try {
            // The token is matched against purchaseList; if no stored purchase has it, there is no
            // Unity message, no removal and no next consume.
            Purchase currentPurchase = BillingUtil.GetConsumePurchaseFromToken(purchaseList,purchaseToken);
            String productId = "";
            if(currentPurchase != null && !currentPurchase.getProducts().isEmpty())
                productId = currentPurchase.getProducts().get(0);
            if (!productId.isEmpty()) {
                LogUtil.DoAfterToUnityMessageNew("OnConsumSuccessBack",productId + "|" + currentPurchase.getOriginalJson() + "|" + currentPurchase.getSignature() + "|" + currentPurchase.getPurchaseToken());
                LogUtil.LogBilling("onConsumeResponse  productId: " + productId + ", purchasingGoodsId : " + purchasingGoodsId + ", PurchaseData : " + currentPurchase.getOriginalJson() + ", dataSignature : " + currentPurchase.getSignature() + ", purchaseToken : " + currentPurchase.getPurchaseToken());
                // The entry is removed before StartConsume, so the next pick is made from the
                // remaining purchases.
                ConsumeOrAcknowledgedSuccessRemove(purchaseToken);
                purchasingGoodsId = "";
                StartConsume();
            }
        } catch (Exception ex) {
            LogUtil.LogBilling("onConsumeResponse,purchaseToken : " + purchaseToken + ",errorMsg : " + ex.getMessage());
        }
    }

    /**
     * Removes only the first entry with a matching token, then stops.
     */
    protected void ConsumeOrAcknowledgedSuccessRemove(String purchaseToken) {
        LogUtil.LogBilling("AcknowledgedPurchase SuccessRemove :purchaseToken " + purchaseToken);
        if (purchaseList != null) {
            for (int i = 0; i < purchaseList.size(); i++) {
                if (purchaseList.get(i).getPurchaseToken().equals(purchaseToken)) {
                    LogUtil.logDebug("AcknowledgedPurchase SuccessRemove : successful !!");
                    purchaseList.remove(i);
                    return;
                }
            }
        }
    }

}
