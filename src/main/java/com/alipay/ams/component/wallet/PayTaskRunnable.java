/*
 * Calls PayTask.payV2 with the order string, maps the returned resultStatus to one of the
 * launcher's payment event names, and posts the event and raw result to PayResultRunnable through
 * BackgroundExecutor.postToMain. AlipayCNWalletLauncher.runPayTask starts it through
 * BackgroundExecutor.execute.
 */
package com.alipay.ams.component.wallet;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import logging.AppLogger;
import platform.BackgroundExecutor;

import java.util.Map;

class PayTaskRunnable implements Runnable {

    public final Context context;
    public final String orderInfo;
    public final AlipayCNWalletLauncher.PaymentCallback callback;

    public PayTaskRunnable(final Context context, final String orderInfo, final AlipayCNWalletLauncher.PaymentCallback callback) {
        this.context = context;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        // context must be an Activity, or this cast throws ClassCastException.
        final PayTask payTask = new PayTask((Activity) context);
        Map result = payTask.payV2(orderInfo, true);
        AppLogger.debug("AlipayCNWalletLauncher#handleAlipayCNPay#result ", result + "");
        // Both a null result map and a map without the key leave status null.
        String status = result != null ? (String) result.get("resultStatus") : null;
        // a missing status is reported as an exception
        int statusInt = -1;
        // Codes are first reduced to 0 to 3 and then named: "4000" gives FAILED, "6001" CANCELED,
        // "8000" PROCESSING and "9000" SUCCESS; any other code falls through to EXCEPTION.
        if (!TextUtils.isEmpty(status)) {
            switch (status) {
                case "4000":
                    statusInt = 0;
                    break;
                case "6001":
                    statusInt = 1;
                    break;
                case "8000":
                    statusInt = 2;
                    break;
                case "9000":
                    statusInt = 3;
                    break;
                default:
                    statusInt = -1;
                    break;
            }
        }
        String eventMsg = "EVENT_PAYMENT_EXCEPTION";
        switch (statusInt) {
            case 0:
                eventMsg = "EVENT_PAYMENT_FAILED";
                break;
            case 1:
                eventMsg = "EVENT_PAYMENT_CANCELED";
                break;
            case 2:
                eventMsg = "EVENT_PAYMENT_PROCESSING";
                break;
            case 3:
                eventMsg = "EVENT_PAYMENT_SUCCESS";
                break;
            default:
                break;
        }

        // The raw result map travels with the event, so PayResultRunnable can forward it.
        BackgroundExecutor.postToMain(new PayResultRunnable(this, eventMsg, result));
    }

}
