/*
 * Holds the URL, tag, params and headers of a GET request in public final fields, and build turns
 * them into a BuiltRequest with the GET method and no content type or callback.
 */
package wd;

import java.util.Map;

/**
 * A GET request whose url already holds its params.
 */
public class GetRequest {
    public final String url;
    public final Object tag;
    public final Map params;
    public final Map headers;

    public GetRequest(String url, Object tag, Map params, Map headers) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    public BuiltRequest build() {
        return new BuiltRequest("GET", url, tag, params, headers, null, null);
    }
}
