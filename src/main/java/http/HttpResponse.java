package http;

import java.util.List;
import java.util.Map;

/**
 * Status, headers and body of an answered HttpRequest.
 */
public class HttpResponse {
    public final int statusCode;
    public final Map<String, List<String>> headers;
    public final byte[] body;
    public final long contentLength;

    public HttpResponse(int statusCode, Map<String, List<String>> headers, byte[] body, long contentLength) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.contentLength = contentLength;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Raw, as its callers read it: header name to its list of values. */
    public Map getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public long getContentLength() {
        return contentLength;
    }
}
