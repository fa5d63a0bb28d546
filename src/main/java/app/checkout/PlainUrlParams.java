/*
 * Appends the common RequestParams query parameters, plus any added through put, to a URL the
 * caller gives.
 */
package app.checkout;

import app.options.RequestContext;
import app.support.UrlBuilder;

public class PlainUrlParams extends RequestParams {
    public String resourceUrl;

    public PlainUrlParams(RequestContext config, String resourceUrl) {
        super(config);
        this.resourceUrl = resourceUrl;
    }

    public String buildUrl() {
        return UrlBuilder.appendParams(resourceUrl, params);
    }
}
