/*
 * Runs two device lookups on new threads and reports each result through ResultCallback; it also
 * builds the JSON sent for an apdid token. Each fetch method only starts its thread and returns.
 * Its synchronized modifier covers only that start, not the lookup, so callbacks arrive later on
 * the worker thread.
 */
package security.service;

import android.content.Context;

import com.alipay.alipaysecuritysdk.common.exception.APSecException;
import com.alipay.alipaysecuritysdk.face.APDevSecInfo;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLogger;
import com.alipay.ams.component.tracking.EventTracker;
import util.AdidProvider;

public abstract class SecurityUtil {

    public static synchronized void fetchAdidCode(final Context context, final ResultCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String code = AdidProvider.getAdid(context);
                    // Any exception from the lookup, or from the success callback itself, is
                    // routed to onFailure with an empty message.
                    callback.onSuccess(code);
                } catch (Exception e) {
                    AppLogger.exception("SecurityUtil.getAdidCode", e);
                    callback.onFailure("");
                }
            }

        }).start();
    }

    /**
     * A null token leaves "deviceId" out, because JSONObject.put with a null value removes the
     * key.
     */
    public static String buildApdidTokenJson(String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", token);
        } catch (JSONException e) {
            AppLogger.exception("SecurityUtil.getApdidTokenJson", e);
        }
        return json.toString();
    }

    public static synchronized void fetchSecurityCode(final ResultCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    // Only an APSecException leads to onFailure, and the success event is reported
                    // only after onSuccess returns.
                    String securityCode = APDevSecInfo.getDevSecInfo("EasyPay", 3000);
                    callback.onSuccess(securityCode);
                    long cost = System.currentTimeMillis() - start;
                    EventTracker.event("sdk_event_securitySdkGetCodeSuccess")
                            .addParam("cost", cost + "")
                            .addParam("securityCode", securityCode)
                            .report();
                } catch (APSecException e) {
                    AppLogger.exception("SecurityUtil.getSecurityCode", e);
                    EventTracker.event("sdk_error_securitySdkGetCodeFailed")
                            .addParam("errorCode", e.getErrorCode())
                            .addParam("errorMessage", e.getErrorMessage())
                            .report();
                    callback.onFailure("");
                }
            }
        }).start();
    }

    /**
     * Called on the worker thread that the fetch started, and failures pass an empty message.
     */
    public interface ResultCallback {

        void onSuccess(String value);

        void onFailure(String message);

    }

}
