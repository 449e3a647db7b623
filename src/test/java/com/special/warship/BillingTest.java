/*
 * Exercises MainActivity's Google Play billing calls the way Unity makes them, against
 * PlayStoreStandIn, which setUp fills with two in-app products and two subscriptions. Each reply
 * goes out as a Unity message of the form "Object.Method(payload)", addressed to the object name
 * given to InitGooglePay. The helpers drain the main looper and pick messages by method name.
 * checkInventory loads both product types first, because purchases, consumes and subscription
 * checks depend on known products. Tests clear ShadowLog between steps so that later lookups
 * return only new messages.
 */
package com.special.warship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Google Play billing as Unity calls it on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        PlayStoreStandIn.reset();
        // Prices are in micros, so $1.99 is 1,990,000.
        PlayStoreStandIn.addProduct(BillingClient.ProductType.INAPP, "gold", "Gold", "A bag of gold", "$1.99", 1990000, "USD");
        PlayStoreStandIn.addProduct(BillingClient.ProductType.INAPP, "gems", "Gems", "A box of gems", "$4.99", 4990000, "USD");
        PlayStoreStandIn.addProduct(BillingClient.ProductType.SUBS, "vip", "VIP", "Monthly VIP", "$9.99", 9990000, "USD");
        PlayStoreStandIn.addProduct(BillingClient.ProductType.SUBS, "vip2", "VIP 2", "Yearly VIP", "$99.99", 99990000, "USD");
        activity = StartTest.start(StartTest.launch());
        // A third argument of "0" keeps errors out of Unity. With "1", errors are also sent as
        // ShowErrorLog.
        activity.InitGooglePay("Shop", "key", "0", "channel");
    }

    private static String payload(String message) {
        // Takes the text between the first '(' and the last character. So
        // "Shop.OnBuySuccessBack(a|b)" gives "a|b", which assumes the message ends with ')'.
        return message.substring(message.indexOf('(') + 1, message.length() - 1);
    }

    private static List<String> sent(String method) {
        Unity.drain();
        return Unity.messages(method);
    }

    /** Connects and loads the in-app products, then the subscriptions. */
    private void checkInventory() {
        // The last argument picks the product type. "1" brings back OnProductListBack with in-app
        // products, and "3" brings back OnProductListBack_SUBS.
        activity.CheckInventory("gold|gems|gold", "", "1");
        Unity.drain();
        activity.CheckInventory("vip|vip2", "", "3");
        Unity.drain();
        ShadowLog.clear();
    }

    private String buy(String productId, String type) {
        // Without this, the next purchase reports result code 1 and sends no OnBuySuccessBack, as
        // purchaseIsReportedOnlyWhenPaid shows.
        PlayStoreStandIn.approveNextPayment();
        activity.GooglePay(productId, "device-token", type);
        // The success payload is productId|purchase JSON|a non-empty field|purchase token, and the
        // tests split it on '|'.
        return payload(sent("OnBuySuccessBack").get(0));
    }

    @Test
    public void logSetupSendsToTheObjectAndMirrorsErrorsOnlyInDebug() {
        activity.InitGooglePay("Shop", "key", "1", "channel");
        activity.CheckInventory("gold", "", "1");
        List<String> errors = sent("ShowErrorLog");
        assertFalse(errors.isEmpty());
        for (String m : Unity.messages()) {
            // Every message sent, not only the errors, is addressed to the object name given to
            // InitGooglePay.
            assertTrue(m, m.startsWith("Shop."));
        }

        activity.InitGooglePay("Shop", "key", "0", "channel");
        ShadowLog.clear();
        activity.CheckInventory("gold", "", "1");
        assertTrue(sent("ShowErrorLog").isEmpty());
        assertEquals(1, Unity.messages("OnProductListBack").size());
    }

    @Test
    public void productListsComeBackAsJson() throws Exception {
        activity.CheckInventory("gold|gems|gold", "", "1");
        JSONArray inapp = new JSONArray(payload(sent("OnProductListBack").get(0)));
        // Three ids with gold repeated give two entries, in first-seen order.
        assertEquals(2, inapp.length());
        JSONObject gold = inapp.getJSONObject(0);
        assertEquals("gold", gold.getString("productId"));
        assertEquals("Gold", gold.getString("title"));
        assertEquals("A bag of gold", gold.getString("description"));
        assertEquals("$1.99", gold.getString("price"));
        assertEquals(1990000, gold.getLong("price_amount_micros"));
        assertEquals("USD", gold.getString("price_currency_code"));
        assertEquals("gems", inapp.getJSONObject(1).getString("productId"));

        activity.CheckInventory("vip", "", "3");
        JSONArray subs = new JSONArray(payload(sent("OnProductListBack_SUBS").get(0)));
        assertEquals(1, subs.length());
        assertEquals("$9.99", subs.getJSONObject(0).getString("price"));
        assertEquals(9990000, subs.getJSONObject(0).getLong("price_amount_micros"));
    }

    @Test
    public void noKnownProductSendsNoList() {
        activity.CheckInventory("unknown|other", "", "1");
        // When none of the ids is known, no list message is sent at all, not even an empty array.
        assertTrue(sent("OnProductListBack").isEmpty());
    }

    @Test
    public void purchaseIsReportedOnlyWhenPaid() throws Exception {
        checkInventory();
        activity.GooglePay("gold", "device-token", "1");
        assertEquals(Collections.singletonList("Shop.OnResultCode(1)"), sent("OnResultCode"));
        assertTrue(Unity.messages("OnBuySuccessBack").isEmpty());

        String[] bought = buy("gold", "1").split("\\|");
        assertEquals("gold", bought[0]);
        JSONObject json = new JSONObject(bought[1]);
        assertEquals("gold", json.getString("productId"));
        assertEquals(json.getString("purchaseToken"), bought[3]);
        assertFalse(bought[2].isEmpty());
    }

    @Test
    public void buyingAnOwnedItemAgainConsumesIt() {
        checkInventory();
        String token = buy("gold", "1").split("\\|")[3];
        ShadowLog.clear();

        activity.GooglePay("gold", "device-token", "1");
        // Buying an item that is already owned reports code 7, then code 0, and an
        // OnConsumSuccessBack ending in the earlier purchase token.
        assertEquals(Arrays.asList("Shop.OnResultCode(7)", "Shop.OnResultCode(0)"), sent("OnResultCode"));
        assertTrue(payload(Unity.messages("OnConsumSuccessBack").get(0)).endsWith("|" + token));
    }

    @Test
    public void ownedItemFoundByTheInventoryQueryIsConsumed() {
        checkInventory();
        String token = buy("gold", "1").split("\\|")[3];

        // Checking the inventory again finds the owned gold purchase and consumes it, sending one
        // message of the form gold|...|token.
        activity.CheckInventory("gold", "", "1");
        List<String> consumed = sent("OnConsumSuccessBack");
        assertEquals(1, consumed.size());
        assertTrue(consumed.get(0).startsWith("Shop.OnConsumSuccessBack(gold|"));
        assertTrue(consumed.get(0).endsWith("|" + token + ")"));
    }

    @Test
    public void unknownProductStartsNoPurchase() {
        checkInventory();
        PlayStoreStandIn.approveNextPayment();
        activity.GooglePay("unknown", "device-token", "1");
        Unity.drain();
        // An unknown product id sends no message at all, even with a payment approved.
        assertTrue(Unity.messages().isEmpty());
    }

    @Test
    public void consumeOfAnOwnedItem() {
        checkInventory();
        String token = buy("gold", "1").split("\\|")[3];

        activity.ConsumeGoogleGoods("gold", "1");
        List<String> consumed = sent("OnConsumSuccessBack");
        assertEquals(1, consumed.size());
        assertTrue(consumed.get(0).endsWith("|" + token + ")"));

        ShadowLog.clear();
        activity.ConsumeGoogleGoods("gold", "1");
        // The first consume used up the purchase, so a second one finds nothing owned and sends
        // nothing.
        assertTrue(sent("OnConsumSuccessBack").isEmpty());
    }

    @Test
    public void consumeOfAnOwnedSubscriptionAcknowledgesItOnce() {
        checkInventory();
        String[] bought = buy("vip", "3").split("\\|");

        activity.ConsumeGoogleGoods("vip", "3");
        List<String> acknowledged = sent("onAcknowledgePurchaseResponse");
        assertEquals(1, acknowledged.size());
        // A subscription is acknowledged instead of consumed. The payload is the product id, the
        // purchase JSON, the third purchase field, then the product id again.
        assertEquals("vip|" + bought[1] + "|" + bought[2] + "|vip", payload(acknowledged.get(0)));
    }

    @Test
    public void subscriptionCheckGivesTheOldTokenOnlyWhenOwned() {
        activity.UpdateSubscriptionCheck("vip", "vip2");
        // The result is -1 before any inventory load and -2 once products are loaded but vip is
        // not owned. Once vip is owned, it is the old purchase token joined to the new product id
        // with '|'.
        assertEquals(Collections.singletonList("Shop.UpdateSubscriptionCheck(-1)"), sent("UpdateSubscriptionCheck"));

        checkInventory();
        activity.UpdateSubscriptionCheck("vip", "vip2");
        assertEquals(Collections.singletonList("Shop.UpdateSubscriptionCheck(-2)"), sent("UpdateSubscriptionCheck"));

        String token = buy("vip", "3").split("\\|")[3];
        ShadowLog.clear();
        activity.UpdateSubscriptionCheck("vip", "vip2");
        assertEquals(Collections.singletonList("Shop.UpdateSubscriptionCheck(" + token + "|vip2)"),
                sent("UpdateSubscriptionCheck"));
    }

    @Test
    public void subscriptionUpdateStartsForAKnownProductOnly() {
        checkInventory();
        String token = buy("vip", "3").split("\\|")[3];
        ShadowLog.clear();

        activity.UpdateSubscription(token, "vip2");
        assertEquals(Collections.singletonList("Shop.UpdateSubscriptionResult(0)"), sent("UpdateSubscriptionResult"));

        ShadowLog.clear();
        activity.UpdateSubscription(token, "unknown");
        assertEquals(Collections.singletonList("Shop.UpdateSubscriptionResult(-1)"), sent("UpdateSubscriptionResult"));

        ShadowLog.clear();
        activity.UpdateSubscription("", "vip2");
        // An empty old token sends no result at all, unlike the -1 for an unknown product.
        assertTrue(sent("UpdateSubscriptionResult").isEmpty());
    }

    @Test
    public void subscriptionManagerOpensThePlaySubscriptionsPage() {
        activity.SubsctiptionManager("vip");
        Intent deepLink = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, deepLink.getAction());
        // The sku and package parameters are added only when a product id is given. An empty id
        // opens the general subscriptions page.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip&package=com.special.warship",
                deepLink.getDataString());

        activity.SubsctiptionManager("");
        assertEquals("https://play.google.com/store/account/subscriptions",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingPlayServicesShowTheErrorDialog() {
        activity.InitGooglePay("Shop", "key", "1", "channel");
        // With debug on, a failed Play Services check shows the error dialog, returns false, and
        // mirrors the logged result code (9 here) into ShowErrorLog.
        assertFalse(activity.gpClient.checkPlayServices());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Unity.messages("ShowErrorLog").get(0).contains("checkPlayServices resultCode==========9"));
    }
}
