/*
 * Sends a batch of events as one JSON array body and turns the server's reply into a JSONObject
 * for the success listener. The overridden getters supply the body, headers, params, priority and
 * retry policy. parseNetworkResponse converts the raw reply, and deliverResponse hands the parsed
 * object to the listener together with this request.
 */
package report;

import app.network.DefaultRetryPolicy;
import app.network.NetworkResponse;
import app.network.RetryPolicy;

import app.network.AppDeviceInfo;
import app.network.HttpHeaderParser;

import com.reyun.solar.engine.network.ParseError;
import com.reyun.solar.engine.network.Request;
import com.reyun.solar.engine.network.Response;

import java.io.IOException;
import java.util.Map;

import app.tracking.SdkCore;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportRequest extends Request {

    public final Response.Listener listener;
    public final JSONArray payload;
    public Map params;
    public Map headers;
    public Priority priority = Priority.NORMAL;

    public volatile RetryPolicy retryPolicy;
    /**
     * Cached body bytes, filled on the first getBody call.
     */
    public byte[] body;

    public ReportRequest(JSONArray jsonArray, Response.ErrorListener errorListener, Response.Listener listener) {
        super(errorListener);
        this.payload = jsonArray;
        this.listener = listener;
    }

    public void notifyListener(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response, this);
        }
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    @Override
    public void deliverResponse(Object response) {
        // The cast relies on parseNetworkResponse having produced a JSONObject on success.
        notifyListener((JSONObject) response);
    }

    @Override
    public byte[] getBody() {
        // The array is serialised once, using the platform default charset, so later changes to
        // the payload array are not reflected in the cached bytes. A null payload leaves body
        // null, and the check repeats on every call.
        if (body == null) {
            body = payload == null ? null : payload.toString().getBytes();
        }
        return body;
    }

    @Override
    public Map getParams() {
        return params;
    }

    @Override
    public AppDeviceInfo getRequestConfig() {
        return SdkCore.getInstance().getDeviceInfo();
    }

    @Override
    public Map getHeaders() {
        return headers;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Double-checked locking on the volatile field creates one default policy per request on
        // first use. The lock is class-wide, so requests contend for it only during that first
        // creation.
        if (retryPolicy == null) {
            synchronized (ReportRequest.class) {
                if (retryPolicy == null) {
                    retryPolicy = new DefaultRetryPolicy(2500, 4, 1.0f);
                }
            }
        }
        return retryPolicy;
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            byte[] data = networkResponse.data;
            if (data == null) {
                return Response.error(new ParseError(new IOException("The server returns empty data")));
            } else {
                // The charset comes from the response headers and falls back to utf-8. An unknown
                // charset, or text that is not a JSON object, throws and becomes a ParseError.
                String charset = HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8");
                String jsonString = new String(data, charset);
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(networkResponse));
            }
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
