/*
 * Obtains an attribution result for the app and hands it, or a failure code, to the registered
 * callbacks. init restores a cached result; refresh and requestAttribution either replay that
 * result or send a signed request, and handleResponse and handleError decide between saving the
 * result, failing, or scheduling another try through checkAndRetry and retryAttribution on the
 * core timer. markNotified limits hand-over to one per manager instance, and stop and
 * resumeRequest pause and restart the retry chain while the app is in the background.
 */
package app.tracking;

import android.text.TextUtils;
import android.util.Pair;

import app.network.AppDeviceInfo;
import app.network.ExecutorProvider;

import com.reyun.solar.engine.network.Request;
import com.reyun.solar.engine.network.VolleyError;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import app.setting.SettingManager;

import app.util.JsonValidator;
import app.util.SdkLogger;

import ld.AttributionParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AttributionManager {


    public interface AttributionCallback {
        void onAttribution(JSONObject attribution);

        void onFailure(int code);
    }

    /**
     * Counts sends, including the first one from requestAttribution; it is compared with
     * retryLimit and also picks the retry delay.
     */
    public int retryCount = 0;
    public int retryLimit;
    public long lastRequestTime = 0;
    /**
     * Callbacks stay registered after notification; addCallback calls a new callback directly when
     * a result is already present.
     */
    public final List<AttributionCallback> callbacks = new ArrayList<>();

    public JSONObject attribution;

    public JSONObject requestBody;

    public String signature;

    // set while the app is in the background
    public volatile boolean stopped = false;

    /**
     * Key of the pending retry timer; stop cancels and clears it, and checkAndRetry creates a new
     * one when it is empty.
     */
    public String requestId = UUID.randomUUID().toString();
    /**
     * notified turns true on the first hand-over of a result or failure; polling records whether
     * the last requestAttribution asked for retries.
     */
    public boolean notified, polling;

    /**
     * Registers the first callback and restores a saved result; an unparsable cache is logged and
     * leaves attribution null, so the next request goes to the network.
     */
    public void init(AttributionCallback callback) {
        callbacks.add(callback);
        String attributionCache = SharedPreferenceManager.getInstance().getString("attribution_cache", "");
        if (!TextUtils.isEmpty(attributionCache)) {
            try {
                attribution = new JSONObject(attributionCache);
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("AttributionManager", "AttributionManager init error", e);
            }
        }
    }

    /**
     * Does nothing once a result or failure has been handed over.
     */
    public void refresh(boolean polling) {
        if (!notified) {
            requestAttribution(polling);
        }
    }

    public void requestAttribution(boolean polling) {
        SdkLogger.debug("AttributionManager", "Attribution: " + (attribution == null ? "not exist" : attribution) + ",polling:" + polling);
        // A restored or saved result is replayed to every callback without a network call, but
        // only on the first hand-over.
        if (attribution != null) {
            if (!markNotified()) return;
            for (AttributionCallback callback : callbacks) {
                if (callback != null) {
                    callback.onAttribution(attribution);
                }
            }
        } else {
            int overtime = SettingManager.getInstance().getInt("attValidity", 15);
            long firstRequestTime = SharedPreferenceManager.getInstance().getLong("first_request_attr_time", 0L);
            // The window is attValidity days from the first request, default 15, i.e. 15 *
            // 86400000 = 1296000000 ms; the long cast keeps larger settings such as 30 days
            // (2592000000 ms) from overflowing int.
            if (firstRequestTime > 0 && (System.currentTimeMillis() - firstRequestTime) > ((long) overtime * 86400000)) {
                SdkLogger.debug("AttributionManager", "requestAttribution exceed attValidity: " + overtime);
                notifyFailure(1004, null);
                return;
            }
            try {
                this.polling = polling;
                // The first send counts as try one, so with the default limit of 15 there are at
                // most 15 sends before failure 1002.
                this.retryCount++;
                this.retryLimit = SettingManager.getInstance().getInt("attRetryLimit", 15);
                Pair<JSONObject, String> pair = AttributionBodyBuilder.buildRequestBody();
                requestBody = pair.first;
                signature = pair.second;
                SdkLogger.debug("AttributionManager", "requestAttribution body: " + (requestBody == null ? "null" : requestBody.toString()) + " si: " + signature);
                AttributionRequest request = createRequest();
                request.setRequestConfig(buildRequestConfig(false));
                ExecutorProvider.getInstance().execute(request);
                // The first-request time is written only once, so later calls measure the window
                // from the very first try.
                if (firstRequestTime <= 0) {
                    SharedPreferenceManager.getInstance().putLong("first_request_attr_time", System.currentTimeMillis());
                }
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("AttributionManager", "AttributionManager requestAttribution error", e);
            }
        }
    }


    /**
     * Uses socket transport only when sockets are enabled, fallback is false and domain config 4
     * has a domain; otherwise HTTP. Timeouts are settings in seconds turned into ms, e.g.
     * tcpTimeout 30 gives 30000, and a result of zero or less resets to 30000 for socket or 60000
     * for HTTP.
     */
    public final AppDeviceInfo buildRequestConfig(boolean fallback) {
        AppDeviceInfo.ConnConfig connConfig = null;
        boolean allow = SolarEngineUtils.isSocketEnabled();
        AppDeviceInfo requestConfig;
        if (fallback) {
            allow = false;
        }
        if (!JsonValidator.isEmpty(DomainNameManager.getInstance().getConfig(4).getDomain()) && allow) {
            int timeOut = SettingManager.getInstance().getInt("tcpTimeout", 30);
            timeOut = timeOut * 1000;
            if (timeOut <= 0) {
                timeOut = 30 * 1000;
            }
            connConfig = SolarEngineUtils.getSocketConnConfig(4, timeOut);
            requestConfig = new AppDeviceInfo.Builder().setConfig(connConfig, true).setRetryCount(1).build();
        } else {
            int timeOut = SettingManager.getInstance().getInt("attTimeout", 60);
            timeOut = timeOut * 1000;
            if (timeOut <= 0) {
                timeOut = 60 * 1000;
            }
            connConfig = SolarEngineUtils.getHttpConnConfig(4, timeOut);
            requestConfig = new AppDeviceInfo.Builder().setConfig(connConfig, true).setRetryCount(1).build();
        }
        return requestConfig;
    }

    /**
     * Every request reuses the body and signature stored by the last requestAttribution, so
     * retries resend the same _ts and Sig header; both listeners route back into this manager.
     */
    public final AttributionRequest createRequest() {
        AttributionRequest request = new AttributionRequest(requestBody,
                (error, errorRequest) -> handleError(error, errorRequest),
                (response, responseRequest) -> handleResponse((JSONObject) response, responseRequest));
        Map<String, String> headers = SolarEngineUtils.getRequestHeaders();
        headers.put("Sig", signature);
        request.setHeaders(headers);
        request.setParams(new HashMap<>());
        request.setShouldCache(true);
        request.setShouldRetryServerErrors(true);
        request.setShouldRetryConnectionErrors(true);
        return request;
    }

    /**
     * Cancels the pending retry timer; a retry that still fires returns early in retryAttribution
     * because stopped is set.
     */
    public void stop() {
        stopped = true;
        if (requestId != null) {
            SdkCore.getInstance().getTimerManager().cancel(requestId);
            requestId = null;
        }
    }

    /**
     * Acts only while no result or failure has been handed over; a polling chain paused by stop is
     * restarted by scheduling a retry with the HTTP fallback config, otherwise only the flag is
     * cleared.
     */
    public void resumeRequest() {
        if (!notified && attribution == null) {
            if (stopped && polling) {
                stopped = false;
                checkAndRetry(true, createRequest());
            }
            stopped = false;
        }
    }

    /**
     * Fails with code 1002 once retryCount reaches retryLimit, even when not polling; otherwise it
     * schedules one retry only when polling and not in the background. The delay is 2000 ms while
     * retryCount is below 7 and 10000 ms after, so counts 1 to 6 wait 2 s and counts 7 to 14 wait
     * 10 s.
     */
    public final void checkAndRetry(boolean fallback, Request request) {
        if (retryCount >= retryLimit) {
            notifyFailure(1002, request);
            return;
        }
        if (!polling) {
            return;
        }
        if (stopped) {
            SdkLogger.error("AttributionManager", "checkAndRetry is App In Background, stop task");
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        if (JsonValidator.isEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
        }
        SdkCore.getInstance().getTimerManager().scheduleOnce(
                requestId,
                retryCount < 7 ? 2000 : 10000,
                timerId -> retryAttribution(fallback, timerId));
    }

    /**
     * Runs from the timer; it counts the try and sends a new request object built from the stored
     * body and signature.
     */
    public final void retryAttribution(boolean fallback, String timerId) {
        if (stopped) return;
        retryCount++;
        AttributionRequest request = createRequest();
        request.setRequestConfig(buildRequestConfig(fallback));
        ExecutorProvider.getInstance().execute(request);
    }

    /**
     * Network errors always retry with fallback true, which forces HTTP on the next try; the
     * duration log records -1.
     */
    public final void handleError(VolleyError volleyError, Request request) {
        try {
            SdkLogger.debug("AttributionManager", "attribution error: type = " + volleyError.getClass().getSimpleName()
                   + " statusCode = " + (volleyError.networkResponse == null ? "null" : volleyError.networkResponse.statusCode) + " response = " + (volleyError.networkResponse == null ? "null" : Arrays.toString(volleyError.networkResponse.data)));
            checkAndRetry(true, request);
            logRequestDuration(request, true);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("AttributionManager", "handlerError exception", e);
        }
    }

    /**
     * A status whose first digit is 1 or 2, e.g. 1001 or 2003, is a final failure passed on as the
     * code. Status 0 with a non-empty data object that the parser accepts is saved. Every other
     * case, including a missing status, missing or empty data, a rejected parse, or another status
     * such as 3 or -1, goes to checkAndRetry without fallback.
     */
    public final void handleResponse(JSONObject jsonObject, Request request) {
        SdkLogger.debug("AttributionManager", "attribution response: " + jsonObject);
        logRequestDuration(request, false);
        if (jsonObject != null && jsonObject.has("status")) {
            int status = jsonObject.optInt("status");
            String statusValue = String.valueOf(status);
            char c = statusValue.charAt(0);
            if (c == '1' || c == '2') {
                notifyFailure(status, request);
                return;
            }
            if (!jsonObject.has("data")) {
                checkAndRetry(false, request);
                return;
            }

            JSONObject dataValue = jsonObject.optJSONObject("data");
            if (dataValue == null || dataValue.length() == 0) {
                checkAndRetry(false, request);
                return;
            }
            if (statusValue.equals("0")) {
                JSONObject rsAttribution = AttributionParser.parse(dataValue);
                if (rsAttribution != null) {
                    saveAttribution(rsAttribution);
                    return;
                }
            }
            checkAndRetry(false, request);
            return;
        }
        checkAndRetry(false, request);
    }

    /**
     * Writes the cache before notifying so a later init restores the result; callbacks fire only
     * if nothing was handed over yet.
     */
    public final void saveAttribution(JSONObject attribution) {
        SharedPreferenceManager.getInstance().putString("attribution_cache", attribution.toString());
        this.attribution = attribution;
        if (markNotified()) {
            for (AttributionCallback callback : callbacks) {
                if (callback != null) {
                    callback.onAttribution(attribution);
                }
            }
        }
    }

    /**
     * Callbacks and the failure log run only on the first hand-over; later calls do nothing.
     */
    public final void notifyFailure(int code, Request request) {
        if (!markNotified()) return;
        for (AttributionCallback callback : callbacks) {
            if (callback != null) {
                callback.onFailure(code);
            }
        }
        logFailure(code, request);
    }

    /**
     * Tests and sets notified in one step, so that of two hand-overs on two threads only the first
     * reaches the callbacks.
     */
    private synchronized boolean markNotified() {
        boolean first = !notified;
        notified = true;
        return first;
    }

    public JSONObject getAttribution() {
        return attribution;
    }

    /**
     * Reports protocol type 2 as http and any other type as socket, with a duration of -1 for
     * failed requests; a null request is skipped.
     */
    public final void logRequestDuration(Request request, boolean failed) {
        if (request == null) return;
        try {
            LogReporter.create(20023).putString("request_type", request.getRequestConfig().getConnConfig().getProtocolType() == 2 ? "http" : "socket")
                    .putString("user_domain", request.getRequestConfig().getConnConfig().getUserDomain())
                    .putLong("api_request_duration", failed ? -1L : request.getRequestDuration())
                    .putString("function_name", "requestAttribution()")
                    .report();
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("AttributionManager", "logRecordConsume", e);
        }

    }

    /**
     * Defaults to http and switches to socket only when the request, its config and its conn
     * config are all present and the protocol type is not 2; request is null when the validity
     * window has expired.
     */
    public final void logFailure(int code, Request request) {
        try {
            String requestType = "http";
            if (!JsonValidator.isNull(request) && !JsonValidator.isNull(request.getRequestConfig()) && !JsonValidator.isNull(request.getRequestConfig().getConnConfig()) && request.getRequestConfig().getConnConfig().getProtocolType() != 2) {
                requestType = "socket";
            }

            LogReporter.create(20009).putString("request_type", requestType)
                    .putString("record_msg", "get attribution failed,errorCode:" + code)
                    .putString("class_name", "AttributionManager")
                    .putString("function_name", "AttributionFailed()")
                    .report();
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("AttributionManager", "logRecordFailed", e);
        }

    }


    /**
     * With a result already present the callback is invoked at once and not stored; otherwise a
     * non-null callback is kept for the next hand-over.
     */
    public void addCallback(AttributionCallback callback) {
        if (attribution != null) {
            callback.onAttribution(attribution);
        } else if (callback != null) {
            callbacks.add(callback);
        }

    }

}
