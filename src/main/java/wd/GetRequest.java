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

    public Request2 build() {
        return new Request2("GET", url, tag, params, headers, null, null);
    }
}
