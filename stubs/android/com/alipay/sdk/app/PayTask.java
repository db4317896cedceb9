// Stand-in for the Alipay SDK's PayTask: a billing stand-in that takes no money and always answers
// unpaid, as if the user had cancelled (resultStatus "6001"). Only a test's own call to
// setPaidForTests(true) makes it answer paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTests;

    public PayTask(Activity activity) {
    }

    /** For tests only: true makes later payV2 calls answer paid. */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    /** Answers at once (the app calls it on a background thread) with the status under "resultStatus". */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paidForTests ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
