/*
 * Builds the component page URL. The constructor adds timeout and start-time parameters to the
 * common set, and setup supplies app info and a version source. buildComponentUrl then uses a
 * configured URL or composes a versioned one. The web app version comes first from the provider's
 * data, then from VersionCache, and finally falls back to StringMatcher.sdkVersion. A provider hit
 * is cached for later fallbacks.
 */
package app.checkout;

import android.text.TextUtils;

import app.appinfo.AppInfo;
import app.appinfo.VersionProvider;
import app.config.FeatureSwitches;
import app.config.SessionHolder;
import app.config.VersionCache;
import http.AppContextHolder;
import app.logging.LogContext;
import app.options.RequestContext;
import app.support.JsonPath;
import app.support.StringMatcher;
import app.support.UrlBuilder;

import com.alipay.ams.component.tracking.EventTracker;
import com.alipay.plus.webview.kit.log.AlipayLog;

public class ComponentUrlParams extends RequestParams {
    public final static String componentAppBaseUrl = ServerConstants.HOST + "component-app";

    public AppInfo appInfo;
    public VersionProvider versionProvider;

    public ComponentUrlParams(RequestContext config) {
        super(config);
        // The margin is subtracted from the configured timeout; e.g. a timeout of 10000 with a
        // margin of 500 gives "9500".
        params.put("componentTimeout",
            "" + (FeatureSwitches.getComponentTimeout(config) - FeatureSwitches.timeoutMargin));
        params.put("_componentStartTime", FeatureSwitches.getComponentStartTime(config) + "");
    }

    /**
     * A configured URL wins. Only when it is empty and setup has supplied appInfo is a versioned
     * URL built from the default base; both values are then sent through UrlBuilder.appendParams
     * with the parameters.
     */
    public String buildComponentUrl() {
        String componentUrl = FeatureSwitches.getComponentUrl(config);
        String componentBaseUrl = TextUtils.isEmpty(componentUrl) ? componentAppBaseUrl : null;
        if (appInfo != null && componentBaseUrl != null) {
            componentUrl = buildUrlWithVersion(componentBaseUrl);
        }
        return UrlBuilder.appendParams(componentUrl, params);
    }

    /**
     * appMatched is true only when the provider had a version for this merchant and app. Example:
     * base ".../component-app", name "checkout", app version "1.0" and web version "2.3" give
     * ".../component-app/checkout/1.0/index.2.3.html?appMatched=true".
     */
    public final String buildUrlWithVersion(String baseUrl) {
        String easyPayVersion = appInfo != null ? appInfo.getVersion() : "1.0";
        String webAppVersion = loadCachedVersion();
        boolean appMatched = false;
        if (TextUtils.isEmpty(webAppVersion)) {
            // The cache key is sdkVersion joined with the app id, the same key that the matched
            // branch writes.
            webAppVersion = VersionCache.get(AppContextHolder.getContext(), StringMatcher.sdkVersion + appInfo.getAppId());
            if (TextUtils.isEmpty(webAppVersion)) {
                webAppVersion = StringMatcher.sdkVersion;
            }
        } else {
            appMatched = true;
            VersionCache.put(AppContextHolder.getContext(), StringMatcher.sdkVersion + appInfo.getAppId(), webAppVersion);
        }
        if (SessionHolder.getSession() != null) {
            EventTracker
                .event("sdk_event_appUpgradeInfo")
                .addParam("appUpgradeVersion", webAppVersion)
                .addParam("appMatched", appMatched)
                .addParam("sessionData", SessionHolder.getSession().getSessionData()).report();
        }
        LogContext.getInstance().put("webAppVersion", webAppVersion);
        String url = String.format("%s/%s/%s/index.%s.html?appMatched=%b",
            baseUrl, appInfo.getName(), easyPayVersion, webAppVersion, appMatched);
        AlipayLog.c(
            "CheckoutResource",
            "genCheckoutUrl#version: " +
                " EasyPay: " + easyPayVersion +
                " sdkVersion: " + StringMatcher.sdkVersion +
                " webVersion: " + webAppVersion);
        return url;
    }

    public void setup(AppInfo appInfo, VersionProvider versionProvider) {
        this.appInfo = appInfo;
        this.versionProvider = versionProvider;
    }

    /**
     * Looks up versions, then merchantId, then appId in the provider data. A missing merchantId
     * parameter is looked up as "", and with no provider the result is "".
     */
    public final String loadCachedVersion() {
        if (versionProvider != null) {
            Object merchantId = params.get("merchantId");
            merchantId = merchantId != null ? merchantId : "";
            return JsonPath.getString(versionProvider.getVersionData(), "versions", merchantId.toString(), appInfo.getAppId());
        }
        return "";
    }
}
