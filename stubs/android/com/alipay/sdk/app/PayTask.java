// Stand-in for the Alipay SDK's PayTask: a billing stand-in that takes no money and always answers
// unpaid, as if the user had cancelled (resultStatus "6001"). Only a test's own call to
// setPaidForTests(true) makes it answer paid ("9000"); it then first tells the order's notify_url
// that the order is paid, as Alipay's server does.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        // Unlike Alipay, whose answer to the app does not wait on the notify_url, a failed notify
        // here turns a paid answer into 6001.
        result.put("resultStatus", paidForTests && notifyPaid(orderInfo) ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    /** Posts trade_status=TRADE_SUCCESS for the order's out_trade_no to its notify_url; false if that fails. */
    private static boolean notifyPaid(String orderInfo) {
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    order.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            Matcher m = Pattern.compile("\"out_trade_no\"\\s*:\\s*\"([^\"]*)\"").matcher(String.valueOf(order.get("biz_content")));
            if (order.get("notify_url") == null || !m.find()) {
                return false;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("out_trade_no=" + URLEncoder.encode(m.group(1), "UTF-8") + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
            }
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
