package app.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Appends query parameters to a URL.
 */
public abstract class UrlBuilder {
    /** Each non-null value as key=URL-encoded value, after "?" (or "&" when the URL has one). Null URL gives null. */
    public static String appendParams(String url, Map params) {
        if (url == null) {
            return null;
        }
        StringBuilder query = new StringBuilder();
        for (Object entry : params.entrySet()) {
            Map.Entry param = (Map.Entry) entry;
            if (param.getValue() == null) {
                continue;
            }
            try {
                query.append(query.length() > 0 ? "&" : "").append(param.getKey()).append('=')
                    .append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
