/*
 * Stateless helpers around Google Play Billing. They map a buy type to a product type, turn
 * response codes into readable text, convert ProductDetails into a JSON array string, and pick a
 * Purchase out of a list by product id, state or token. CheckBillingResult logs a result, passes
 * its numeric code to LogUtil.ResultToUnity, and reports whether it is OK. Several methods clear
 * and refill a caller-owned output list before they read from it.
 */
package com.special.warship.googlebilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.special.warship.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BillingUtil {

    public static String GetBuyType(String type){
        // Only "3" maps to a subscription; every other value yields INAPP, and a null type throws.
        if(type.equals("3")){
            return BillingClient.ProductType.SUBS;
        }else{
            return BillingClient.ProductType.INAPP;//default "inapp"
        }
    }

    //获取BillingResult CodeExplain
    public static String GetCodeExplain(int responseCode){

        String rt = "";
        switch (responseCode) {
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                rt = "DEVELOPER_ERROR :Invalid arguments provided to the API.";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                rt = "ERROR :Fatal error during the API action.";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                rt = "FEATURE_NOT_SUPPORTED :Requested feature is not supported by Play Store on the current device.";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                rt = "BILLING_UNAVAILABLE :Billing API version is not supported for the type requested.";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                rt = "ITEM_ALREADY_OWNED :Failure to purchase since item is already owned.";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                rt = "ITEM_UNAVAILABLE :Requested product is not available for purchase.";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                rt = "ITEM_NOT_OWNED :Failure to consume since item is not owned.";
                break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                rt = "NETWORK_ERROR :A network error occurred during the operation.";
                break;
            case BillingClient.BillingResponseCode.OK:
                rt = "Success.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                rt = "SERVICE_DISCONNECTED :Play Store service is not connected now - potentially transient state.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                rt = "SERVICE_UNAVAILABLE :Network connection is down.";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                rt = "USER_CANCELED :User pressed back or canceled a dialog.";
                break;
            default:
                break;
        }

        // The code is always prefixed, so unmatched codes still carry their number. For example, 0
        // gives "(0 : Success.)" and 99 gives "(99 : )".
        rt = String.format("(%s : %s)",responseCode, rt);
        return rt;
    }

    //outList : modify
    //inList : input
    public static  String ProductDetailToJson(List<ProductDetails> outList,List<ProductDetails> inList) throws JSONException {
        //复制用
        if(outList != null)
            outList.clear();

        // outList is refilled with the non-null entries of inList, so the caller keeps a copy of
        // them. The JSON is built from that copy, and a null inList throws.
        for(int i=0; i < inList.size(); i++){
            ProductDetails detail = inList.get(i);
            if(detail != null)
                outList.add(detail);
        }

        LogUtil.LogBilling("onSkuDetailsResponse: Screen InApp SkuDetail Finished: " + outList.size());

        if (outList.size() > 0) {
            //把结构体变化为 可解析的 string json
            Gson gson = new Gson();
            List<String>jsonList = new ArrayList<String>();

            for (ProductDetails productDetail : outList) {
               if(productDetail != null) {
                   ToUnityProductDetail singleProductDetail = new ToUnityProductDetail();
                   singleProductDetail.productId = productDetail.getProductId();
                   singleProductDetail.title = productDetail.getTitle();
                   singleProductDetail.description = productDetail.getDescription();
                   // Price fields come from the one-time offer for INAPP products, and from the
                   // first phase of the first offer for SUBS. Any other case leaves them unset in
                   // the JSON.
                   if(productDetail.getProductType().equals(BillingClient.ProductType.INAPP) && productDetail.getOneTimePurchaseOfferDetails() != null)
                   {
                       singleProductDetail.price_currency_code = productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                       singleProductDetail.price_amount_micros = productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                       singleProductDetail.price = productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                   }
                   else if(productDetail.getProductType().equals(BillingClient.ProductType.SUBS) && productDetail.getSubscriptionOfferDetails() != null)
                   {
                       ProductDetails.PricingPhase phase = GetSubsPricingPhase(productDetail);
                       if(phase != null) {
                           singleProductDetail.price_currency_code = phase.getPriceCurrencyCode();
                           singleProductDetail.price_amount_micros = phase.getPriceAmountMicros();
                           singleProductDetail.price = phase.getFormattedPrice();
                       }
                   }

                   jsonList.add(gson.toJson(singleProductDetail));
               }
            }

            // List.toString joins the per-product JSON objects as "[{...}, {...}]", with a comma
            // and a space between them. An empty outList returns "" rather than "[]".
            return jsonList.toString();
        }

        return "";
    }
    /**
     * Walks offer 0, then its pricing phase list, and returns phase 0. It returns null if any
     * level along the way is null or empty, so only the first offer and its first phase are ever
     * used.
     */
    private static ProductDetails.PricingPhase GetSubsPricingPhase(ProductDetails detail){
        if(detail == null)
            return null;

        if(detail.getSubscriptionOfferDetails() == null) {
            return null;
        }

        if(detail.getSubscriptionOfferDetails() == null || detail.getSubscriptionOfferDetails().size() <1){
            return  null;
        }

        if(detail.getSubscriptionOfferDetails().get(0) == null)
            return null;

        if(detail.getSubscriptionOfferDetails().get(0).getPricingPhases() == null)
            return null;

        if(detail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList() == null
        || detail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() < 1)
            return null;

       return detail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
    }

    //获取当前 商品 对应的 purchase
    public static Purchase GetConsumePurchaseFromGoodsId(List<Purchase> outList, List<Purchase> inList, String goodsId){
        // A null outList is replaced by a local list the caller never sees. Otherwise it is
        // cleared and refilled with inList with duplicates removed by equals, keeping the
        // first-seen order, and the lookup then runs on that list.
        if(outList == null) outList = new ArrayList<Purchase>();
        else outList.clear();

        if(inList == null)
            return null;

        for(int i=0; i<inList.size();i++){
            if(!outList.contains(inList.get(i)))
                outList.add(inList.get(i));
        }

        return GetConsumePurchaseFromGoodsId(outList, goodsId);
    }

    public static Purchase GetConsumePurchaseFromGoodsId(List<Purchase> purchases, String goodsId){
        if(purchases == null)
            return null;

        for(int i=0; i < purchases.size(); i++){
            Purchase purchase = purchases.get(i);
            // Returns the first purchase whose product list contains goodsId, so a purchase
            // covering several products matches any one of them.
            if(purchase != null && purchase.getProducts().contains(goodsId)){
                return purchase;
            }
        }

        return null;
    }

    //寻找非consume 的 purchase的序列
    public static Purchase GetConsumePurchaseFromState(List<Purchase> purchases){
        if(purchases == null)
            return null;

        for(int i=0; i<purchases.size();i++){
            Purchase p = purchases.get(i);
            // Skips null entries and any state other than PURCHASED, such as PENDING, and returns
            // the first PURCHASED entry. Acknowledgement and consumption are not checked here.
            if(p == null || p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

            return p;
        }

        return null;
    }

    public static Purchase GetConsumePurchaseFromToken(List<Purchase> purchases, String token){
        if(purchases == null)
            return null;

        for(int i=0; i<purchases.size();i++){
            Purchase p = purchases.get(i);
            if(p == null ) continue;

            // The token must match exactly; a null token argument never matches and so yields
            // null.
            if(p.getPurchaseToken().equals(token)){
                return p;
            }
        }
        return null;
    }

    public static  boolean CheckBillingResult(BillingResult billingResult, String res){
        return CheckBillingResult(billingResult, res, "");
    }

    public static boolean CheckBillingResult(BillingResult billingResult, String res, String args){
        // The log line is built before the null check, using -9999 and fixed text in place of the
        // missing fields, so a null result is still logged.
        LogUtil.LogBilling(res +" CheckBillingResult : bilingResult : " + (billingResult == null) +
                ",responseCode : " + (billingResult == null? -9999 : billingResult.getResponseCode()) +
                ",args : " + args +
                ",codeExplain : " + (billingResult == null? "billingResult is null" : GetCodeExplain(billingResult.getResponseCode())) +
                ",debugMessage : " + (billingResult == null? -9999 : billingResult.getDebugMessage()));

        if(billingResult == null)
            return false;

        // Every non-null result is reported here, whether it is OK or not, before the boolean is
        // returned.
        LogUtil.ResultToUnity(Integer.toString(billingResult.getResponseCode()));

        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            return true;

        return false;
    }

    public static ProductDetails GetProductDetail(List<ProductDetails> productDetails, String productId){
        // Linear search by product id that returns the first match. Null entries are skipped, and
        // a null list throws.
        for(int i=0; i < productDetails.size();i++){
            ProductDetails pd = productDetails.get(i);
            if( pd == null ) continue;

            if(pd.getProductId().equals(productId)){
                return pd;
            }

        }
        return null;
    }
}
