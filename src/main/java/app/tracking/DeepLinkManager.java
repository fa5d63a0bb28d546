/*
 * Parses a deep-link URI, reports the result through an optional callback, and on success also
 * sends a re-engagement tracking event. The URI must carry se_from. A "links" value also needs a
 * host that contains one of two fixed names, and both "links" and "urlscheme" need non-empty
 * sedp_link and turl_id values. Result code 1 means a null or empty URI, 2 means a URI that fails
 * one of these checks, and 0 comes with a DeepLinkInfo. When the callback is null, a failed URI
 * returns quietly and a valid one is still tracked.
 */
package app.tracking;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.JsonValidator;
import app.util.SdkLogger;
import model.AppReEngagementEventModel;
import model.DeepLinkInfo;
import solar.engine.api.DeepLinkCallback;

public class DeepLinkManager {
    public DeepLinkManager() {}

    /**
     * The single instance comes from SingletonHolder and is created when that holder class is
     * first initialised.
     */
    public static DeepLinkManager getInstance() {
        return DeepLinkManager.SingletonHolder.getInstance();
    }

    public void analyzeDeepLink(Uri uri, DeepLinkCallback callback) {
        if (uri == null) {
            if (JsonValidator.isNotNull(callback)) {
                callback.onResult(1, null);
            }
        } else {
            SdkLogger.debug("DeepLinkManager" , "analysisUriAndReport: uri = " + uri);
            String url = uri.toString();
            String seDplink;
            String turlId;
            String seFrom;
            if (TextUtils.isEmpty(url)) {
                if (JsonValidator.isNotNull(callback)) {
                    callback.onResult(1, null);
                    return;
                }
            } else {
                Pattern seFromPattern = Pattern.compile("se_from=([^&]+)");
                Matcher seFromMatcher = seFromPattern.matcher(url);
                if (seFromMatcher.find()) {
                    seFrom = seFromMatcher.group(1);
                } else {
                    seFrom = "";
                }

                if (TextUtils.isEmpty(seFrom)) {
                    if (JsonValidator.isNotNull(callback)) {
                        callback.onResult(2, null);
                        return;
                    }
                } else {
                    // sedp_link must come before turl_id, with at least one '&' between them.
                    // "...sedp_link=abc&turl_id=t1" yields "abc" and "t1". If the order is
                    // reversed the pattern does not match, and both values fall back to "".
                    Pattern linkPattern = Pattern.compile("sedp_link=([^&]+)&.*?turl_id=([^&]+)");
                    Matcher linkMatcher = linkPattern.matcher(url);
                    if (linkMatcher.find()) {
                        seDplink = linkMatcher.group(1);
                        turlId = linkMatcher.group(2);
                    } else {
                        seDplink = "";
                        turlId = "";
                    }

                    if (seFrom != null && seFrom.equals("links")) {
                        Pattern pattern = Pattern.compile("^(\\w+)://([^/]+)");
                        Matcher matcher = pattern.matcher(url);
                        String host = "";
                        if (matcher.find()) {
                            host = matcher.group(2);
                        }

                        if (TextUtils.isEmpty(host) || (!host.contains("link.solar-engine.com") && !host.contains("uslink.solar-engine.com")) || JsonValidator.isEmpty(seDplink) || JsonValidator.isEmpty(turlId)) {
                            if (JsonValidator.isNotNull(callback)) {
                                callback.onResult(2, null);
                                return;
                            }

                            return;
                        }
                    } else {
                        // Any se_from value other than "links" or "urlscheme" ends here with code
                        // 2.
                        if (seFrom == null || !seFrom.equals("urlscheme")) {
                            if (JsonValidator.isNotNull(callback)) {
                                callback.onResult(2, null);
                            }

                            return;
                        }

                        if (JsonValidator.isEmpty(seDplink) || JsonValidator.isEmpty(turlId)) {
                            if (JsonValidator.isNotNull(callback)) {
                                callback.onResult(2, null);
                                return;
                            }

                            return;
                        }
                    }

                    Map<String, String> customParams = new HashMap();
                    // Every key=value pair in the string is collected and the five reserved keys
                    // are skipped, so only custom parameters remain. When a key repeats, the later
                    // value replaces the earlier one in the map.
                    Pattern pattern = Pattern.compile("([^?&=]+)=([^&]+)");
                    Matcher matcher = pattern.matcher(url);

                    while (matcher.find()) {
                        String key = matcher.group(1);
                        if (!TextUtils.isEmpty(key) && !key.equals("sedp_urlscheme") && !key.equals("sedp_link") && !key.equals("download") && !key.equals("turl_id") && !key.equals("se_from")) {
                            customParams.put(key, matcher.group(2));
                        }
                    }

                    // Rebuilt from scheme, host and path only, so the port, the query and the
                    // fragment are not part of baseURL.
                    String baseURL = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
                    String fullUrl;
                    if (!customParams.isEmpty()) {
                        StringBuilder paramPairs = new StringBuilder();
                        boolean first = true;

                        // Pairs come out in HashMap iteration order, which need not match their
                        // order in the original URI.
                        for (Map.Entry<String, String> entry : customParams.entrySet()) {
                            if (!first) {
                                paramPairs.append("&");
                            }

                            paramPairs.append(entry.getKey()).append("=").append(entry.getValue());
                            first = false;
                        }

                        fullUrl = baseURL + "?" + paramPairs.toString();
                    } else {
                        fullUrl = baseURL;
                    }

                    SdkLogger.debug("DeepLinkManager", "analysisUriAndReport: seDplink = " + seDplink + ", turlId = " + turlId + ", seFrom = " + seFrom + ", customParams = " + customParams + ", baseURL = " + baseURL + " , url = " + fullUrl);
                    DeepLinkInfo deepLinkResult = new DeepLinkInfo(seDplink, turlId, seFrom, customParams, baseURL, fullUrl);
                    if (JsonValidator.isNotNull(callback)) {
                        // The callback runs before the tracking event is built and sent.
                        callback.onResult(0, deepLinkResult);
                    }

                    AppReEngagementEventModel model = new AppReEngagementEventModel();
                    model.sedpLink = seDplink;
                    model.turlId = turlId;
                    model.seFrom = seFrom;
                    // The event carries the original URI string, not the rebuilt fullUrl.
                    model.deeplinkUrl = url;

                    TrackingEvent event = EventFactory.createAppReEngagementEvent(model);
                    SdkCore.getInstance().track(event);
                }
            }
        }
    }

    public abstract static class SingletonHolder {
        public static final DeepLinkManager INSTANCE = new DeepLinkManager();

        public static DeepLinkManager getInstance() {
            return INSTANCE;
        }
    }
}
