package com.alipay.plus.webview.base.jsapi;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the webview kit's plugin API: the call context of one page call, which keeps the
 * responses sent back to the page in order.
 */
public class JSPluginContext {
    public static final JSONObject SUCCESS = new JSONObject(Collections.singletonMap("error", 0));
    public static final JSONObject INVALID_PARAM = new JSONObject(Collections.singletonMap("error", 2));
    public static final JSONObject UNKNOWN_ERROR = new JSONObject(Collections.singletonMap("error", 3));

    private final WebView webView;
    private final List<JSONObject> responses = new ArrayList<>();

    public JSPluginContext(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void sendJSONResponse(JSONObject response) {
        responses.add(response);
    }

    public List<JSONObject> getResponses() {
        return responses;
    }
}
