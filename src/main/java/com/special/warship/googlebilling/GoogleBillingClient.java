/*
 * Owns the single BillingClient, creates one subscription handler and one in-app handler, and
 * routes the library callbacks to them. connectionService starts a connection for a given handler
 * and remembers it in gpConnector. When setup returns OK, that handler, or the in-app one by
 * default, runs its detail and purchase queries, while a disconnect schedules a limited number of
 * delayed retries. GooglePay records curBuyType, so purchase updates, which the library reports to
 * this object, go to the handler that launched the flow.
 */
package com.special.warship.googlebilling;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.special.warship.LogUtil;
import com.special.warship.MainActivity;

import java.util.List;
import java.util.Objects;

public class GoogleBillingClient implements BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * Activity used to build the client, launch purchase flows and show the Play Services dialog;
     * GetBillingClient needs it set.
     */
    public MainActivity main;

    public GoogleBillingSUBSCRIPTION Subscription;
    public GoogleBillingINAPP inapp;

    public boolean GoogleServiceState = false;
    private GoogleBillingBase gpConnector = null;
    private BillingClient billingClient;
    private String curBuyType;
    /**
     * Remaining reconnect attempts, decremented once per scheduled retry and never reset in this
     * class: 3, 2, 1, 0, then disconnects only log.
     */
    private int connectCount = 3;
    /**
     * Non-null while a retry is scheduled, so repeated disconnects do not stack several retries.
     */
    private Handler delayHandler = null;

    /**
     * Any type other than SUBS, including null, selects the in-app handler.
     */
    public GoogleBillingBase GetBilling(String _buyType){
        if(Objects.equals(_buyType, BillingClient.ProductType.SUBS)) {
            return this.Subscription;
        }
        else{
            return this.inapp;
        }
    }

    public BillingClient GetBillingClient(){
        // Created lazily with this object as purchases listener; after billingOnDestroy clears it,
        // the next call builds a new client.
        if(billingClient == null){
            billingClient =  BillingClient.newBuilder(main)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this)
                    .build();
        }
        return billingClient;
    }



    public void billingOnDestroy() {
        LogUtil.logDebug("Destroying BillingClient");
        // Only a ready client is ended and cleared; a client that is not ready is kept.
        if(billingClient != null && billingClient.isReady()){
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public GoogleBillingClient(MainActivity _mainAct) {
        this.main = _mainAct;
        // Both handlers receive this client, which they use for every library call and state
        // check.
        Subscription = new GoogleBillingSUBSCRIPTION(BillingClient.ProductType.SUBS,this);
        inapp = new GoogleBillingINAPP(BillingClient.ProductType.INAPP,this);
    }


    public boolean CheckBillingState(){
        // Both checks must pass; a client that is ready but not CONNECTED counts as not connected.
        return GetBillingClient().isReady() && GetBillingClient().getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    public void connectionService(GoogleBillingBase googleApi){
        BillingClient billingClient = GetBillingClient();
        if(billingClient == null) {
            LogUtil.LogBilling("Error: Billing Client is null");
            return;
        }

        // Returning early while ready, connecting or connected avoids a second startConnection;
        // gpConnector then keeps the handler from the earlier call, which gets the setup queries.
        if(billingClient.isReady()){
            LogUtil.LogBilling("Billing Client is already ready");
            return;
        }
        int billingState = billingClient.getConnectionState();
        if(billingState == BillingClient.ConnectionState.CONNECTING
                || billingState == BillingClient.ConnectionState.CONNECTED)
            return;

        gpConnector = googleApi;
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingServiceDisconnected() {

        GoogleServiceState = false;
        if (connectCount <= 0) {
            LogUtil.LogBilling("Billing disconnected: max retry count reached.");
            return;
        }

        if (delayHandler == null) {
            delayHandler = new Handler(Looper.getMainLooper());
            // Retries after 2000 ms on the main looper, using the remembered handler or the in-app
            // one, and clears the handler field so a later disconnect can schedule again.
            delayHandler.postDelayed(() -> {
                connectCount--;
                if(gpConnector != null)
                    connectionService(gpConnector);
                else connectionService(inapp);
                delayHandler = null;
            }, 2000);

        }
    }

    @Override
    public void onBillingSetupFinished(@androidx.annotation.NonNull BillingResult billingResult) {
        var result = billingResult.getResponseCode();
        // The raw response code goes to Unity for every setup result, OK or not.
        LogUtil.ResultToUnity(Integer.toString(result));
        if (result == BillingClient.BillingResponseCode.OK) {
            GoogleServiceState = true;
            if (gpConnector != null) {
                gpConnector.querySkuDetails();
                gpConnector.queryPurchases();
            }else{
                GetBilling(BillingClient.ProductType.INAPP).querySkuDetails();
                GetBilling(BillingClient.ProductType.INAPP).queryPurchases();
            }
        }
    }

    public void GooglePay(String goodsId, String oldProductId,String _buyType)
    {
        LogUtil.LogBilling("launchBillingFlow :queryPurchases,goodId:" + goodsId + ",payLoad:" + oldProductId +",buyType:"+ _buyType);
        // Set before the launch because onPurchasesUpdated uses it to pick the handler; before the
        // first GooglePay it is null, which selects in-app.
        curBuyType = _buyType;
        GetBilling(_buyType).LaunchBilling(goodsId,oldProductId);
    }

    @Override
    public void onPurchasesUpdated(@androidx.annotation.NonNull BillingResult billingResult, @androidx.annotation.Nullable List<Purchase> list) {
        LogUtil.LogBilling("curBuyType:"+ curBuyType + ",gpConnector:" + (gpConnector == null ? "null gpConnector" :gpConnector.buyType )+
                ",billingResultCode:" + billingResult.getResponseCode()+",purchaseJson:" + (list != null ? list.toString():"")+",debugMessage:"+ billingResult.getDebugMessage());

        // A disconnected service is handled as a disconnect and retry; no handler is told about
        // this update.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            onBillingServiceDisconnected();
            return;
        }

        GetBilling(curBuyType).onPurchasesUpdated(billingResult,list);
    }

    public boolean isFeatureSupported(String type) {
        boolean isFeatureSupported = false;
        BillingClient billingClient = GetBillingClient();
        if (billingClient == null) {
            throw new IllegalArgumentException("isFeatureSupported(); error . Please call init(); first!");
        } else {
            // The connection request is only started, not awaited; the feature check below runs
            // right away.
            if(!GoogleServiceState)
                connectionService(GetBilling(BillingClient.ProductType.INAPP));

            BillingResult br = billingClient.isFeatureSupported(type);
            if (br.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                isFeatureSupported = true;
            } else {
                LogUtil.LogBilling("isFeatureSupported: isFeatureSupported = false , errorMsg : " + br.getDebugMessage());
            }
            return isFeatureSupported;
        }
    }

    public void ConsumeByProductid(String goodsId, String buyType) {
        // The buy type is first normalized by BillingUtil.GetBuyType before choosing the handler.
        GetBilling(BillingUtil.GetBuyType(buyType)).ConsumeOwnedPurchase(goodsId);
    }

    public boolean checkPlayServices() {
        var apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(main);
        LogUtil.LogBilling("=========checkPlayServices resultCode==========" + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // The dialog uses request code 9000; the method returns false whether or not the
                // error is resolvable.
                apiAvailability.getErrorDialog(main, resultCode, 9000).show();
            } else {
                LogUtil.LogBilling("This device is not supported.");
            }
            return false;
        }
        return true;
    }
}
