/*
 * Adds a content type and a callback to the GET request's fields, and builds a BuiltRequest with
 * the POST method that carries both.
 */
package wd;

import java.util.Map;

import app.http.RequestCallback;

/**
 * A POST request with its content type and callback.
 */
public class PostRequest extends GetRequest {
    public final String contentType;
    public final RequestCallback callback;

    public PostRequest(String url, Object tag, Map params, Map headers, String contentType, RequestCallback callback) {
        super(url, tag, params, headers);
        this.contentType = contentType;
        this.callback = callback;
    }

    /**
     * Because this overrides build, a PostRequest held through a GetRequest reference still builds
     * as POST.
     */
    @Override
    public BuiltRequest build() {
        return new BuiltRequest("POST", url, tag, params, headers, contentType, callback);
    }
}
