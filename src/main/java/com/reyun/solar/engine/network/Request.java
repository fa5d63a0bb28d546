package com.reyun.solar.engine.network;

import java.util.Map;

import app.network.AppDeviceInfo;
import app.network.DefaultRetryPolicy;
import app.network.NetworkResponse;
import app.network.RetryPolicy;

/**
 * One request for app.network.RequestSender: what to send, where (getRequestConfig), how to
 * retry, and how the reply is parsed and delivered.
 */
public abstract class Request<T> {

    public enum Priority {LOW, NORMAL, HIGH, IMMEDIATE}

    public final Response.ErrorListener errorListener;
    public volatile Object tag;
    public volatile boolean canceled;
    public boolean shouldCache;
    public boolean retryServerErrors;
    public boolean retryConnectionErrors;
    public volatile long startMs;
    public volatile long endMs;
    /**
     * The config of the last attempt; null until one was made.
     */
    public volatile AppDeviceInfo.ConnConfig lastConfig;

    public Request(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public byte[] getBody() {
        return null;
    }

    public Map<String, String> getHeaders() {
        return null;
    }

    /**
     * Query parameters.
     */
    public Map<String, String> getParams() {
        return null;
    }

    public AppDeviceInfo getRequestConfig() {
        return null;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(2500, 0, 1f);
    }

    public abstract Response<T> parseNetworkResponse(NetworkResponse response);

    public abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error, this);
        }
    }

    /**
     * Kept only: nothing is cached.
     */
    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void setCacheEnabled(boolean enabled) {
        setShouldCache(enabled);
    }

    public void setShouldRetryServerErrors(boolean retry) {
        this.retryServerErrors = retry;
    }

    public void setShouldRetryConnectionErrors(boolean retry) {
        this.retryConnectionErrors = retry;
    }

    public void setRetryEnabled(boolean retry) {
        setShouldRetryServerErrors(retry);
        setShouldRetryConnectionErrors(retry);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Marks the start of the request.
     */
    public void markStart() {
        startMs = System.nanoTime() / 1000000L;
    }

    /**
     * Marks its end.
     */
    public void markEnd() {
        endMs = System.nanoTime() / 1000000L;
    }

    public long getRequestDuration() {
        return endMs - startMs;
    }

    /**
     * The config of the last attempt; before any, the request config's own; null without one.
     */
    public AppDeviceInfo.ConnConfig getConnConfig() {
        if (lastConfig != null) {
            return lastConfig;
        }
        AppDeviceInfo config = getRequestConfig();
        return config == null ? null : config.getConnConfig();
    }
}
