/*
 * Pushes JSON messages from native code into the page. sendKeyValue and sendProperty take the
 * AppDataInterface from SdkCore, reuse its stored callback name and web view, wrap a small JSON
 * object into a call with toJsCall and pass it to evaluateJs. evaluateJs chooses the platform
 * WebView path or a reflective path for another WebView class when that class is loadable. Both
 * paths post the evaluation to the view, and each send method returns silently when the interface,
 * callback name, JSON or view is missing.
 */
package app.jsbridge;

import android.view.View;
import android.webkit.WebView;

import app.util.JsonValidator;
import app.util.SdkLogger;

import java.lang.reflect.Method;

import app.tracking.LogReporter;
import app.tracking.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js invoker
 *
 */
public abstract class JsInvoker {
    /**
     * Sends {key: value} to the page's stored callback.
     */
    public static void sendKeyValue(String key, String value) {
        AppDataInterface appDataInterface = SdkCore.getInstance().getAppDataInterface();
        if (JsonValidator.isNull(appDataInterface)) {
            return;
        }

        String jsFunc = appDataInterface.getJsFunction();
        if (!JsonValidator.isNotEmpty(jsFunc)) {
            return;
        }
        // An empty key gives "{}" rather than "", so an empty object can still be sent.
        String json = toKeyValueJson(key, value);
        if (JsonValidator.isEmpty(json)) {
            return;
        }

        String jsCode = toJsCall(jsFunc, json);
        Object webView = appDataInterface.getWebView();
        if (JsonValidator.isNotNull(webView)) {
            evaluateJs(webView, jsCode);
        }
    }

    /**
     * Sends {"properties": {name: properties}}, the same nesting buildAppData uses.
     */
    public static void sendProperty(String name, Object properties) {
        AppDataInterface appDataInterface = SdkCore.getInstance().getAppDataInterface();
        if (JsonValidator.isNull(appDataInterface)) {
            return;
        }

        String jsFunc = appDataInterface.getJsFunction();
        if (!JsonValidator.isNotEmpty(jsFunc)) {
            return;
        }
        String json = toPropertiesJson(name, properties);
        if (JsonValidator.isEmpty(json)) {
            return;
        }
        String jsCode = toJsCall(jsFunc, json);

        Object webView = appDataInterface.getWebView();
        if (JsonValidator.isNotNull(webView)) {
            evaluateJs(webView, jsCode);

        }
    }

    /**
     * The call of jsFunc with the JSON as a single-quoted JavaScript string: its backslashes and
     * quotes are escaped for the page to get it unchanged.
     */
    public static String toJsCall(String jsFunc, String json) {
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled; example: onData with {"a":"it's"} becomes onData('{"a":"it\'s"}').
        return jsFunc + "('" + json.replace("\\", "\\\\").replace("'", "\\'") + "')";
    }

    public static String toKeyValueJson(String key, String value) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if (JsonValidator.isNotEmpty(key)) {
                // org.json removes a key when its value is null, so a null value also yields "{}".
                jsonObject.put(key, value);
            }
        } catch (JSONException exception) {
            jsonObject = null;
        }
        return JsonValidator.isNull(jsonObject) ? "" : jsonObject.toString();
    }

    public static String toPropertiesJson(String name, Object value) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            JSONObject propObj = new JSONObject();
            // If either put throws JSONException, "" is returned and sendProperty sends nothing.
            propObj.put(name, value);
            jsonObject.put("properties", propObj);
        } catch (JSONException exception) {
            jsonObject = null;
        }
        return JsonValidator.isNull(jsonObject) ? "" : jsonObject.toString();
    }

    public static void evaluateJs(Object webView, String code) {
        if (webView instanceof WebView) {
            evaluateJsOnWebView(webView, code);
        } else {
            // the X5 WebView is only used when its SDK is present at runtime
            try {
                // Looked up by name on every call; when the class is absent, the
                // ClassNotFoundException is swallowed and the code is silently dropped.
                Class<?> aClass = Class.forName("com.tencent.smtt.sdk.WebView");
                if (aClass.isInstance(webView)) {
                    evaluateJsOnX5WebView(webView, code);
                }
            } catch (ClassNotFoundException ignored) {

            }
        }
    }

    /**
     * The evaluation is posted because evaluateJavascript must run on the UI thread while callers
     * may be on the JavaScript bridge thread; the null callback discards the result.
     */
    public static void evaluateJsOnWebView(Object webView, final String jsCode) {
        if (webView instanceof WebView) {
            ((WebView) webView).post(() -> {
                try {
                    ((WebView) webView).evaluateJavascript(jsCode, null);
                } catch (Exception e) {
                    LogReporter.create(20013)
                            .putString("class_name", "NativeInteractiveH5Util")
                            .putString("function_name", "webviewPostEvaluateJs()")
                            .putString("record_msg", "send appData to js failed! excetion :" + e)
                            .putInt("retry", 0)
                            .report();
                }
            });
        }
    }

    public static void evaluateJsOnX5WebView(Object webView, String jsCode) {
        try {
            // The method is found by name and parameter types before posting; if lookup fails, the
            // error is logged and nothing is posted.
            Method evalJsMethod = webView.getClass().getMethod("evaluateJavascript", String.class,
                    Class.forName("com.tencent.smtt.sdk.ValueCallback"));
            ((View) webView).post(() -> {
                try {
                    evalJsMethod.invoke(webView, jsCode, null);
                } catch (Exception e) {
                    LogReporter.create(20013)
                            .putString("class_name", "NativeInteractiveH5Util")
                            .putString("function_name", "x5WebviewEvaluateJs()")
                            .putString("record_msg", "send appData to js failed! excetion :" + e)
                            .putInt("retry", 0)
                            .report();
                }
            });
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("NativeInteractiveH5Util", "x5Webview evaluate js failed", e);
        }
    }

}
