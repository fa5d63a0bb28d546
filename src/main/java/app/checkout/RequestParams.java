/*
 * Base for URL parameter sets: the constructor fills the parameters every request carries, and
 * subclasses add their own before UrlBuilder appends them. locale is added only when non-null, and
 * shadow=true only when the sandbox option is exactly "true". put replaces any existing key.
 */
package app.checkout;

import android.text.TextUtils;

import app.options.RequestContext;
import app.support.StringMatcher;

import java.util.HashMap;
import java.util.Map;

public abstract class RequestParams {
    public RequestContext config;
    public Map params = new HashMap();

    public RequestParams(RequestContext config) {
        this.config = config;
        params.put("appType", "app");
        params.put("osType", "ANDROID");
        params.put("sdkVersion", StringMatcher.sdkVersion);
        params.put("analyticsEnabled", config.isAnalyticsEnabled() ? "true" : "false");
        if (this.config.getLocale() != null) {
            params.put("locale", config.getLocale().toString());
        }
        if (TextUtils.equals("true", this.config.getOption("sandbox"))) {
            params.put("shadow", "true");
        }
    }

    public void put(String key, String value) {
        params.put(key, value);
    }
}
