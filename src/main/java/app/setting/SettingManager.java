/*
 * Singleton that holds remote SDK settings as one JSON object. init loads and applies the copy
 * cached in shared preferences, then queues a server request when there is no usable copy or the
 * request interval has passed; init(true) returns before any of this. The request's success
 * listener passes the response to handleSettingResponse. That method keeps the response's "data"
 * object, caches its text and applies it through updateSettingInfo, whose static appliers push
 * domains, hosts and flags into DomainNameManager and the SDK init config. The typed getters read
 * the current object under the instance lock and return the caller's default while none is loaded.
 */
package app.setting;

import android.content.Context;
import android.text.TextUtils;

import app.tracking.DomainNameManager;
import app.tracking.SdkCore;

import app.util.DeviceInfo;
import app.util.JsonValidator;
import app.util.SdkLogger;

import app.network.ExecutorProvider;

import com.reyun.solar.engine.network.Request;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import solar.engine.api.SolarEngineApi;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingManager {

    /**
     * The object is replaced as a whole and never edited in place. It is null until cached or
     * server data arrives, and it is reset to null when the cached text fails to parse.
     */
    public volatile JSONObject settingData;

    public static volatile SettingManager instance;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static SettingManager getInstance() {
        if (instance == null) {
            synchronized (SettingManager.class) {
                if (instance == null) {
                    instance = new SettingManager();
                }
            }
        }
        return instance;
    }

    public static void log(String msg) {
        SdkLogger.debug("SettingManager", msg);
    }


    /**
     * With isCustom true, settingData is left as it is and no request is sent, so a fresh instance
     * keeps returning the callers' defaults.
     */
    public synchronized void init(boolean isCustom) {
        if (isCustom) {
            SdkLogger.debug("SettingManager", "custom is true, setting freezing");
            return;
        }
        String prefStr = SharedPreferenceManager.getInstance().getString("setting_data", "");
        // Cached data is applied at once, so stored domains and flags take effect before any
        // network reply.
        if (!TextUtils.isEmpty(prefStr)) {
            try {
                SdkLogger.debug("SettingManager", "Local cached Setting: " + prefStr);
                settingData = new JSONObject(prefStr);
                updateSettingInfo(settingData);
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("SettingManager", "init Exception", e);
                settingData = null;
            }
        }
        // A request goes out when data is missing or empty or the interval has elapsed.
        // isValidInterval is evaluated a second time only to build the log text.
        if (settingData == null || settingData.length() == 0 || isValidInterval()) {
            SdkLogger.debug("SettingManager", "start request setting from server by setting = " + (settingData == null ? "null" : settingData.length() == 0 ? "empty" : settingData.toString()) + " or isValidInterval = " + isValidInterval());
            requestSettingFromServer();
        }
    }

    public synchronized int getInt(String key, int defaultValue) {
        if (settingData == null) {
            return defaultValue;
        }
        return settingData.optInt(key, defaultValue);
    }

    public synchronized long getLong(String key, long defaultValue) {
        if (settingData == null) {
            return defaultValue;
        }
        return settingData.optLong(key, defaultValue);
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        if (settingData == null) {
            return defaultValue;
        }
        return settingData.optBoolean(key, defaultValue);
    }

    public final boolean isValidInterval() {
        // A missing stored time reads as 0, so the first check always passes. settingInterval is
        // in seconds with a default of 3600, giving 3,600,000 ms, so a request made 30 minutes ago
        // (1,800,000 ms) returns false. The interval comes from the current settings, so a cached
        // value is used.
        long requestTime = SharedPreferenceManager.getInstance().getLong("setting_request_time", 0L);
        long currentTime = System.currentTimeMillis();
        long interval = getLong("settingInterval", 3600L) * 1000L;
        return currentTime - requestTime > interval;
    }


    /**
     * The request time is stored right after queueing, before any reply, so a failed request still
     * holds off the next init-time request for a full interval. An exception before that point
     * stores no time.
     */
    public final void requestSettingFromServer() {
        try {
            JSONObject requestBody = buildRequestBody();
            Map headers = SolarEngineUtils.getRequestHeaders();

            SettingRequest request = buildRequest(headers, requestBody);
            ExecutorProvider.getInstance().execute(request);

            SharedPreferenceManager.getInstance().putLong("setting_request_time", System.currentTimeMillis());
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SettingManager", "requestSettingFormServer Exception", e);
        }
    }

    /**
     * _appkey is always put, and _distinct_id only when it is non-empty. A JSONException is logged
     * and the partly filled object is still returned.
     */
    public final JSONObject buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_appkey", SdkCore.getInstance().getAppId());
            String distinctId = SolarEngineApi.getInstance().getDistinctId();
            if (JsonValidator.isNotEmpty(distinctId)) {
                jsonObject.put("_distinct_id", distinctId);
            }
        } catch (JSONException e) {
            SdkLogger.errorWithThrowable("SettingManager", "buildRequestBody JSONException", e);
        }
        return jsonObject;
    }

    public final SettingRequest buildRequest(Map headers, JSONObject requestBody) {
        // The error listener only logs, leaving settingData and the cache as they were. The
        // success listener casts the response to JSONObject and hands it on.
        SettingRequest request = new SettingRequest(requestBody, (error, request1) -> {
            log("requestSetting onErrorResponse: " + " response = " + (error.networkResponse == null ? "null" : Arrays.toString(error.networkResponse.data)) + " error = " + error);
        }, (response, request1) -> {
            handleResponse((JSONObject) response, request1);
        });
        // Enables caching and retries on server and connection errors, and sets the params to an
        // empty map.
        request.setShouldCache(true);
        request.setShouldRetryServerErrors(true);
        request.setShouldRetryConnectionErrors(true);
        request.setHeaders(headers);
        request.setParams(Collections.emptyMap());

        return request;
    }

    /**
     * The request argument is not used; only the response body matters.
     */
    public final void handleResponse(JSONObject response, Request request) {
        handleSettingResponse(response);
    }

    public final void handleSettingResponse(JSONObject response) {
        // Without a "data" object nothing changes, so the previous settings and cache stay in
        // effect.
        if (response == null) {
            log("requestSetting onResponse: response is null");
            return;
        }
        JSONObject settingResponse = response.optJSONObject("data");
        if (settingResponse == null) {
            log("requestSetting onResponse: settingResponse is null");
            return;
        }
        SdkLogger.debug("SettingManager", "requestSetting onResponse: settingResponse = " + settingResponse);
        // The in-memory settings are updated first, then the cache for the next init, then the
        // appliers. This method is not synchronized, so it can run while a getter holds the lock.
        settingData = settingResponse;
        SharedPreferenceManager.getInstance().putString("setting_data", settingResponse.toString());

        updateSettingInfo(settingResponse);
    }

    /**
     * The appliers run in this fixed order. An exception in one skips the rest, but deviceInfo is
     * still cleared below.
     */
    public final void updateSettingInfo(JSONObject settingResponse) {
        try {
            applyDebugModelBlackList(settingResponse);
            applyReceiverDomain(settingResponse);
            applyRuleDomain(settingResponse);
            applyReceiverSdkLogDomain(settingResponse);
            applyTcpReceiverDomain(settingResponse);
            applyTcpRuleDomain(settingResponse);
            applyTcpGatewayDomain(settingResponse);
            applyGdpr(settingResponse);
            applyEnable2GReporting(settingResponse);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SettingManager", "updateSettingInfo Exception:", e);
        }
        // The upload config holds the domains it was built with; the next upload builds it anew.
        SdkCore.getInstance().deviceInfo = null;
    }

    public static void applyDebugModelBlackList(JSONObject settingResponse) {
        // Every applier acts only when its key is present, so a missing key leaves the earlier
        // value in place.
        if (settingResponse.has("debugModelBlackList")) {
            String debugModelBlackListOnLine = settingResponse.optString("debugModelBlackList");
            Context context = SdkCore.getInstance().getAppContext();

            try {
                if (JsonValidator.isNotEmpty(debugModelBlackListOnLine)) {
                    // The list is '&'-separated model names matched exactly. For example,
                    // "ModelA&ModelB" on a device reporting ModelB turns debug off in debug mode
                    // and resets the HTTP path of slot 2. Outside debug mode the list is ignored.
                    String[] debugModelBlackList = debugModelBlackListOnLine.split("&");
                    if (JsonValidator.isDebugMode(context) && debugModelBlackList.length > 0) {
                        String deviceModel = DeviceInfo.getDeviceModel(context);
                        for (String s : debugModelBlackList) {
                            if (JsonValidator.isNotEmpty(deviceModel) && s.equals(deviceModel)) {
                                SdkCore.getInstance().getInitConfig().setDebugEnabled(false);
                                DomainNameManager.getInstance().updateHttpPath(2, "datareceiver/receive/v1/api");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("SettingManager", "debugModelBlackList Exception:", e);
            }
        }
    }

    public static void applyEnable2GReporting(JSONObject response) {
        if (response.has("isEnable2GReporting")) {
            // A value of 1 enables 2G reporting and any other value disables it.
            int is2GReporting = response.optInt("isEnable2GReporting", 1);
            SdkCore.getInstance().getInitConfig().setEnable2GReporting(is2GReporting == 1);
        }
    }


    public static void applyGdpr(JSONObject response) {
        if (response.has("isGDPR")) {
            // Any non-zero value marks a GDPR area. Only a change from true to false triggers
            // recheckIds.
            boolean after = response.optInt("isGDPR", 0) != 0;
            boolean before = SdkCore.getInstance().isGdprArea();
            SdkCore.getInstance().getInitConfig().setGdprArea(after);
            if (before && !after) {
                SdkCore.getInstance().recheckIds();
            }
        }
    }

    /**
     * One receiverDomain is written to HTTP slots 4, 2 and 6. Below, ruleDomain fills slots 1 and
     * 5, and receiverSDKLogDomain fills slot 3.
     */
    public static void applyReceiverDomain(JSONObject response) {
        if (response.has("receiverDomain")) {
            String domain = response.optString("receiverDomain");
            DomainNameManager.getInstance().updateHttpDomain(4, domain);
            DomainNameManager.getInstance().updateHttpDomain(2, domain);
            DomainNameManager.getInstance().updateHttpDomain(6, domain);
        }
    }

    public static void applyRuleDomain(JSONObject response) {
        if (response.has("ruleDomain")) {
            String domain = response.optString("ruleDomain");
            DomainNameManager.getInstance().updateHttpDomain(1, domain);
            DomainNameManager.getInstance().updateHttpDomain(5, domain);
        }
    }

    public static void applyReceiverSdkLogDomain(JSONObject response) {
        if (response.has("receiverSDKLogDomain")) {
            String domain = response.optString("receiverSDKLogDomain");
            DomainNameManager.getInstance().updateHttpDomain(3, domain);
        }
    }

    /**
     * Slot 4 always takes tcpReceiverDomain. Slots 2 and 3 take it only when the TCP receiver is
     * enabled; otherwise applyTcpGatewayDomain fills them, so only one of the two methods writes
     * those slots.
     */
    public static void applyTcpReceiverDomain(JSONObject response) {
        if (response.has("tcpReceiverDomain")) {
            String domain = response.optString("tcpReceiverDomain");
            DomainNameManager.getInstance().updateTcpHost(4, domain);
            if (SdkCore.getInstance().getInitConfig().isTcpReceiverEnabled()) {
                DomainNameManager.getInstance().updateTcpHost(2, domain);
                DomainNameManager.getInstance().updateTcpHost(3, domain);
            }
        }
    }

    public static void applyTcpRuleDomain(JSONObject response) {
        if (response.has("tcpRuleDomain")) {
            String domain = response.optString("tcpRuleDomain");
            DomainNameManager.getInstance().updateTcpHost(1, domain);
            DomainNameManager.getInstance().updateTcpHost(5, domain);
        }
    }

    public static void applyTcpGatewayDomain(JSONObject response) {
        if (response.has("tcpGatewayDomain")) {
            String domain = response.optString("tcpGatewayDomain");
            // This is the exact complement of the check in applyTcpReceiverDomain, so gateway
            // hosts fill slots 2 and 3 only while the TCP receiver is disabled.
            if (!SdkCore.getInstance().getInitConfig().isTcpReceiverEnabled()) {
                DomainNameManager.getInstance().updateTcpHost(2, domain);
                DomainNameManager.getInstance().updateTcpHost(3, domain);
            }
        }
    }


}
