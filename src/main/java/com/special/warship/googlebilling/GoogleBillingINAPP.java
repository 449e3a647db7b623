/*
 * Handler for one-time products: it always queries owned purchases, starts consuming as soon as
 * they arrive, and consumes by product id through a BillingUtil lookup in purchaseList.
 */
package com.special.warship.googlebilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.special.warship.LogUtil;

public class GoogleBillingINAPP extends GoogleBillingBase {
    public GoogleBillingINAPP(String buyType, GoogleBillingClient _client) {
        // The buyType argument is ignored; the type is always INAPP.
        super(BillingClient.ProductType.INAPP, _client);
    }

    @Override
    public boolean IsSupportedQueryPurchase(){return true;}

    @Override
    protected void onQueryPurchasesResponse() {
        StartConsume();
    }

    @Override
    protected void ConsumeOwnedPurchase(String goodsId) {
        try {
            // A null lookup result is passed on, and the base overload then does nothing.
            Purchase purchase  = BillingUtil.GetConsumePurchaseFromGoodsId(purchaseList,goodsId);
            ConsumeOwnedPurchase(purchase);
        } catch (Exception ex) {
            LogUtil.LogBilling("ConsumeByProductid : , purchaseListCount : " + purchaseList.size() +",purchasingGoodsId : " + goodsId + ", errorMsg : " + ex.getMessage());
        }
    }
}
