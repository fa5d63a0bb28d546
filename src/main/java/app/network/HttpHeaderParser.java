/*
 * Static helpers over a reply's headers: one pulls the charset out of a Content-Type header and
 * one wraps a reply's body and headers into a CacheEntry.
 */
package app.network;

import java.util.Map;

public abstract class HttpHeaderParser {

    /**
     * The charset named in Content-Type (any header case), else the given default.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("content-type".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    for (String param : header.getValue().split(";")) {
                        // Splits at the first '=' only, so a parameter without '=' is skipped; for
                        // example "application/json; charset=UTF-8" yields "UTF-8".
                        String[] pair = param.trim().split("=", 2);
                        if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                            return pair[1].trim();
                        }
                    }
                }
            }
        }
        return defaultCharset;
    }

    /**
     * The reply as a cache entry. Nothing is cached; Response.success only keeps it.
     */
    public static CacheEntry parseCacheHeaders(NetworkResponse response) {
        return new CacheEntry(response.data, response.headers);
    }

    /**
     * Holds the very array and map passed in; the constructor copies neither.
     */
    public static class CacheEntry {
        public final byte[] data;
        public final Map<String, String> headers;

        public CacheEntry(byte[] data, Map<String, String> headers) {
            this.data = data;
            this.headers = headers;
        }
    }
}
