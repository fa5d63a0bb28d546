package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a payment service, not rebuilt): every payment answers
 * cancelled (status 6001), not paid. Only a test's own call to setNextResultStatus changes the
 * next answer.
 */
public class PayTask {
    private static boolean nextSet;
    private static String nextStatus;
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Test control: the status of the next answer (null: no status). */
    public static synchronized void setNextResultStatus(String status) {
        nextStatus = status;
        nextSet = true;
    }

    /** The order info of the last payment. */
    public static String lastOrderInfo() {
        return lastOrderInfo;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        String status = "6001";
        synchronized (PayTask.class) {
            if (nextSet) {
                status = nextStatus;
                nextSet = false;
            }
        }
        Map<String, String> result = new LinkedHashMap<>();
        if (status != null) {
            result.put("resultStatus", status);
        }
        result.put("memo", "6001".equals(status) ? "cancelled" : "");
        result.put("result", "");
        return result;
    }
}
