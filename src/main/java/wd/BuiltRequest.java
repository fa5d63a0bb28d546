/*
 * Immutable holder whose parts are all set once in the constructor. Getters cover method, url,
 * tag, params and headers, while contentType and callback are reached only through their public
 * fields.
 */
package wd;

import java.util.Map;

import app.http.RequestCallback;

/**
 * A built request: method, url, tag, params, headers, and for POST the content type and callback.
 */
public final class BuiltRequest {
    public final String method;
    public final String url;
    public final Object tag;
    /**
     * These raw maps are stored by reference, not copied, so later changes by the caller show
     * through the getters.
     */
    public final Map params;
    public final Map headers;
    /**
     * The type comment ties contentType and callback to POST requests.
     */
    public final String contentType;
    public final RequestCallback callback;

    public BuiltRequest(String method, String url, Object tag, Map params, Map headers, String contentType, RequestCallback callback) {
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.contentType = contentType;
        this.callback = callback;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public Map getParams() {
        return params;
    }

    public Map getHeaders() {
        return headers;
    }
}
