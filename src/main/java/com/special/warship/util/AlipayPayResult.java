package com.special.warship.util;

import java.util.Map;

/**
 * The result map of Alipay's PayTask.payV2: resultStatus (9000 paid, 6001 cancelled, ...),
 * result and memo.
 */
public class AlipayPayResult {

    private String resultStatus;
    private String result;

    public AlipayPayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, so callers must expect a null status as well as a
        // missing key.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
