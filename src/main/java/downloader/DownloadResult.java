/*
 * Holds the outcome of one download in final fields set once by the constructor, with a getter for
 * each. The headers map and body array are stored as passed in, not copied.
 */
package downloader;

import java.util.HashMap;

/**
 * What a download gave: status, headers (values joined by ';'), body and content length.
 */
public class DownloadResult {
    public final String url;
    public final int statusCode;
    /**
     * A raw HashMap, so the key and value types are not checked at compile time and readers must
     * cast.
     */
    public final HashMap headers;
    public final byte[] body;
    /**
     * Stored apart from body, so it need not equal body.length.
     */
    public final long contentLength;

    public DownloadResult(String url, int statusCode, HashMap headers, byte[] body, long contentLength) {
        this.url = url;
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.contentLength = contentLength;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HashMap getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public long getContentLength() {
        return contentLength;
    }
}
