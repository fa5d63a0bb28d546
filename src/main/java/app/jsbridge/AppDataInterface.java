/*
 * Answers a web page's JavaScript request for app and device data. The page calls getSEAppData
 * with a scheme string; the method checks its prefix, extracts the callback name with
 * UrlUtil.parseFuncName, stores it in jsFunction, builds JSON with buildAppData and has JsInvoker
 * evaluate a call to that callback in webView. The stored jsFunction and webView are later read by
 * JsInvoker.sendKeyValue and sendProperty, so those send nothing until a request has been
 * accepted. Each rejected request and each outcome is reported through LogReporter under a numeric
 * code.
 */
package app.jsbridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.util.DeviceInfo;
import app.util.NetworkTypeResolver;
import app.util.JsonValidator;
import app.util.SdkLogger;

import app.tracking.LogReporter;
import app.tracking.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppDataInterface {
    /**
     * Typed as Object so it can hold either a platform WebView or the other WebView class
     * JsInvoker.evaluateJs recognises; while it is null, built data is never delivered.
     */
    public Object webView;
    /**
     * Name of the page's callback; null until getSEAppData accepts a scheme, and replaced by each
     * later accepted request.
     */
    public String jsFunction;

    /**
     * Top-level keys hold identifiers from SdkCore, and device and app details go into a nested
     * "properties" object. Identifiers that JsonValidator reports empty are left out rather than
     * written as empty values. Returns "" if any put throws JSONException, which callers test with
     * isNotEmpty.
     */
    public final String buildAppData() {
        JSONObject jsonObject = null;

        try {
            final SdkCore sdkCore = SdkCore.getInstance();
            Context context = sdkCore.getAppContext();
            jsonObject = new JSONObject();

            String appId = SdkCore.getInstance().getAppId();
            if (JsonValidator.isNotEmpty(appId)) {
                jsonObject.put("_appkey", appId);
            }

            String accountId = sdkCore.getAccountId();
            if (JsonValidator.isNotEmpty(accountId)) {
                jsonObject.put("_account_id", accountId);
            }

            String visitorID = sdkCore.getStableId();
            if (JsonValidator.isNotEmpty(visitorID)) {
                jsonObject.put("_visitor_id", visitorID);
            }

            String sessionID = sdkCore.getSessionId();
            if (JsonValidator.isNotEmpty(sessionID)) {
                jsonObject.put("_session_id", sessionID);
            }

            String uuid = sdkCore.getUuid();
            if (JsonValidator.isNotEmpty(uuid)) {
                jsonObject.put("_uuid", uuid);
            }

            String gaid = sdkCore.getIdManager().getGaid();
            if (JsonValidator.isNotEmpty(gaid)) {
                jsonObject.put("_gaid", gaid);
            }

            String androidID = sdkCore.getDeviceInfoManager().getAndroidId(context);
            if (JsonValidator.isNotEmpty(androidID)) {
                jsonObject.put("_android_id", androidID);
            }

            jsonObject.put("_package_type", 2);

            // Checked with TextUtils rather than JsonValidator; the type is written only alongside
            // an id, so both keys are present or both absent.
            String id = sdkCore.getDistinctIdManager().getDistinctId();
            if (!TextUtils.isEmpty(id)) {
                jsonObject.put("_distinct_id", id);
                jsonObject.put("_distinct_id_type", sdkCore.getDistinctIdManager().getDistinctIdType());
            }


            // Wall-clock milliseconds at build time, so each request gets a fresh value.
            jsonObject.put("_out", System.currentTimeMillis());
            jsonObject.put("_upt", SdkCore.getInstance().getBootTime());


            JSONObject extObject = new JSONObject();
            extObject.put("_language", DeviceInfo.getLanguage());
            extObject.put("_locale", DeviceInfo.getLocale());
            extObject.put("_time_zone", DeviceInfo.getTimeZone());

            String manufacturer = DeviceInfo.getManufacturer();
            if (JsonValidator.isNotEmpty(manufacturer)) {
                extObject.put("_manufacturer", manufacturer);
            }

            extObject.put("_platform", 1);
            extObject.put("_os_version", DeviceInfo.getOsVersion());
            extObject.put("_screen_height", DeviceInfo.getScreenHeight(context));
            extObject.put("_screen_width", DeviceInfo.getScreenWidth(context));
            extObject.put("_device_model", DeviceInfo.getDeviceModel());
            // 2 when isTablet is true, 1 otherwise.
            extObject.put("_device_type", DeviceInfo.isTablet(context) ? 2 : 1);
            extObject.put("_network_type", NetworkTypeResolver.getNetworkType(context));
            extObject.put("_app_version", DeviceInfo.getAppVersion(context));
            // Written as a string, unlike the numeric fields around it.
            extObject.put("_app_version_code", String.valueOf(DeviceInfo.getAppVersionCode(context)));
            extObject.put("_package_name", DeviceInfo.getPackageName(context));
            extObject.put("_app_name", DeviceInfo.getAppName(context));

            // When SdkCore holds no channel, the manifest metadata value under that key is used
            // instead.
            String channel = SdkCore.getInstance().getChannel();
            extObject.put("_channel", JsonValidator.isEmpty(channel) ?
                    DeviceInfo.getMetaData(context, "UMENG_CHANNEL") : channel);

            extObject.put("_lib", 1);
            extObject.put("_lib_version", "1.3.1.1");
            extObject.put("_os_type", DeviceInfo.getOsType());
            jsonObject.put("properties", extObject);
        } catch (JSONException e) {
            SdkLogger.errorWithThrowable("SEJsAppInterface", "json parse err", e);
            // Discards any partly filled object so the caller gets "" rather than incomplete data.
            jsonObject = null;
        }

        return JsonValidator.isNull(jsonObject) ? "" : jsonObject.toString();
    }

    public String getJsFunction() {
        return jsFunction;
    }

    public Object getWebView() {
        return this.webView;
    }

    /**
     * Invoked by page JavaScript, which on Android arrives on a background thread rather than the
     * UI thread, so delivery goes through JsInvoker's posting methods.
     */
    @JavascriptInterface
    public void getSEAppData(final String scheme) {
        SdkLogger.debug("SEJsAppInterface", "get Js scheme:" + scheme);

		if (JsonValidator.isEmpty(scheme)) {
            SdkLogger.error("SEJsAppInterface", "get Js scheme is null");
            LogReporter.create(20010)
                    .putString("class_name", "SEJsAppInterface")
                    .putString("function_name", "getSEAppData()")
                    .putString("record_msg", "get Js scheme is null")
                    .putInt("retry", 0)
                    .report();
            return;
        }

        if (!scheme.startsWith("sesdk://interface/getSEAppData")) {
            SdkLogger.error("SEJsAppInterface", "scheme is illegal");
            LogReporter.create(20010)
                    .putString("class_name", "SEJsAppInterface")
                    .putString("function_name", "getSEAppData()")
                    .putString("record_msg", "scheme is illegal")
                    .putInt("retry", 0)
                    .report();
            return;
        }

        String jsFunc = UrlUtil.parseFuncName(scheme);
        if (JsonValidator.isEmpty(jsFunc)) {
            SdkLogger.error("SEJsAppInterface", "js function is null");
            LogReporter.create(20010)
                    .putString("class_name", "SEJsAppInterface")
                    .putString("function_name", "getSEAppData()")
                    .putString("record_msg", "js function is null")
                    .putInt("retry", 0)
                    .report();
            return;
        }

        // Stored before the data is built, so sendKeyValue and sendProperty can target this
        // callback even if building fails.
        this.jsFunction = jsFunc;

        LogReporter.create(20011)
                .putString("class_name", "SEJsAppInterface")
                .putString("function_name", "getSEAppData()")
                .putString("record_msg", "get js request success! jsFunction :" + jsFunc)
                .putInt("retry", 0)
                .report();

        String appData = buildAppData();
        if (JsonValidator.isNotEmpty(appData)) {
            String jsCode = JsInvoker.toJsCall(jsFunc, appData);
            // With no webView set, the JS code is built but neither sent nor reported.
            if (JsonValidator.isNotNull(webView)) {
                LogReporter.create(20012)
                        .putString("class_name", "SEJsAppInterface")
                        .putString("function_name", "getSEAppData()")
                        .putString("record_msg", "send appData to js success! jsCode :" + jsCode)
                        .putInt("retry", 0)
                        .report();
                JsInvoker.evaluateJs(webView, jsCode);
            }
        } else {
            LogReporter.create(20013)
                    .putString("class_name", "SEJsAppInterface")
                    .putString("function_name", "getSEAppData()")
                    .putString("record_msg", "send appData to js failed! app data compose failed!")
                    .putInt("retry", 0)
                    .report();
        }
    }
}
