/*
 * Bundles what was read from one deep link into six final fields set by the constructor, with a
 * getter for each.
 */
package model;

import java.util.Map;

/**
 * What a deep link carried: its link id, tracking id, source, custom parameters and URLs.
 */
public class DeepLinkInfo {
    public final String sedpLink;
    public final String turlId;
    public final String seFrom;
    /**
     * The map is kept as passed in, so it may be null, or may change later if the caller changes
     * it.
     */
    public final Map<String, String> customParams;
    /**
     * baseUrl and url are separate arguments, and this class derives neither from the other.
     */
    public final String baseUrl;
    public final String url;

    public DeepLinkInfo(String sedpLink, String turlId, String seFrom, Map<String, String> customParams, String baseUrl, String url) {
        this.sedpLink = sedpLink;
        this.turlId = turlId;
        this.seFrom = seFrom;
        this.customParams = customParams;
        this.baseUrl = baseUrl;
        this.url = url;
    }

    public String getSedpLink() {
        return sedpLink;
    }

    public String getTurlId() {
        return turlId;
    }

    public String getSeFrom() {
        return seFrom;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUrl() {
        return url;
    }
}
