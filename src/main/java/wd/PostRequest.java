package wd;

import java.util.Map;

import app.http.Callback2;

/**
 * A POST request with its content type and callback.
 */
public class PostRequest extends GetRequest {
    public final String contentType;
    public final Callback2 callback;

    public PostRequest(String url, Object tag, Map params, Map headers, String contentType, Callback2 callback) {
        super(url, tag, params, headers);
        this.contentType = contentType;
        this.callback = callback;
    }

    @Override
    public Request2 build() {
        return new Request2("POST", url, tag, params, headers, contentType, callback);
    }
}
