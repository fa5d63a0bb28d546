/*
 * Sends one batch at a time: send records the batch as target, buildRequest wraps the body in a
 * ReportRequest, and RequestSender sends it. If building or sending throws, the batch goes
 * straight to listener.onFailure. Otherwise the request's callbacks lead to handleError or
 * handleResponse, and each gives the listener either onSuccess or onFailure with type 0. When no
 * listener is set, outcomes are only logged.
 */
package report;

import app.network.RequestSender;

import app.util.SdkLogger;

import com.reyun.solar.engine.network.Request;
import com.reyun.solar.engine.network.VolleyError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request's callbacks report against the batch that was target when it was built, so
 * overlapping sends each report their own batch.
 */
public class ReportSender {

    /**
     * May be null; each callback checks it when the callback runs, not when the request was built.
     */
    public EventSender listener;
    /**
     * The batch from the most recent send; buildRequest reads it, so send must set it before
     * building.
     */
    public EventBatch target;

    public final void handleError(VolleyError error, Request request, EventBatch target) {
        SdkLogger.debug("ReportManager", "report error: error name = " + error.getClass().getSimpleName() + " ,statusCode = " + (error.networkResponse == null ? "null" : error.networkResponse.statusCode) + " ,message = " + error.getMessage() + " ,response = " + (error.networkResponse == null ? "null" : Arrays.toString(error.networkResponse.data)));
        String netType;
        // A missing getConnConfig() gives "unKnown"; any getProtocolType() other than 2 is
        // reported as socket.
        if (request.getConnConfig() == null) {
            netType = "unKnown";
        } else {
            netType = request.getConnConfig().getProtocolType() == 2 ? "http" : "socket";
        }
        String message = "error type = " + error.getClass().getSimpleName() + " ,request type = " + netType;
        // Status code, headers and body text are added only when a network response exists; null
        // headers become an empty map, and null data becomes an empty string.
        if (error.networkResponse != null) {
            Map<String, String> headers = error.networkResponse.headers;
            if (headers == null) {
                headers = Collections.emptyMap();
            }
            int statusCode = error.networkResponse.statusCode;
            String response = new String(error.networkResponse.data == null ? "".getBytes() : error.networkResponse.data);
            message += (" ,statusCode = " + statusCode + " ,headers = " + Arrays.toString(headers.entrySet().toArray()) + " ,response = " + response);
        }
        if (listener != null) {
            listener.onFailure(target, 0, message);
        }
    }

    public final void handleResponse(JSONObject response, Request request, EventBatch target) {
        SdkLogger.debug("ReportManager", "report response: " + response.toString());
        // Success depends only on the "status" key being present, so {"status":"fail"} still leads
        // to onSuccess, and a body without the key leads to onFailure.
        if (response.has("status")) {
            SdkLogger.debug("ReportManager", "report response status: " + response.optString("status", "unKnown status"));
            if (listener != null) {
                listener.onSuccess(target);
            }
        } else {
            SdkLogger.debug("ReportManager", "response status is not found, report failed");
            String netType;
            if (request.getConnConfig() == null) {
                netType = "unKnown";
            } else {
                netType = request.getConnConfig().getProtocolType() == 2 ? "http" : "socket";
            }
            if (listener != null) {
                listener.onFailure(target, 0, "response status is not found by " + netType);
            }
        }
    }

    public final ReportRequest buildRequest(Map<String, String> headers, Map<String, String> params, JSONArray body) {
        // Copied to a local variable so both callbacks keep this batch even if a later send
        // replaces target before the reply arrives.
        EventBatch batch = this.target;
        ReportRequest request = new ReportRequest(body, (error, request1) -> handleError(error, request1, batch),
                (response, request1) -> handleResponse(response, request1, batch));
        // Caching and retries on server and connection errors are turned on for every report
        // request.
        request.setShouldCache(true);
        request.setShouldRetryServerErrors(true);
        request.setShouldRetryConnectionErrors(true);
        request.setParams(params);
        request.setHeaders(headers);
        return request;
    }

    public void send(RequestSender sender, EventBatch item, Map<String, String> headers, Map<String, String> params, JSONArray body) {
        this.target = item;
        ReportRequest request;
        try {
            request = buildRequest(headers, params, body);
            sender.send(request);
        } catch (Exception e) {
            // The exception's message is passed on as the failure reason.
            if (EventParser.isNotNull(listener)) {
                listener.onFailure(item, 0, e.getMessage());
            }
        }
    }

    public void setListener(EventSender listener) {
        this.listener = listener;
    }

}
