/*
 * Tests MainActivity's Alipay, WeChat pay and OPPO game center calls, which report back as Unity
 * messages to the object named "Global" in setUp's InitGooglePay. setUp clears GameCenterSDK's
 * static instance by reflection and signs out its account, so each test starts with the SDK not
 * initialised and no one logged in. Alipay answers from a payment thread, so its result is awaited
 * by pumping the main looper. OPPO payments send no message and are checked through the
 * GameCenterSDK log tag.
 */
package com.special.warship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.nearme.game.sdk.GameCenterSDK;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Alipay, WeChat pay and the OPPO game center. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static final String PAY_JSON = "{\"appid\":\"wxid\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\","
            + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}";
    private static final String OPPO_ORDER = "{\"partnerOrder\":\"o-1\",\"attach\":\"a\",\"amount\":\"%s\","
            + "\"productName\":\"Gold\",\"productDesc\":\"A bag\",\"callbackUrl\":\"https://example.com/cb\"}";

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Without this, an InitOPPOSdk from an earlier test would carry over, and the before-init
        // checks would see a live SDK.
        Field instance = GameCenterSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Passing null for both token and ssoid leaves no account signed in.
        GameCenterSDK.signInAccount(null, null);
        activity = StartTest.start(StartTest.launch());
        activity.InitGooglePay("Global", "key", "0", "channel");
    }

    /** Waits for the payment thread's answer to reach the main looper. */
    private static List<String> aliPayResults() {
        // The result is posted from another thread, so a single drain could run before it arrives.
        Unity.drainUntil(() -> !Unity.messages("OnAliPayResult").isEmpty());
        return Unity.messages("OnAliPayResult");
    }

    @Test
    public void alipayReportsTheStatus() throws Exception {
        activity.SetSandbox("1");
        // SetSandbox("1") switches Alipay to its sandbox environment.
        assertTrue(EnvUtils.isSandBox());

        activity.AlipayToPay("order=1");
        // Without an approved payment the status is 6001. After approveNextPayment it is 9000.
        assertEquals(Collections.singletonList("Global.OnAliPayResult(6001)"), aliPayResults());

        ShadowLog.clear();
        PayTask.approveNextPayment();
        activity.AlipayToPay("order=2");
        assertEquals(Collections.singletonList("Global.OnAliPayResult(9000)"), aliPayResults());
    }

    @Test
    public void alipayWithoutAnOrderSendsNothing() throws Exception {
        activity.AlipayToPay("");
        // There is no message to wait for, so the test sleeps briefly to give any stray answer
        // time to arrive, then checks that none did.
        Thread.sleep(200);
        Unity.drain();
        assertTrue(Unity.messages().isEmpty());
    }

    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // This is metadata the WeChat SDK reads from the installed app. The test checks only that
        // the resulting intent targets the com.tencent.mm package.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x22000001);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.pay.PayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void weChatPayRequestGoesToTheWeChatApp() {
        installWeChat();
        activity.InitWeChat("wxid");
        // Each JSON field becomes a _wxapi_payreq_ extra, and the package field maps to
        // _wxapi_payreq_packagevalue.
        activity.WeChatToPay(PAY_JSON);

        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
        Bundle extras = pay.getExtras();
        assertEquals("wxid", extras.getString("_wxapi_payreq_appid"));
        assertEquals("p1", extras.getString("_wxapi_payreq_partnerid"));
        assertEquals("pre1", extras.getString("_wxapi_payreq_prepayid"));
        assertEquals("n1", extras.getString("_wxapi_payreq_noncestr"));
        assertEquals("1700000000", extras.getString("_wxapi_payreq_timestamp"));
        assertEquals("Sign=WXPay", extras.getString("_wxapi_payreq_packagevalue"));
        assertEquals("s1", extras.getString("_wxapi_payreq_sign"));
    }

    @Test
    public void weChatPayNeedsTheAppAndAWholeOrder() {
        activity.InitWeChat("wxid");
        activity.WeChatToPay(PAY_JSON);
        // With WeChat absent, this exact toast is shown and nothing is started.
        assertEquals("微信未安装,先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        installWeChat();
        // Renaming sign to signature leaves the order without its sign field, so no pay intent is
        // started even with WeChat installed.
        activity.WeChatToPay(PAY_JSON.replace("\"sign\":\"s1\"", "\"signature\":\"s1\""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void oppoBumpScreenIsTheDeviceFeature() {
        assertFalse(activity.GetIsBumpScreen());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // The answer follows the device feature flag at call time: false before the flag is set,
        // true after.
        assertTrue(activity.GetIsBumpScreen());
    }

    @Test
    public void oppoLoginTokenAndLogout() {
        activity.OPPO_Login();
        activity.GetTokenAndSsoid();
        // Before InitOPPOSdk, neither call sends any message.
        assertTrue(Unity.messages().isEmpty());

        activity.InitOPPOSdk("secret");
        activity.OPPO_Login();
        // Once initialised but with no account, login reports login_fail and the token query
        // reports "not logged in".
        assertEquals(Collections.singletonList("Global.OPPOLoginCallback(login_fail)"), Unity.messages("OPPOLoginCallback"));
        activity.GetTokenAndSsoid();
        assertEquals("Global.OPPO_GetTokenSsoidResult(not logged in)", Unity.messages("OPPO_GetTokenSsoidResult").get(0));

        ShadowLog.clear();
        GameCenterSDK.signInAccount("t+k/n=", "ss-9");
        activity.OPPO_Login();
        activity.GetTokenAndSsoid();
        assertEquals("Global.OPPOLoginCallback(login_success)", Unity.messages("OPPOLoginCallback").get(0));
        // The token is URL-encoded before it is joined to the ssoid. "t+k/n=" becomes
        // "t%2Bk%2Fn%3D", followed by "|ss-9".
        assertEquals("Global.OPPO_GetTokenSsoidResult(t%2Bk%2Fn%3D|ss-9)", Unity.messages("OPPO_GetTokenSsoidResult").get(0));

        ShadowLog.clear();
        activity.OPPO_LogOut();
        activity.GetTokenAndSsoid();
        // After logout, the token query reports "not logged in" again.
        assertEquals("Global.OPPO_GetTokenSsoidResult(not logged in)", Unity.messages("OPPO_GetTokenSsoidResult").get(0));
    }

    private static List<ShadowLog.LogItem> payments() {
        return ShadowLog.getLogsForTag("GameCenterSDK");
    }

    @Test
    public void oppoPayOrderIsBuiltFromTheJson() {
        activity.OPPOToPay(String.format(OPPO_ORDER, "100"));
        // Before init, paying logs nothing.
        assertTrue(payments().isEmpty());

        activity.InitOPPOSdk("secret");
        activity.OPPOToPay(String.format(OPPO_ORDER, "100"));
        // Type 1, country IN and currency INR are added by the call; they are not in the JSON.
        assertEquals("doPay order=o-1, attach=a, amount=100, productName=Gold, productDesc=A bag, type=1, "
                + "countryCode=IN, currency=INR, callbackUrl=https://example.com/cb", payments().get(0).msg);

        activity.OPPOToPay(String.format(OPPO_ORDER, "lots"));
        // A non-numeric amount becomes 0 instead of stopping the payment.
        assertTrue(payments().get(1).msg.contains(", amount=0,"));

        activity.OPPOToPay(String.format(OPPO_ORDER, "100").replace("\"attach\":\"a\",", ""));
        // An order without attach is not sent, so the log still holds only the two earlier
        // entries.
        assertEquals(2, payments().size());
    }
}
