/*
 * Runs a deferred-deeplink request and turns its outcome into one callback carrying a duration and
 * either a result map or a numeric code. requestDeferredDeeplink builds a signed request, tags it
 * with requestId, hands it to the shared executor and schedules a 1000 ms timeout under the same
 * id. The timeout and the network outcome race. onTimeout sets timedOut, and the network handlers
 * cancel the timer and return early once timedOut is set or the request was canceled. duration and
 * turlId keep the last outcome for later reads through the getters.
 */
package app.tracking;

import android.text.TextUtils;
import android.util.Pair;
import app.network.ExecutorProvider;
import com.reyun.solar.engine.network.ParseError;
import com.reyun.solar.engine.network.Request;
import com.reyun.solar.engine.network.VolleyError;
import com.reyun.solar.engine.utils.SolarEngineUtils;
import app.util.JsonValidator;
import app.util.SdkLogger;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

/**
 * @hide
 * @USE
 */
public class DeferredDeeplinkManager {

    /**
     * Double-checked singleton: volatile lets other threads see the constructed instance once the
     * field is set, and the lock is only taken while it is still null.
     */
    public static volatile DeferredDeeplinkManager instance;
    /**
     * Generated once per instance, so every request made by the singleton carries the same tag and
     * the same timeout key.
     */
    public final String requestId = UUID.randomUUID().toString();
    /**
     * Reset by requestDeferredDeeplink before each request and set by onTimeout; once true, late
     * network callbacks are dropped without reaching the caller.
     */
    public final AtomicBoolean timedOut = new AtomicBoolean(false);
    public String turlId;
    /**
     * Holds -1 after an error or exception, -2 after a canceled timeout, and otherwise the
     * request's measured duration in int form.
     */
    public int duration;

    public static DeferredDeeplinkManager getInstance() {
        if (null == instance) {
            synchronized (DeferredDeeplinkManager.class) {
                if (null == instance) {
                    instance = new DeferredDeeplinkManager();
                }
            }
        }
        return instance;
    }

    public final void onErrorCallback(DeferredDeeplinkCallback callback, VolleyError error, Request<?> request) {
        handleError(error, callback, request);
    }

    public final void onResponseCallback(DeferredDeeplinkCallback callback, JSONObject response, Request<?> request) {
        handleResponse(response, callback, request);
    }

    /**
     * Cancels queued requests whose tag matches the id. The caller is notified with duration -2
     * and code 1102 only when request.isCanceled() is true.
     */
    public final void onTimeout(EngineRequest request, DeferredDeeplinkCallback callback, String requirementId) {
        timedOut.set(true);
        SdkLogger.error("DeferredDeeplinkManager", "deferredDeeplink error: timeout");
        // Compares the timer's id with each queued request's tag as a string, so requests tagged
        // with requestId are removed from the queue.
        ExecutorProvider.getInstance().cancelByFilter(item -> TextUtils.equals(requirementId, String.valueOf(item.getTag())));
        if (request.isCanceled()) {
            duration = -2;
            callback.onDeferredFailed(-2, 1102);
        }
    }

    /**
     * The listeners capture the caller's callback and send network outcomes into handleError and
     * handleResponse, which apply the timeout and cancel checks.
     */
    public final EngineRequest createRequest(Map<String, String> header, JSONObject data, DeferredDeeplinkCallback callback) {
        EngineRequest request =
                new EngineRequest(
                        data,
                        (error, target) -> onErrorCallback(callback, error, target),
                        (response, target) -> onResponseCallback(callback, (JSONObject) response, target)
                );
        request.setCacheEnabled(true);
        request.setRetryEnabled(true);
        request.setHeaders(header);
        request.setParams(Collections.emptyMap());
        return request;
    }

    public int getDuration() {
        return duration;
    }

    public String getTurlId() {
        return turlId;
    }


    public final void handleError(VolleyError error, DeferredDeeplinkCallback callback, Request<?> request) {
        try {
            // Cancelled first, before the checks below, so the pending timeout for requestId is
            // stopped even when this outcome is then ignored.
            SdkCore.getInstance().getTimerManager().cancelTimeout(requestId);
            if (timedOut.get()) {
                SdkLogger.debug("DeferredDeeplinkManager", "handlerError break: timeout");
                return;
            }
            if (request.isCanceled()) {
                SdkLogger.debug("DeferredDeeplinkManager", "handlerError break: canceled");
                return;
            }
            // error.networkResponse can be null; in that case the error object itself is logged.
            SdkLogger.error("DeferredDeeplinkManager", "deferredDeeplink error: msg = " + (error.networkResponse == null ? error : Arrays.toString(error.networkResponse.data)));

            if (null != error.networkResponse) {
                final int statusCode = error.networkResponse.statusCode;
                SdkLogger.error("DeferredDeeplinkManager", "deferredDeeplink error: data = " + Arrays.toString(error.networkResponse.data));
                SdkLogger.error("DeferredDeeplinkManager", "deferredDeeplink error: code = " + statusCode);
            }
            // A ParseError reports code 1101 and every other error 1104, both with duration -1.
            boolean isParseError = error instanceof ParseError;
            if (isParseError) {
                duration = -1;
                callback.onDeferredFailed(-1, 1101);
            } else {
                duration = -1;
                callback.onDeferredFailed(-1, 1104);
            }
        } catch (Exception e) {
            // Any exception in the block, including one raised by a null error, also ends as
            // duration -1 and code 1101.
            duration = -1;
            callback.onDeferredFailed(-1, 1101);
            SdkLogger.error("DeferredDeeplinkManager", "onErrorResponse Exception: " + e);
        }
    }

    public final void handleResponse(JSONObject response, DeferredDeeplinkCallback callback, Request<?> request) {
        try {
            SdkCore.getInstance().getTimerManager().cancelTimeout(requestId);
            if (timedOut.get()) {
                SdkLogger.debug("DeferredDeeplinkManager", "handlerResponse break: timeout");
                return;
            }
            if (request.isCanceled()) {
                SdkLogger.debug("DeferredDeeplinkManager", "handlerResponse break: canceled");
                return;
            }
            // The duration from request.getRequestDuration() is cast to int and passed as the
            // callback's duration.
            duration = (int) request.getRequestDuration();
            SdkLogger.debug("DeferredDeeplinkManager", "handlerResponse duration: " + duration);
            SdkLogger.debug("DeferredDeeplinkManager", "handlerResponse success: " + response.toString());
            // optInt returns 0 when status is missing or not a number, so such a response takes
            // the case 0 branch and, lacking sedp_status, fails with 1106.
            int status = response.optInt("status");
            switch (status) {
                case 100:
                    callback.onDeferredFailed(duration, 1105);
                    break;
                case 0:
                    boolean sedpStatus = response.optBoolean("sedp_status");
                    if (!sedpStatus) {
                        callback.onDeferredFailed(duration, 1106);
                        return;
                    }
                    JSONObject data = response.optJSONObject("data");
                    if (JsonValidator.isEmptyObject(data)) {
                        callback.onDeferredFailed(duration, 1106);
                        return;
                    }
                    // getString throws when a key is absent, and the catch below turns that into
                    // duration -1 and code 1101, so all three keys must be present even though
                    // empty values are allowed.
                    String deferredSedpLink = data.getString("sedp_link");
                    String turlId = data.getString("turl_id");
                    String sedpUrlScheme = data.getString("sedp_urlscheme");
                    JSONObject resultMap = new JSONObject();
                    // Only non-empty values are copied into the result map; empty ones are left
                    // out rather than passed on.
                    if (JsonValidator.isNotEmptyString(deferredSedpLink)) {
                        resultMap.put("sedp_link", deferredSedpLink);
                    }

                    if (JsonValidator.isNotEmptyString(turlId)) {
                        // The field is replaced only by a non-empty value, so an empty turl_id
                        // keeps the previous value for getTurlId.
                        this.turlId = turlId;
                        resultMap.put("turl_id", turlId);
                    }

                    if (JsonValidator.isNotEmptyString(sedpUrlScheme)) {
                        resultMap.put("sedp_urlscheme", sedpUrlScheme);
                    }

                    callback.onDeferredSuccess(duration, resultMap);
                    break;
                default:
                    // Any status other than 100 or 0 fails with 1104 and the measured duration.
                    callback.onDeferredFailed(duration, 1104);
                    break;
            }
        } catch (Exception e) {
            // Overwrites the measured duration that may already have been set above.
            duration = -1;
            callback.onDeferredFailed(-1, 1101);
            SdkLogger.error("DeferredDeeplinkManager", "onResponse Exception: " + e);
        }

    }


    /**
     * @hide
     *
     * @param requestCallback DeferredDeeplinkCallback
     */
    public void requestDeferredDeeplink(DeferredDeeplinkCallback requestCallback) {
        SdkLogger.debug("DeferredDeeplinkManager", "request deferred deeplink");
        Map<String, String> header = SolarEngineUtils.getRequestHeaders();
        Pair<JSONObject, String> pair = SolarEngineUtils.buildDeferredDeepLinkBody();
        JSONObject body = pair.first;
        String sig = pair.second;
        // Adds the signature to the map returned by SolarEngineUtils.getRequestHeaders().
        header.put("Sig", sig);
        SdkLogger.debug("DeferredDeeplinkManager", "start request: body = " + body.toString());
        SdkLogger.debug("DeferredDeeplinkManager", "start request: si = " + sig);
        // Cleared before the request is queued so that an earlier timeout does not make this
        // request's handlers return early.
        timedOut.set(false);
        EngineRequest request = createRequest(header, body, requestCallback);
        // The tag must equal requestId, the key under which the timeout is scheduled, for
        // onTimeout's cancel filter to find this request.
        request.setTag(requestId);
        ExecutorProvider.getInstance().execute(request);
        // Scheduled after execute; handleError and handleResponse cancel it by requestId when an
        // outcome arrives first.
        SdkCore.getInstance().getTimerManager().scheduleTimeout(
                requestId,
                1000L,
                id -> onTimeout(request, requestCallback, id)
        );
    }


    /**
     * @hide
     */
    public interface DeferredDeeplinkCallback {
        void onDeferredSuccess(int duration, JSONObject result);

        /**
         * duration is -1 for errors and exceptions, -2 for a canceled timeout, and the measured
         * request time for status-based failures.
         */
        void onDeferredFailed(int duration, int code);
    }
}
