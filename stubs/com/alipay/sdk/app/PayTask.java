/*
 * Stand-in for the Alipay SDK's payment task (Alipay's payment service is not part of this
 * project). A payment answers unpaid, status 6001 (cancelled by the user), unless a test's own
 * call approved the next payment: then 9000. The map holds resultStatus, result and memo.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean approveNext;

    public PayTask(Activity activity) {
    }

    /** For a test only: the next payment is paid. */
    public static synchronized void approveNextPayment() {
        approveNext = true;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = approveNext;
            approveNext = false;
        }
        Map<String, String> result = new HashMap<>();
        String env = EnvUtils.isSandBox() ? "sandbox" : "online";
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "paid (" + env + ")");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "cancelled by the user (" + env + ")");
        }
        return result;
    }
}
