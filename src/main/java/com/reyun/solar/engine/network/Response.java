/*
 * Carries either a parsed result with its cache entry or a VolleyError, and is built only through
 * the success and error factories.
 */
package com.reyun.solar.engine.network;

import org.json.JSONObject;

/**
 * A parsed reply, or the error parsing gave.
 */
public class Response<T> {
    public final T result;
    public final Object cacheEntry;
    public final VolleyError error;

    private Response(T result, Object cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Object cacheEntry) {
        return new Response<>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, null, error);
    }

    /**
     * Judged by the error alone, so success(null, null) still counts as success.
     */
    public boolean isSuccess() {
        return error == null;
    }

    /**
     * Listeners get the raw JSONObject and the request, not the typed result.
     */
    public interface Listener {
        void onResponse(JSONObject response, Request request);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error, Request request);
    }
}
