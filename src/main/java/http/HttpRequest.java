/*
 * Carries the url, method and body of one request in final fields set by the constructor.
 * requestMode is the only field that can change afterwards, through setRequestMode or the public
 * field.
 */
package http;

/**
 * One HTTP request for network.HttpClient.
 */
public class HttpRequest {
    public final String url;
    public final String method;
    public final byte[] body;
    /** Stored only; every mode is sent alike. */
    public int requestMode;

    public HttpRequest(String url, String method, byte[] body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    /**
     * Until this is called, requestMode keeps the int default of 0.
     */
    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public byte[] getBody() {
        return body;
    }

    public int getRequestMode() {
        return requestMode;
    }
}
