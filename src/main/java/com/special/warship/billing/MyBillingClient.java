/*
 * Wraps the Google Play Billing client so the host app can list products, buy in-app items and
 * subscriptions, consume or acknowledge them, and switch subscription plans, reporting every step
 * back through static MainActivity messages. StartConnected (or InitialBilling) must run first,
 * because every other path uses billingClient and throws or fails while it is null. A purchase
 * starts in launchBillingFlow, which records the product and type and calls queryPurchases. That
 * query's callback either consumes leftover in-app purchases or calls executeLaunchBillingFlow,
 * which takes the launch details from the cached SkuDetails lists. Results come back through
 * onPurchasesUpdated, onConsumeResponse and the acknowledge callback, all of which share
 * purchaseList and the current product and type fields.
 */
package com.special.warship.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.special.warship.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyBillingClient implements PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener {

	/**
	 * Prefix for every log line written by LogBilling, giving lines such as "Billing 4.0.0 :
	 * InitialBilling : Finished !".
	 */
	private String billingTag="Billing 4.0.0";

	/**
	 * In-app product ids sent in INAPP detail queries; StartConnected and
	 * Init_querySkuDetailsByBuyType replace the whole list.
	 */
	private List<String> skuList = new ArrayList<>();

	/**
	 * Subscription product ids sent in SUBS detail queries; only Init_querySkuDetailsByBuyType
	 * with SUBS fills it.
	 */
	private List<String> sku_SUBS_List = new ArrayList<>();

	/**
	 * Subscription SkuDetails from the last successful SUBS detail query; executeLaunchBillingFlow
	 * searches it by product id to build launch parameters.
	 */
	private List<SkuDetails> skuList_SUBS=new ArrayList<>();

	/**
	 * In-app SkuDetails from the last successful INAPP detail query, searched by
	 * executeLaunchBillingFlow in the same way.
	 */
	private List<SkuDetails> skuListInAPP=new ArrayList<>();

	/**
	 * Product id of the in-app purchase being made, set by launchBillingFlow and used to pick the
	 * matching purchase in onPurchasesUpdated and when the item is already owned.
	 */
	private String SKU_PRODUCEID_CONSUMABLE="";

	/**
	 * Product id of the subscription being bought, set by launchBillingFlow;
	 * startUpdatePurchaseFlow does not change it.
	 */
	private String SKU_PRODUCEID_SUBSCRIPTION="";

	/**
	 * Type of the current purchase, INAPP or SUBS; while it is still empty, onPurchasesUpdated
	 * selects no purchase and ignores ITEM_ALREADY_OWNED.
	 */
	private String SKU_BUYTYPE="";

	//Create billingclient
	private BillingClient billingClient;

	/**
	 * Set true only by a successful setup and false on disconnect; isFeatureSupported starts a new
	 * connection while it is false.
	 */
	private boolean mIsServiceConnected=false;

	/**
	 * Activity that executeLaunchBillingFlow launches from; until launchBillingFlow stores one,
	 * that method does nothing.
	 */
	private Activity actMgrActivity;

	/**
	 * Purchases from the most recent onPurchasesUpdated or purchases query, rebuilt on each
	 * refresh; the consume and acknowledge chains take entries from its front and remove each one
	 * as it finishes.
	 */
	private List<Purchase> purchaseList=new ArrayList<>();

	public void InitialBilling(Context context){

		LogBilling("InitialBilling : billingClient initial!");

		// Purchase updates arrive at this instance through setListener(this); building the client
		// does not connect it, which StartConnected or connectionService does.
		billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();

		LogBilling("InitialBilling : Finished !");
	}

	//Listening notice ：PurchasesUpdatedListener
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {	
		
		// Handles every purchase result, including the ones from startUpdatePurchaseFlow, using
		// SKU_BUYTYPE and the product id fields set before the flow launched.
		int resultCode= billingResult.getResponseCode();
		String resultStr = billingResult.getDebugMessage();

		LogBilling("onPurchasesUpdated: " + GetCodeExplain(resultCode) + " " + resultStr);

		// The raw response code goes to the host before any branching, so cancels (1) and errors
		// are reported too, not just successes.
		MainActivity.ResultToUnity(Integer.toString(resultCode));

		if (resultCode == BillingClient.BillingResponseCode.OK) {

			LogBilling("onPurchasesUpdated : Success");

			// purchaseList is replaced by this callback's list, and the contains check drops
			// duplicate entries.
			if(purchaseList!=null){
				purchaseList.clear();
			}

			for (int i = 0; i < purchases.size(); i++) {
				if (!purchaseList.contains(purchases.get(i))) {
					purchaseList.add(purchases.get(i));
				}
			}

			Purchase getPurchase = null;

            // Looks through the fresh list for the purchase whose skus include the product this
            // flow was started for, searching by the in-app or subscription id depending on
            // SKU_BUYTYPE.
            if (BillingClient.SkuType.INAPP.equals(SKU_BUYTYPE)) {

                for (int i = 0; i < purchaseList.size(); i++) {

                    getPurchase = purchaseList.get(i);

                    if (getPurchase != null) {

                        if (getPurchase.getSkus().contains(SKU_PRODUCEID_CONSUMABLE)) {
                            break;
                        }
                    }
                }
            }else if(BillingClient.SkuType.SUBS.equals(SKU_BUYTYPE)){

                for (int i = 0; i < purchaseList.size(); i++) {
                    getPurchase = purchaseList.get(i);

                    if (getPurchase != null) {

                        if (getPurchase.getSkus().contains(SKU_PRODUCEID_SUBSCRIPTION)) {
                            break;
                        }
                    }
                }
            }


			// Purchase data is sent as a success only when a purchase was selected and it carries
			// at least one sku.
			if (getPurchase != null) {

				String receiptData = getPurchase.getOriginalJson();
				String signatureData = getPurchase.getSignature();
                String productId = "";

                // The first sku is used as the product id; a purchase with no skus leaves it empty
                // and nothing is sent.
                if (getPurchase.getSkus().size() > 0) {
                    productId = getPurchase.getSkus().get(0);
                }

                if (!productId.equals("")) {

					// Message fields are joined by "|" as id|json|signature|id; for product coins
					// with receipt R and signature S the host receives "coins|R|S|coins".
					LogBilling("onPurchasesUpdated  productId: " + productId);
					LogBilling("onPurchasesUpdated buy consumption== " + SKU_PRODUCEID_CONSUMABLE);
					LogBilling("onPurchasesUpdated --msg unity  productId: " + productId);
					LogBilling("onPurchasesUpdated --msg unity  PurchaseData: " + receiptData);
					LogBilling("onPurchasesUpdated --msg unity  dataSignature: " + signatureData);
					LogBilling("onPurchasesUpdated --msg unity  payload: " + productId);

					//Callunitymessage
					MainActivity.DoAfterToUnityMessageNew("OnBuySuccessBack", productId + "|" + receiptData + "|" + signatureData + "|" + productId);
				}
			}
		} else if (resultCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An owned in-app item is consumed so it can be bought again, and an owned
            // subscription is acknowledged; both search purchaseList as left by the last query or
            // update, not this callback's list.
            LogBilling("onPurchasesUpdated :ITEM_ALREADY_OWNED");

            if (BillingClient.SkuType.INAPP.equals(SKU_BUYTYPE)) {

                ConsumeByProductid(SKU_PRODUCEID_CONSUMABLE);
            }else if(BillingClient.SkuType.SUBS.equals(SKU_BUYTYPE)){

			    AcknowledgeByProductid(SKU_PRODUCEID_SUBSCRIPTION,SKU_BUYTYPE);

            }
        }
	}

	/**
	 * Stores the in-app product ids and connects the billing client.
	 */
	public void StartConnected(List<String> prodlist,Context context){

		// skuList starts as an empty list and is cleared here, so prodlist fully replaces the ids
		// from any earlier call.
		if (this.skuList != null) {
			this.skuList.clear();
		}

		this.skuList.addAll(prodlist);

		// The client is built only on the first call; later calls reuse it and ignore the new
		// context.
		if(this.billingClient==null){

			InitialBilling(context);
		}

		LogBilling("StartConnected skuList \ufffd\ufffd" + this.skuList.size());

		if(this.billingClient!=null){

			// When already connected no setup callback follows, so this call does not start the
			// detail and purchase queries that onBillingSetupFinished runs.
			if(this.billingClient.isReady()){

				LogBilling("StartConnected : isReady()");

			}else{

				this.billingClient.startConnection(this);

				LogBilling("-----billingClient startConnection------");
			}

		}else {

			LogBilling("StartConnected : billingClient initial filed!");

		}
	}

	/**
	 * Billing response actions
	 *
	 * @param billingResult
	 */
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {

		
		// The host gets the setup code whatever it is; only an OK result marks the service
		// connected and starts the initial queries.
		int resultCode= billingResult.getResponseCode();
		String resultStr = billingResult.getDebugMessage();

		MainActivity.ResultToUnity(Integer.toString(resultCode));

		LogBilling("onBillingSetupFinished: " + resultCode + " " + resultStr);

		//The setup was successful,result response
		if (resultCode == BillingClient.BillingResponseCode.OK) {

			LogBilling("startConnection success !");

			mIsServiceConnected=true;

			// Both queries are asynchronous and run in parallel; the purchases callback consumes
			// leftover in-app purchases, or else calls executeLaunchBillingFlow, which does
			// nothing until launchBillingFlow has stored an activity.
			querySkuDetails(BillingClient.SkuType.INAPP);
			
			queryPurchases(BillingClient.SkuType.INAPP);
		}
	}

	/**
	 *
	 * The connection was interrupted in some way (for example, the network is disconnected)
	 */
	@Override
	public void onBillingServiceDisconnected() {

		LogBilling("onBillingServiceDisconnected : --- server Stop !!! --- ");
		// No reconnect is attempted here; the next isFeatureSupported call, or another
		// StartConnected, starts one.
		mIsServiceConnected=false;
	}

	/**
	 *
	 * Initialization parameters
	 *
	 */
	public void Init_querySkuDetailsByBuyType(List<String> itemSku, String buyType) {

		LogBilling("Init_querySkuDetailsByBuyType .........buyType :" + buyType);

		// The given ids replace the list for that type; any other buyType leaves both lists
		// unchanged, and querySkuDetails then only logs that it has no parameters.
		if (buyType.equals(BillingClient.SkuType.INAPP)) {

			if (this.skuList != null) {
				this.skuList.clear();
			}

			this.skuList.addAll(itemSku);

		}else if(buyType.equals(BillingClient.SkuType.SUBS)){

			if (this.sku_SUBS_List != null) {
				this.sku_SUBS_List.clear();
			}

			this.sku_SUBS_List.addAll(itemSku);
		}

		querySkuDetails(buyType);

	}

	/**
	 * Queries the product details of the given type and sends them to Unity.
	 *
	 * @param buyType
	 */
	private void querySkuDetails(String buyType) {

		LogBilling("onSkuDetailsResponse : start query------" + "buyType : " + buyType);

		// params stays null for types other than INAPP and SUBS, which skips the query.
		SkuDetailsParams params = null;

		if (buyType.equals(BillingClient.SkuType.INAPP)) {

			LogBilling("onSkuDetailsResponse INAPP skuList \ufffd\ufffd" + skuList.size());

			params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuList).build();

		}else if(buyType.equals(BillingClient.SkuType.SUBS)){

			LogBilling("onSkuDetailsResponse SUBS sku_SUBS_List \ufffd\ufffd" + sku_SUBS_List.size());

			params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(sku_SUBS_List).build();
		}

		if(params!=null){

				// The response arrives asynchronously; buyType is captured so the callback
				// refreshes and reports the cache for that type.
				billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

						LogBilling("onSkuDetailsResponse : Query Finished !");

						if(billingResult==null){

							LogBilling("onSkuDetailsResponse : billingResult = null !");
							return;
						}

						int resultCode= billingResult.getResponseCode();
						String resultStr = billingResult.getDebugMessage();

						LogBilling("onSkuDetailsResponse: " + GetCodeExplain(resultCode) + " " + resultStr);
						// The host receives the response code before the details list, and for a
						// non-OK code it gets nothing else.
						MainActivity.ResultToUnity(Integer.toString(resultCode));

						if (resultCode == BillingClient.BillingResponseCode.OK) {

							LogBilling("onSkuDetailsResponse:----Unity CheckInventory List was successful-- List:" + skuDetailsList.size());

							try {

								if (BillingClient.SkuType.INAPP.equals(buyType)) {

									LogBilling("onSkuDetailsResponse: Screen InApp SkuDetail...");

									//Request Product Info
									SkuDetails mTempSkuDetail;

									// The cache is cleared before refilling, so products missing
									// from this response are dropped and null entries are skipped.
									if(skuListInAPP!=null){
										skuListInAPP.clear();
									}

									for (int i = 0; i < skuDetailsList.size(); i++) {
										mTempSkuDetail = skuDetailsList.get(i);
										if (mTempSkuDetail == null) {
											LogBilling("onSkuDetailsResponse: tempSkuDetail is nil!!!!");
											continue;
										}
										skuListInAPP.add(mTempSkuDetail);
									}

									LogBilling("onSkuDetailsResponse: Screen InApp SkuDetail Finished: " + skuListInAPP.size());

									if(skuListInAPP.size()>0){

										// Each element's text starts with "SkuDetails:" followed
										// by its JSON; replacing that prefix turns the list text
										// into a JSON array that JSONArray can parse.
										String tempStr = skuListInAPP.toString().replaceAll("SkuDetails:", " ");

										/* message Formater  */
										JSONArray jsonArray = new JSONArray(tempStr);

										// Nothing is sent when the response had no usable
										// products.
										MainActivity.DoAfterToUnityMessageNew("OnProductListBack", jsonArray.toString());
									}

								} else if (BillingClient.SkuType.SUBS.equals(buyType)) {

									LogBilling("onSkuDetailsResponse---SkuType.SUBS: Screen InApp SkuDetail...");

									//Request Product Info
									SkuDetails mTempSkuDetail;
									if(skuList_SUBS!=null){
										skuList_SUBS.clear();
									}

									for (int i = 0; i < skuDetailsList.size(); i++) {

										mTempSkuDetail = skuDetailsList.get(i);
										if (mTempSkuDetail == null) {
											LogBilling("onSkuDetailsResponse-----SkuType.SUBS : tempSkuDetail is nil!!!!");
											continue;
										}

										skuList_SUBS.add(mTempSkuDetail);
									}

									LogBilling("onSkuDetailsResponse-----SkuType.SUBS: Screen InApp SkuDetail Finished: " + skuList_SUBS.size());

									if(skuList_SUBS.size()>0){

										String tempStr = skuList_SUBS.toString().replaceAll("SkuDetails:", " ");

										/* message Formater  */
										JSONArray jsonArray = new JSONArray(tempStr);

										MainActivity.DoAfterToUnityMessageNew("OnProductListBack_SUBS", jsonArray.toString());
									}

								}
							}catch (Exception e) {

								LogBilling("   ===== onQueryInventoryFinished error : " + e.getMessage());
							}
						}
					}
				});

		}else{

			LogBilling("querySkuDetails  SkuDetailsParams Null..." + "buyType :" + buyType);

		}

	}

	/**
	 *
	 * Query the purchase status 
	 *
	 * @param buyType  SkuType
	 */
	public void queryPurchases(String buyType) {

		// A client that is not ready is only logged; the query below is still made.
		if (!billingClient.isReady()) {
			LogBilling("queryPurchases : !billingClient.isReady() ");
		}

		boolean isSupported = true;

		if (buyType.equals(BillingClient.SkuType.INAPP)) {

			LogBilling("queryPurchases : isSupported INAPP ");

		} else if (buyType.equals(BillingClient.SkuType.SUBS)) {

			// Subscriptions are checked for support first; that check may start a connection if
			// the service is marked disconnected.
			isSupported = isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

			LogBilling("queryPurchases : isSupported.SUBSCRIPTIONS\ufffd\ufffd " + isSupported);
		}

		if (isSupported) {

			billingClient.queryPurchasesAsync(buyType, new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

					LogBilling("onQueryPurchasesResponse \ufffd\ufffd Query Finished!!!");

					// The list is cleared before the result code is checked, so a failed query
					// leaves purchaseList empty.
					if (purchaseList != null) {
						purchaseList.clear();
					}

					// Failed queries return after logging, so no consume and no launch happen for
					// this request.
					int resultCode = billingResult.getResponseCode();
					String resultStr = billingResult.getDebugMessage();

					LogBilling("onQueryPurchasesResponse: " + GetCodeExplain(resultCode) + " " + resultStr);

					//Query failed, log output
					if (resultCode != BillingClient.BillingResponseCode.OK) {
						return;
					}

					//Successful query results：Add to the purchase list
					for (int i = 0; i < list.size(); i++) {
						if (!purchaseList.contains(list.get(i))) {
							purchaseList.add(list.get(i));
						}
					}

					LogBilling("onQueryPurchasesResponse : -- purchaseList Count:" + purchaseList.size() + ",buyType :" + buyType);

                    // For in-app purchases, any owned purchase is consumed first; on that path no
                    // purchase flow is launched here, since onConsumeResponse chains only to
                    // StartConsume.
                    if (BillingClient.SkuType.INAPP.equals(buyType)) {

                        if (purchaseList != null && purchaseList.size() > 0) {
                            //Consume the unconsumed purchases first
                            StartConsume();
                        } else {
                            //Execute the bill
                            executeLaunchBillingFlow(buyType);
                        }

                    } else if (BillingClient.SkuType.SUBS.equals(buyType)) {

                        // Subscriptions go straight to the launch, whether or not purchases were
                        // found.
                        executeLaunchBillingFlow(buyType);
                    }

				}
			});

		} else {

			LogBilling("queryPurchases : !isFeatureSupported  \ufffd\ufffd" + isSupported);
		}
	}

	
	/**
	 * Receives the results of consumeAsync calls from StartConsume, ConsumeByProductid and
	 * AcknowledgeByProductid, all of which pass this instance as the listener.
	 */
	@Override
	public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

		
		int resultCode = billingResult.getResponseCode();
		String resultStr = billingResult.getDebugMessage();

		LogBilling("onConsumeResponse: " + GetCodeExplain(resultCode) + " " + resultStr);
		LogBilling("onConsumeResponse :purchaseToken " + purchaseToken);

		MainActivity.ResultToUnity(Integer.toString(resultCode));

		if (resultCode == BillingClient.BillingResponseCode.OK) {
			LogBilling("onConsumeResponse :Success!");

			Purchase getPurchase = null;

			// Finds the consumed purchase in purchaseList by its token so its receipt and
			// signature can be reported.
			for (int i = 0; i < purchaseList.size(); i++) {

				getPurchase = purchaseList.get(i);

				LogBilling("onConsumeResponse:  getPurchaseToken():" + getPurchase.getPurchaseToken());

				if (getPurchase != null) {

					if (getPurchase.getPurchaseToken().equals(purchaseToken)) {
						break;
					}
				}
			}

			if (getPurchase != null) {

				String receiptData = getPurchase.getOriginalJson();
				String signatureData = getPurchase.getSignature();

				LogBilling("-----onConsumeResponse successful-----ProductData==" + receiptData + ", dataSignature==" + signatureData);

				String productId = "";

				if (getPurchase.getSkus().size() > 0) {
					productId = getPurchase.getSkus().get(0);
				}

				LogBilling("consumePurchase  productId: " + productId);

				if (!productId.equals("")) {

					LogBilling("consumePurchase --msg unity  productId: " + productId);
					LogBilling("consumePurchase --msg unity  PurchaseData: " + receiptData);
					LogBilling("consumePurchase --msg unity  dataSignature: " + signatureData);
					LogBilling("consumePurchase --msg unity  payload: " + productId);

					//callbacksuccess
					MainActivity.DoAfterToUnityMessageNew("OnConsumSuccessBack", productId + "|" + receiptData + "|" + signatureData + "|" + productId);

					// The finished purchase is removed before the next consume starts; with
					// purchaseList [A, B], A is consumed and removed, then B, and StartConsume
					// returns once the list is empty.
					ConsumeOrAcknowledgedSuccessRemove(productId);

					LogBilling("-----Consumption successful-----" + " Token:" + getPurchase.getPurchaseToken());

					//Check quantity of items not consumed
					LogBilling("---onConsumeResponse StartConsume Next");

					StartConsume();
				}
			}
		}
	}

    /**
     * Consumption: release the purchase permit (Permitting the tag as consumed, purchased as non purchased), allowing the user to repurchase the product
     */
    public void StartConsume() {
        // Ends the consume chain when nothing is left.
        if (purchaseList == null || purchaseList.size() <= 0) {
            return;
        }

        LogBilling("--consume goods list : " + purchaseList.toString());

        Purchase getPurchase = null;

        // Only the first non-null entry is considered, so purchases are consumed one at a time in
        // list order.
        for (int i = 0; i < purchaseList.size(); i++) {
            getPurchase = purchaseList.get(i);
            if (getPurchase != null) {
                break;
            }
        }

        if (getPurchase == null) {
            return;
        }

        LogBilling("StartConsume : OrderId" + getPurchase.getOrderId());

        //Only purchased items can be consumed
        if (getPurchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            LogBilling("----StartConsume = !PURCHASED-----");
            return;
        }

        // If the client is not ready, nothing is consumed and no retry is scheduled.
        if (billingClient.isReady()) {

            LogBilling("StartConsume : consume Token:" + getPurchase.getPurchaseToken());

            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(getPurchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, this);

        } else {

            LogBilling("StartConsume : !billingClient.isReady()");
        }
    }

    /**
     * Consumables according to productID
     *
     * @param productid
     */
    public void ConsumeByProductid(String productid) {

        // Consumes the purchase in purchaseList that contains productid, with results handled by
        // onConsumeResponse.
        if (purchaseList == null) {

            LogBilling("ConsumeByProductid :purchaseList == null");
            return;
        }

        Purchase getPurchase = null;

        for (int i = 0; i < purchaseList.size(); i++) {
            getPurchase = purchaseList.get(i);
            if (getPurchase != null) {

                if (getPurchase.getSkus().contains(productid)) {
                    break;
                }
            }
        }

        if (getPurchase != null) {

            // Pending purchases cannot be consumed, so the call only logs and returns.
            if (getPurchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {

                LogBilling("----ConsumeByProductid = !PURCHASED-----");
                return;
            }

            // The consume is skipped, with no retry, when the client is not connected.
            if (billingClient.isReady()) {
                LogBilling("ConsumeByProductid " + productid);

                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(getPurchase.getPurchaseToken()).build();

                billingClient.consumeAsync(params, this);

            } else {
                LogBilling("ConsumeByProductid : !billingClient.isReady()");
            }

        } else {

            LogBilling("ConsumeByProductid :getPurchase == null");
        }
    }

    /**
     * Acknowledgedpurchase for SUBS
     *
     * @param productid
     * Check & release subscribe (Acknowledged)
     */
    public void AcknowledgeByProductid(String productid, String buyType) {

        // Finds the purchase in purchaseList that contains productid, then consumes it for INAPP
        // or acknowledges it for SUBS.
        if (purchaseList == null) {

            LogBilling("ConsumeByProductid :purchaseList == null");
            return;
        }

        Purchase getPurchase = null;

        for (int i = 0; i < purchaseList.size(); i++) {
            getPurchase = purchaseList.get(i);
            if (getPurchase != null) {

                if (getPurchase.getSkus().contains(productid)) {
                    break;
                }
            }
        }

        if (getPurchase != null) {

            if (getPurchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {

                LogBilling("----AcknowledgeByProductid = !PURCHASED-----");
                return;
            }

            if (billingClient.isReady()) {

                LogBilling("AcknowledgeByProductid " + productid);

                // Any buyType other than INAPP or SUBS selects neither action, so nothing is sent.
                if (BillingClient.SkuType.INAPP.equals(buyType)) {

                    ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(getPurchase.getPurchaseToken()).build();

                    billingClient.consumeAsync(params, this);
                }else if(BillingClient.SkuType.SUBS.equals(buyType)){

                    HandleAcknowledgedPurchase(getPurchase);
                }

            } else {
                LogBilling("AcknowledgeByProductid : !billingClient.isReady()");
            }

        } else {

            LogBilling("AcknowledgeByProductid :getPurchase == null");
        }
    }

    //remove successful goods
    private void ConsumeOrAcknowledgedSuccessRemove(String goodId) {
        // Removes only the first purchase whose skus contain goodId, so one success removes one
        // entry.
        LogBilling("AcknowledgedPurchase SuccessRemove :goodId " + goodId);

        if (purchaseList == null) {
            return;
        }

        for (int i = 0; i < purchaseList.size(); i++) {

            // Entries are read without a null check, so purchaseList is expected to hold only
            // non-null purchases here.
            if (purchaseList.get(i).getSkus().contains(goodId)) {
                LogBilling("AcknowledgedPurchase SuccessRemove : successful !!");
                purchaseList.remove(i);
                break;
            }
        }
    }

    /**
     * For SUBS type
     *
     *
     * Check quantity of items not acknowledged
     */
    public void StartAcknowledgedPurchase() {
        // Starts or continues the acknowledge chain for subscriptions, taking only the first
        // non-null entry of purchaseList.
        if (purchaseList == null || purchaseList.size() <= 0) {
            return;
        }

        LogBilling("--AcknowledgedPurchase goods list : " + purchaseList.toString());

        Purchase getPurchase = null;

        for (int i = 0; i < purchaseList.size(); i++) {
            getPurchase = purchaseList.get(i);
            if (getPurchase != null) {
                break;
            }
        }

        HandleAcknowledgedPurchase(getPurchase);

    }

    /**
     * Check & release subscribe (Acknowledged : google channel method )
     *
     * @param purchase
     */
    private void HandleAcknowledgedPurchase(Purchase purchase) {

        // Only purchased, not yet acknowledged purchases are sent; in any other case no request is
        // made, no message is sent, and the acknowledge chain stops.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            LogBilling("----HandleAcknowledgedPurchase purchase \ufffd\ufffd" + purchase + ",isAcknowledged :" + purchase.isAcknowledged());

            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                        // The host gets the raw acknowledge code before the success handling runs.
                        MainActivity.ResultToUnity(Integer.toString(billingResult.getResponseCode()));

                        //after acknowledged
                        OnAfterAcknowledgedPurchase(billingResult, purchase.getPurchaseToken());
                    }
                });
            }
        }
    }

    /**
     * After SUBS Acknowledged purchase
     */
    private void OnAfterAcknowledgedPurchase(BillingResult billingResult,String purchaseToken) {
        // Non-OK acknowledge results end here; the host has only the code already sent.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            LogBilling("----on SUBS acknowledgePurchase :Success!");

            Purchase getPurchase = null;

            // Finds the acknowledged purchase by token, in the same way onConsumeResponse does for
            // consumed ones.
            for (int i = 0; i < purchaseList.size(); i++) {

                getPurchase = purchaseList.get(i);

                LogBilling("OnAfterAcknowledgedPurchase:  getPurchaseToken():" + getPurchase.getPurchaseToken());

                if (getPurchase != null) {

                    if (getPurchase.getPurchaseToken().equals(purchaseToken)) {
                        break;
                    }
                }
            }

            if (getPurchase != null) {

                String receiptData = getPurchase.getOriginalJson();
                String signatureData = getPurchase.getSignature();

                LogBilling("-----OnAfterAcknowledgedPurchase successful-----ProductData==" + receiptData + ", dataSignature==" + signatureData);

                String productId = "";

                if (getPurchase.getSkus().size() > 0) {
                    productId = getPurchase.getSkus().get(0);
                }

                LogBilling("OnAcknowledgedPurchase  productId: " + productId);

                if (!productId.equals("")) {

                    LogBilling("OnAcknowledgedPurchase --msg unity  productId: " + productId);
                    LogBilling("OnAcknowledgedPurchase --msg unity  PurchaseData: " + receiptData);
                    LogBilling("OnAcknowledgedPurchase --msg unity  dataSignature: " + signatureData);
                    LogBilling("OnAcknowledgedPurchase --msg unity  payload: " + productId);

                    //callbacksuccess
                    MainActivity.DoAfterToUnityMessageNew("OnAcknowledgeSuccessBack", productId + "|" + receiptData + "|" + signatureData + "|" + productId);

                    // The entry is removed before the next acknowledge, so
                    // StartAcknowledgedPurchase moves on to the next subscription in the list.
                    ConsumeOrAcknowledgedSuccessRemove(productId);

                    LogBilling("-----OnAcknowledgedPurchase successful-----" + " Token:" + getPurchase.getPurchaseToken());

                    //Check quantity of items not acknowledged
                    LogBilling("---OnAcknowledgedPurchase StartAcknowledgedPurchase Next");

                    StartAcknowledgedPurchase();
                }
            }
        }
    }

    /**
     *
     * Update the subscription check
     *
     * @param oldSku
     *            is the subcription plan needed to update.
     *
     * @param newSku
     *            is the subscription plan user update too.
     *
     * 1. is need to update Subscription
     * 2. oldSku and newSku is existed in the product.
     */
    public void updateSubscriptionCheck(String oldSku, String newSku) {

        //Query the owned subscriptions for oldSku
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                LogBilling("updateSubscriptionCheck \ufffd\ufffd Query Finished!!!");

                int resultCode = billingResult.getResponseCode();
                String resultStr = billingResult.getDebugMessage();

                LogBilling("updateSubscriptionCheck: " + GetCodeExplain(resultCode) + " " + resultStr);

                if (resultCode != BillingClient.BillingResponseCode.OK) {

                    // "-1" means the query failed.
                    MainActivity.DoAfterToUnityMessageNew("UpdateSubscriptionCheck", "-1");

                    return;
                }

                Purchase getPurchase = null;

                for (int i = 0; i < list.size(); i++) {
                    // The first owned subscription whose skus contain oldSku is taken.
                    if (list.get(i).getSkus().contains(oldSku)) {

                        getPurchase = list.get(i);

                        break;
                    }
                }

                // Logs the size of the shared purchaseList, not the size of this query's list.
                LogBilling("updateSubscriptionCheck : -- purchaseList .Count" + purchaseList.size());

                if (getPurchase == null) {

                    // "-2" means oldSku is not owned; otherwise the host gets "token|newSku",
                    // which matches the arguments updateSubscription takes.
                    MainActivity.DoAfterToUnityMessageNew("UpdateSubscriptionCheck", "-2");

                } else {

                    MainActivity.DoAfterToUnityMessageNew("UpdateSubscriptionCheck", getPurchase.getPurchaseToken() + "|" + newSku);
                }
            }
        });
    }

    /**
     *
     *
     * subscription plans.
     *
     *
     * @param activity is this activity.
     *
     * @param oldpurchaseToken is the subcription plan needed to update.
     *
     * @param newSku is the subscription plan user update too.
     *
     * 1. is need to update Subscription
     * 2. oldSku and newSku is existed in the product.
     */
    public void updateSubscription(final Activity activity, final String oldpurchaseToken, final String newSku) {

        //1. checking device support subscription
        if (!oldpurchaseToken.isEmpty() && oldpurchaseToken != null && !isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE)) {
            //subscriptions update not supported
            LogBilling("---------update Subscription  token null----------");
            // Stops when a non-empty token is given and the device does not support subscription
            // updates; an empty token skips that check.
            return;
        }

        //brfor usb update. check product from google play.
        List<String> skuList = new ArrayList<>();

        // Only the new plan is queried, to get the SkuDetails that the flow parameters need.
        skuList.add(newSku);

        SkuDetailsParams querySkuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();

        billingClient.querySkuDetailsAsync(querySkuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                // A null or empty details list reports "-1" to the host and launches nothing.
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {

                    LogBilling("updateSubscription querySkuDetailsAsync: product id mismatch with Product type");

                    MainActivity.DoAfterToUnityMessageNew("UpdateSubscriptionResult", "-1");

                    return;
                }

                // The first returned details entry is used, since exactly one id was requested.
                startUpdatePurchaseFlow(activity, skuDetailsList.get(0), oldpurchaseToken);
            }
        });

    }

    /**
     * subscription transition
     */
    private void startUpdatePurchaseFlow(Activity activity, SkuDetails skuDetails, String oldpurchaseToken) {


        //update params

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();

        builder.setSkuDetails(skuDetails);

        // The old purchase token links the new plan to the subscription it replaces.
        builder.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldSkuPurchaseToken(oldpurchaseToken)
                .setReplaceSkusProrationMode(5)
                .build());

        BillingFlowParams billingFlowParams = builder.build();

        // Marks the flow as a subscription so onPurchasesUpdated picks among purchases by the
        // subscription product id.
        SKU_BUYTYPE=BillingClient.SkuType.SUBS;

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

        // "0" is sent as soon as the store accepts the launch, before the user finishes; the final
        // result comes through onPurchasesUpdated, and a failed launch sends no message here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            //message transport unity
            LogBilling("-----updateSubscription success-------");
            MainActivity.DoAfterToUnityMessageNew("UpdateSubscriptionResult", "0");
        }
    }
	
	/**
	 * Starts a purchase: remembers the product and queries existing purchases first.
	 */
	public void launchBillingFlow(Activity acti, String productId,String skuid,String buyType) {

		LogBilling("launchBillingFlow :querySkuDetails");

		// Stores the activity for the asynchronous launch in executeLaunchBillingFlow.
		actMgrActivity = acti;

		// The product id is stored under its type so that onPurchasesUpdated, ConsumeByProductid
		// and executeLaunchBillingFlow can find it later.
		if(buyType.equals(BillingClient.SkuType.INAPP)){

			SKU_PRODUCEID_CONSUMABLE=productId;

		}else if(buyType.equals(BillingClient.SkuType.SUBS)){

			SKU_PRODUCEID_SUBSCRIPTION=productId;
		}

		SKU_BUYTYPE=buyType;

		// The flow is not launched here; the purchases query callback decides whether to consume
		// leftovers or launch.
		queryPurchases(buyType);
	}

	/**
	 *
	 * Execute the bill
	 *
	 * @param buyType
	 */
	private void executeLaunchBillingFlow(String buyType) {
		
		// Nothing happens until launchBillingFlow has stored an activity.
		if(actMgrActivity!=null){
			
			SkuDetails skuDetails=null;
			
			// Searches the cached details of this type for the product id stored by
			// launchBillingFlow.
			if(buyType.equals(BillingClient.SkuType.INAPP)){

				for (int i = 0; i < skuListInAPP.size(); i++) {
					  
					skuDetails=skuListInAPP.get(i);
					  
					if (skuDetails != null) {
						if (skuDetails.getSku().equals(SKU_PRODUCEID_CONSUMABLE)){
							  
							  break;
						}
					}
				}

				LogBilling("launchBillingFlow ------INAPP, SKU_PRODUCEID_CONSUMABLE \ufffd\ufffd " + SKU_PRODUCEID_CONSUMABLE);

			}else if(buyType.equals(BillingClient.SkuType.SUBS)){
				
				for (int i = 0; i < skuList_SUBS.size(); i++) {
					  
					skuDetails=skuList_SUBS.get(i);
					  
					if (skuDetails != null) {
						if (skuDetails.getSku().equals(SKU_PRODUCEID_SUBSCRIPTION)){
							  
							  break;
						}
					}					
				}

				LogBilling("launchBillingFlow ------SUBS,  SKU_PRODUCEID_CONSUMABLE \ufffd\ufffd " + SKU_PRODUCEID_SUBSCRIPTION);
			}
			
			// With no cached details, the list is queried again; that query only refreshes the
			// cache and reports it, so the purchase has to be started again afterwards.
			if(skuDetails!=null){

				LogBilling("launchBillingFlow ------buyType: " + buyType + ", Find Sku " + skuDetails.getSku());

				BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
				
				// The launch is skipped, with nothing reported, when the client is not connected.
				if (billingClient.isReady()) {
					
					LogBilling("launchBillingFlow ------buyType: Start Buy ");		
					
					// Sets the type again right before the launch so onPurchasesUpdated handles
					// the result as this type.
					SKU_BUYTYPE=buyType;
					
					billingClient.launchBillingFlow(actMgrActivity, flowParams);
				}

			}else{

				LogBilling("launchBillingFlow ------skuDetails is null  querySkuDetails");

				querySkuDetails(buyType);
			}		
		}
	}
	
	

	//*Feature,  Capability

	public boolean isFeatureSupported(String feature) {

		// Throws when neither InitialBilling nor StartConnected has built the client yet.
		if (billingClient == null) {
			throw new IllegalArgumentException("isFeatureSupported(); error . Please call init(); first!");
		}

		// startConnection is asynchronous, so the feature check below runs on the current
		// connection state, and the setup callback arrives later.
		if (!mIsServiceConnected) {
			//checking connecting start.
			connectionService();
		}

		BillingResult billingResult = billingClient.isFeatureSupported(feature);

		// Only OK means supported; every other code returns false after logging the store's debug
		// message.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			return true;
		} else {


			String errorMsg = billingResult.getDebugMessage();

			LogBilling("isFeatureSupported: isFeatureSupported = false , errorMsg : " + errorMsg);

			return false;
		}
	}

	
	/**
	 *
	 * client connection
	 */
	public void connectionService() {

		// Starts an asynchronous connection whose result arrives in onBillingSetupFinished;
		// without a client it throws.
		if (billingClient != null) {
			billingClient.startConnection(this);
		} else {
			throw new IllegalArgumentException("Please call init(); first!");
		}
	}

	//#region log output
	private void LogBilling(String log){
		// Every log line goes through MainActivity.logDebug with the billingTag prefix.
		MainActivity.logDebug(String.format("%s : %s", billingTag, log));
	}

	/**
	 * Describes a billing response code
	 *
	 * @param code response code
	 * @return
	 */
	private String GetCodeExplain(int code) {
		String name = "";
		// Maps known codes to text, e.g. 7 gives "(7 : ITEM_ALREADY_OWNED :...)"; unknown codes
		// keep an empty name, so 99 gives "(99 : )".
		switch (code) {
			case 0: name = "Success."; break;
			case -1: name = "SERVICE_DISCONNECTED :Play Store service is not connected now - potentially transient state."; break;
			case 1: name = "USER_CANCELED :User pressed back or canceled a dialog."; break;
			case 2: name = "SERVICE_UNAVAILABLE :Network connection is down."; break;
			case 3: name = "BILLING_UNAVAILABLE :Billing API version is not supported for the type requested."; break;
			case 4: name = "ITEM_UNAVAILABLE :Requested product is not available for purchase."; break;
			case 5: name = "DEVELOPER_ERROR :Invalid arguments provided to the API."; break;
			case 6: name = "ERROR :Fatal error during the API action."; break;
			case 7: name = "ITEM_ALREADY_OWNED :Failure to purchase since item is already owned."; break;
			case 8: name = "ITEM_NOT_OWNED :Failure to consume since item is not owned."; break;
			case -2: name = "FEATURE_NOT_SUPPORTED :Requested feature is not supported by Play Store on the current device."; break;
		}
		return String.format("(%s : %s)", code, name);
	}


	public void billingOnDestroy() {
		LogBilling("Destroying BillingClient");
		// The connection is ended and the client dropped only while it is ready; afterwards
		// StartConnected builds a new client.
		if (billingClient != null && billingClient.isReady()) {
			billingClient.endConnection();
			billingClient = null;
		}
	}
	//#endregion
}
