package com.talnono.vvmanager.entity;

import java.util.Map;

/**
 * Result map of an Alipay payV2 call. resultStatus "9000" is success, "6001" cancelled.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves resultStatus null. That matches neither "9000" nor "6001".
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
