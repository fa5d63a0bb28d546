/*
 * Base network request with a JSON body. It marks its start when constructed and its end when the
 * response is delivered. The body is converted to bytes on first use and cached. Response bytes
 * are decoded with the charset from the headers and parsed as JSON, and the parsed object goes to
 * the listener. Priority starts as NORMAL, while headers and params stay null until set.
 */
package app.tracking;

import com.reyun.solar.engine.network.ParseError;
import com.reyun.solar.engine.network.Request;
import com.reyun.solar.engine.network.Response;

import java.util.Map;

import org.json.JSONObject;

import app.util.SdkLogger;
import app.network.NetworkResponse;
import app.network.HttpHeaderParser;

public abstract class SolarEngineRequest extends Request {

    public final JSONObject body;
    public final Response.Listener listener;
    public Priority priority;
    public Map headers;
    public Map params;
    public byte[] bodyBytes;
    /**
     * Stays -1 until a network response reaches parseNetworkResponse.
     */
    public long responseTime = -1;

    public SolarEngineRequest(JSONObject body, Response.ErrorListener errorListener, Response.Listener listener) {
        super(errorListener);

        this.priority = Priority.NORMAL;
        this.body = body;
        this.listener = listener;

        markStart();
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        try {
            // Falls back to utf-8 when the headers give no charset. Decode or parse failures come
            // back as a ParseError response instead of being thrown.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Recorded before the JSON parse, so it is set even when parsing then fails.
            responseTime = response.networkTimeMs;
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SERequestUtil", "parseNetworkResponse Exception", e);
            return Response.error(new ParseError(e));
        }
    }

    public void notifyListener(JSONObject response) {
        // End is marked before the listener runs, and it is marked even when there is no listener.
        markEnd();
        if (listener != null) {
            listener.onResponse(response, this);
        }
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    @Override
    public void deliverResponse(Object response) {
        // The cast holds because a successful parseNetworkResponse yields a JSONObject.
        this.notifyListener((JSONObject) response);
    }

    @Override
    public byte[] getBody() {
        byte[] result = bodyBytes;
        if (result == null) {
            // Uses the platform default charset. A null body returns null and is not cached, so
            // each call checks again.
            result = body == null ? null : body.toString().getBytes();
            bodyBytes = result;
        }
        return result;
    }

    @Override
    public Map getHeaders() {
        return this.headers;
    }

    @Override
    public Map getParams() {
        return this.params;
    }

    @Override
    public Priority getPriority() {
        return this.priority;
    }
}
