/* Stand-in for Google Play Billing 8 (a billing service; see BillingClient.java). */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
