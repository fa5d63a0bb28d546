/*
 * Mutable holder for one request's timings, retry count, result code, error text, identifying keys
 * and untyped payload. It has no logic or checks.
 */
package app.data;

public final class SettingsRecord {
    public long buildBodyDuration;
    public long dataProcessDuration;
    public long requestDuration;
    public long totalDuration;
    public int retryCount;
    public int code;
    public String errorMessage;
    public String paramKey;
    public String requestType;
    public String url;
    public String appKey;
    public Object payload;
}
