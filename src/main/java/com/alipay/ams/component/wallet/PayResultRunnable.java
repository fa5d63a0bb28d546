/*
 * Delivers a PayTask outcome to the launcher's callback after PayTaskRunnable posts it through
 * BackgroundExecutor.postToMain.
 */
package com.alipay.ams.component.wallet;

import java.util.Map;

class PayResultRunnable implements Runnable {
    public final String eventName;
    public final PayTaskRunnable payTaskRunnable;
    public final Map result;

    public PayResultRunnable(PayTaskRunnable payTaskRunnable, String eventMsg, Map result) {
        this.payTaskRunnable = payTaskRunnable;
        this.eventName = eventMsg;
        this.result = result;
    }

    @Override
    public void run() {
        // Failure and exception send no data and take the onEvent path, which the launcher turns
        // into a wallet jump. Any other event forwards the result map as text, or "null" for a
        // null map.
        if (eventName.equals("EVENT_PAYMENT_EXCEPTION") || eventName.equals("EVENT_PAYMENT_FAILED")) {
            payTaskRunnable.callback.onEvent("PayTaskPayTask");
        } else {
            payTaskRunnable.callback.onEventWithData(eventName, String.valueOf(result));
        }
    }
}
