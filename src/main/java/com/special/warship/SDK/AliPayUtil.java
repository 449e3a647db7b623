/*
 * Starts an Alipay payment for an order string and reports its status through LogUtil. AlipayToPay
 * runs PayTask.payV2 on a new worker thread, wraps the result map in a Message tagged SDK_PAY_FLAG
 * and posts it to mHandler. The handler reads the result status and forwards it under the key
 * "OnAliPayResult". SetSandbox switches the SDK to its sandbox environment, but only when it is
 * passed "1".
 */
package com.special.warship.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.special.warship.LogUtil;
import com.special.warship.util.AlipayPayResult;

import java.util.Map;

//支付宝
public class AliPayUtil {
    public Activity activity;
    public AliPayUtil(Activity activity) { this.activity = activity; }

    public  void SetSandbox(String useQA){
        // Only the exact string "1" enables the sandbox. Any other value leaves the environment
        // unchanged, and a null argument throws.
        if (useQA.equals("1")) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * A Handler built with the no-argument constructor binds to the Looper of the thread that
     * creates this object, so pay results are handled on that thread and not on the payment
     * thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: { // 支付宝
                    AlipayPayResult payResult = new AlipayPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only this status string reaches the receiver under "OnAliPayResult".
                    String resultStatus = payResult.getResultStatus();

                    LogUtil.DoAfterToUnityMessageNew("OnAliPayResult", resultStatus);
                }
            }
        };
    };

    //支付宝支付
    public void AlipayToPay(final String orderInfo) {
        // A null or empty order is logged and dropped, so no thread starts and no result message
        // is ever posted.
        if(orderInfo == null || orderInfo.equals(""))
        {
            LogUtil.logDebug("---AlipayToPay orderInfo is null---");
            return;
        }

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs on a separate thread and
                // hands the result back through mHandler.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtil.logDebug("---AlipayToPay alipay.payV2 result : " + result.toString());
                Message msg = new Message();
                // handleMessage acts only on SDK_PAY_FLAG; messages with any other what value are
                // ignored.
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
