/*
 * Keeps one SecurityService per product id. Each instance starts the security SDK once and gathers
 * three device values in the background: a gaid, a security code and an apdid token.
 * initSecurityService moves status from UNDO to DOING and launches four steps; background
 * callbacks then fill the value fields and set their done flags, while only initSecuritySdk sets
 * status to DONE or back to UNDO. The poll methods reply at once when init is not done or the
 * values are ready. Otherwise they recheck on a Timer until the values appear or the try budget
 * runs out, so each poll call gets one reply.
 */
package security.service;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.alipaysecuritysdk.common.config.Configuration;
import com.alipay.alipaysecuritysdk.common.model.InitResultListener;
import com.alipay.alipaysecuritysdk.common.model.TokenResult;
import com.alipay.alipaysecuritysdk.face.APDID;
import com.alipay.alipaysecuritysdk.face.APSecuritySdk;
import com.alipay.plus.webview.kit.log.AlipayLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import logging.AppLogger;
import com.alipay.ams.component.tracking.EventTracker;
import app.config.FeatureSwitches;
import app.support.ErrorTracker;

import org.json.JSONException;
import org.json.JSONObject;

import model.SecurityConfig;
import app.options.RequestContext;

public class SecurityService {

    /**
     * Keyed by product id and shared across threads; getInstance guards the creation of entries.
     */
    public static ConcurrentHashMap instances = new ConcurrentHashMap<>();

    private static final String INIT_UNDO = "UNDO";

    private static final String INIT_DOING = "DOING";

    private static final String INIT_DONE = "DONE";

    public SecurityConfig config;

    /**
     * Default: {@value #INIT_UNDO}.
     */
    public String status = INIT_UNDO;

    /**
     * Starts empty and stays empty until the token callback succeeds, and pollApdidToken treats
     * empty as not yet available.
     */
    public String apdidToken = "";

    public String gaid;

    public String securityCode;

    /**
     * This flag and gaidDone are set when their fetch finishes, on success or failure alike, so
     * true does not mean the matching value is non-empty.
     */
    public boolean securityCodeDone = false;

    public boolean gaidDone = false;

    /**
     * Set at the end of the init token callback on both success and failure.
     */
    public boolean tokenDone = false;

    public String productId;

    public SecurityService(final String productId) {
        this.productId = productId;
    }

    /**
     * The first check skips locking once an instance exists. The second check, under the class
     * lock, keeps two racing threads from each putting a new instance for the same id.
     */
    public static SecurityService getInstance(String productId) {
        if (instances.get(productId) == null) {
            synchronized (SecurityService.class) {
                if (instances.get(productId) == null) {
                    instances.put(productId, new SecurityService(productId));
                }
            }
        }
        return (SecurityService) instances.get(productId);
    }

    /**
     * Returns false when the security SDK classes cannot be loaded, and reports
     * SDK_INTEGRATION_ERROR through ErrorTracker when a request context is given.
     */
    public static boolean checkSecuritySdkIntegration(RequestContext rc) {
        try {
            if (false) {
                throw new ClassNotFoundException();
            }
            // reading a static field loads the security SDK class
            int sdkField = APSecuritySdk.a;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            AppLogger.exception("DeviceMsgInit.checkSecuritySDKIntegration", e);
            if (rc != null) {
                ErrorTracker.report(rc, "SDK_INTEGRATION_ERROR", "miss security sdk dependent packages", null);
            }
            return false;
        }
        return true;
    }

    public String buildEnvJson() {
        try {
            // Missing values are written back as empty strings so the JSON carries both keys.
            if (TextUtils.isEmpty(securityCode)) {
                securityCode = ""; // NOSONAR
            }
            if (TextUtils.isEmpty(gaid)) {
                gaid = ""; // NOSONAR
            }
            JSONObject object = new JSONObject();
            object.put("securityCode", securityCode);
            object.put("gaid", gaid);
            return object.toString();
        } catch (JSONException e) {
            AppLogger.exception("DeviceMsgInit.getEnvData", e);
        }
        // Reached only when building the JSON throws, in which case the caller gets an empty JSON
        // object.
        return new JSONObject().toString();
    }

    public final boolean isInitDone() {
        return TextUtils.equals(INIT_DONE, status);
    }

    public final void sendEnvData(PollCallback callback) {
        callback.onEnvData(buildEnvJson());
    }

    public final void sendApdidToken(PollCallback callback) {
        callback.onApdidToken(SecurityUtil.buildApdidTokenJson(apdidToken));
    }

    /**
     * Async fetch env data, and callback by timer.
     *
     * @param timeout
     *        timeout time in milliseconds
     * @param interval
     *        delay interval between two consecutive tries
     * @param callback
     *        the callback, will be called no matter succ or fail or timeout
     */
    public void pollEnvData(final int timeout, final int interval, final PollCallback callback) {
        AppLogger.debug("SecurityService", String.format("#%s#getTokenByPolling: time=%s , interval=%s", productId, timeout, interval));
        // Replies at once when init has not reached DONE, including an init that failed or never
        // started, or when both fetches have finished, even if a finished fetch left its value
        // empty.
        if (!isInitDone() || (gaidDone && securityCodeDone)) {
            sendEnvData(callback);
        } else {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                // try times ahead of time
                private int times = (int) Math.ceil((double) timeout / interval);

                @Override
                public void run() {
                    // Readiness here is judged by non-empty values, not by the done flags, so a
                    // failed fetch keeps the timer running until the tries run out.
                    if (!TextUtils.isEmpty(securityCode) && !TextUtils.isEmpty(gaid)) {
                        sendEnvData(callback);
                        timer.cancel();
                    } else {
                        // Because the count is decremented before the test, a budget of 1 or less
                        // replies on the first failed run.
                        if (--times <= 0) {
                            sendEnvData(callback);
                            timer.cancel();
                        }
                        AlipayLog.c("SecurityService", "getEnvInfo times: " + times);
                    }
                }
            }, 0, interval);
        }
    }

    /**
     * Get current available apdidToken immediately without any waiting.
     *
     * @return
     *        current token
     */
    public String getApdidToken() {
        return apdidToken;
    }

    /**
     * Async fetch apdid token, and callback by timer.
     *
     * @param timeout
     *        timeout time in milliseconds
     * @param interval
     *        delay interval between two consecutive tries
     * @param callback
     *        the callback, will be called no matter succ or fail or timeout
     */
    public void pollApdidToken(final int timeout, final int interval, final PollCallback callback) {
        // Replies at once when init is not DONE or the token callback has already run, and the
        // apdid token may be empty in either case.
        if (!isInitDone() || tokenDone) {
            sendApdidToken(callback);
        } else {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                // try times ahead of time
                private int times = (int) Math.ceil((double) timeout / interval);

                @Override
                public void run() {
                    // Only the token value is checked, so a tokenDone set by a failed callback
                    // after the timer started still waits out the budget.
                    if (!TextUtils.isEmpty(apdidToken)) {
                        AppLogger.debug("SecurityService", "" + times);
                        sendApdidToken(callback);
                        timer.cancel();
                    } else {
                        if (--times <= 0) {
                            sendApdidToken(callback);
                            timer.cancel();
                        }
                        AppLogger.debug("SecurityService", "" + times);
                    }
                }
            }, 0, interval);
        }
    }

    public String getGaid() {
        return gaid;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    /**
     * The guards run in order and each returns silently: a null config, the feature switch, a
     * missing SDK, and then any status other than UNDO, so a second call while DOING or DONE does
     * nothing.
     */
    public void initSecurityService(boolean isPreInit, Context context, SecurityConfig cfg, RequestContext rc) {
        AppLogger.debug("SecurityService", "start init#" + productId + "#status:" + status + "" + isPreInit);
        if (cfg == null) {
            return;
        }
        if (FeatureSwitches.isSecurityFeatureDisabled(rc)) {
            AppLogger.debug("SecurityService", "SecurityService disableSecurityFeature");
            return;
        }
        if (!checkSecuritySdkIntegration(rc)) {
            AppLogger.error("", productId + "");
            return;
        }
        if (!TextUtils.equals(INIT_UNDO, status)) {
            AlipayLog.c("SecurityService", "SecurityService has start init");
            return;
        }
        // Status moves to DOING before the async steps start, which blocks re-entry.
        // initSecuritySdk later sets it to DONE, or back to UNDO on failure so that a later call
        // can retry.
        status = INIT_DOING;
        config = cfg;
        /* start fetch async */
        fetchGaid(context);
        initSecuritySdk(isPreInit, context, cfg);
        fetchSecurityCode();
        initApdidToken(cfg);
    }

    public final void initApdidToken(SecurityConfig config) {
        if (config == null) {
            EventTracker.event("sdk_error_securitySdkInitTokenFailed").addParam("scene", productId).addParam("param", "config is null ").report();
        }
        Map<String, String> initMap = new HashMap<>();
        initMap.put("", "");
        initMap.put("userId", "");
        AlipayLog.a("SecurityService", "#" + productId + "#security initSecuritySDKToken() appName: " + config.getAppName());
        // start is captured so that both callback branches can report the elapsed cost in
        // milliseconds.
        final long start = System.currentTimeMillis();
        try {
            APDID.initToken(config.getAppName(), initMap, new InitResultListener() {

                @Override
                public void onResult(Boolean isSuc, TokenResult result, String msg) {
                    // On success the token field is replaced, and the new token may itself be
                    // empty, which the log records through hasValue.
                    if (isSuc && result != null) {
                        apdidToken = result.apdidToken;
                        AppLogger.debug("SecurityService", "init apdidToken success#" + productId + "#hasValue" + !TextUtils.isEmpty(result.apdidToken) + "#msg: " + msg);
                        long cost = System.currentTimeMillis() - start;
                        EventTracker.event("sdk_event_securitySdkGetTokenSuccess")
                                .addParam("cost", cost)
                                .addParam("apdidToken", apdidToken)
                                .report();
                    } else {
                        AppLogger.debug("SecurityService", "init apdidToken failed#" + productId + "#msg: " + msg);
                        long cost = System.currentTimeMillis() - start;
                        EventTracker.event("sdk_error_securitySdkGetTokenFailed")
                                .addParam("errorMessage", "" + msg)
                                .addParam("cost", cost)
                                .report();
                    }
                    // The flag is set on both branches, so tokenDone means only that the callback
                    // ran.
                    tokenDone = true;
                }

            });
        } catch (Exception e) {
            // Only exceptions thrown while initToken is being called land here, and tokenDone
            // stays false.
            EventTracker.event("sdk_error_securitySdkInitTokenFailed")
                    .addParam("param", "Exception")
                    .addParam("scene", productId)
                    .report();
            AppLogger.exception("", e);
            return;
        }
    }

    /**
     * gaid and gaidDone are written from the thread that SecurityUtil starts, so pollers can see
     * them change at any time.
     */
    public final void fetchGaid(final Context context) {
        final long startTime = System.currentTimeMillis();
        SecurityUtil.fetchAdidCode(context, new SecurityUtil.ResultCallback() {

            @Override
            public void onSuccess(String code) {
                gaid = code;
                gaidDone = true;
                long cost = System.currentTimeMillis() - startTime;
                EventTracker.event("sdk_event_getGaidSuccess")
                        .addParam("cost", cost)
                        .report();
                AppLogger.debug("SecurityService", "init GAID success#" + productId + "#hasValue:" + !TextUtils.isEmpty(gaid));
            }

            @Override
            public void onFailure(String errorMsg) {
                // Failure marks the fetch done but leaves gaid as it was, so the shortcut in
                // pollEnvData can pass with an empty gaid.
                gaidDone = true;
                long cost = System.currentTimeMillis() - startTime;
                EventTracker.event("sdk_error_getGaidFailed").addParam("cost", cost).addParam("errorMessage", errorMsg).report();
                AppLogger.error("", errorMsg);
            }

        });
    }

    /**
     * Works like fetchGaid but reports no timing events here, since SecurityUtil reports its own
     * cost.
     */
    public final void fetchSecurityCode() {
        SecurityUtil.fetchSecurityCode(new SecurityUtil.ResultCallback() {

            @Override
            public void onSuccess(String value) {
                securityCode = value;
                securityCodeDone = true;
                AppLogger.debug("SecurityService", "init securityCode success#" + productId + "#hasValue:" + !TextUtils.isEmpty(securityCode));
            }

            @Override
            public void onFailure(String errorMsg) {
                securityCodeDone = true;
                AppLogger.error("", errorMsg);
            }

        });
    }

    public final boolean initSecuritySdk(boolean isPreInit, Context context, SecurityConfig securityConfig) {
        // The isPreInit flag picks the start event name here and also the success event name
        // further down.
        EventTracker.event(isPreInit ? "sdk_event_securitySdkPreInit" : "sdk_event_securitySdkInit").report();
        if (securityConfig == null) {
            status = INIT_UNDO;
            EventTracker.event("sdk_error_securitySdkInitFailed").setLevel(AlipayLog.c_2.ERROR).addParam("param", "securityConfig is null ").report();
            return false;
        }
        AlipayLog.c("SecurityService", "security initSecurity param : " + securityConfig.toString());
        Map<String, String> workspaceMap = new HashMap<>();
        // The workspace and app ids go into the SDK configuration in a map keyed "workspaceid" and
        // "appid".
        workspaceMap.put("workspaceid", securityConfig.getWorkspaceId());
        workspaceMap.put("appid", securityConfig.getAppId());

        try {
            APSecuritySdk.getInstance()
                    .configuration(Configuration.createConfiguration(securityConfig.getEnvironment(), 0, workspaceMap, false, "1"))
                    .init(context, securityConfig.getAppName(), securityConfig.getSecretKey());
            // DONE is set only after init returns without throwing, and any exception resets
            // status to UNDO so that initSecurityService can start over.
            status = INIT_DONE;
            EventTracker.event(isPreInit ? "sdk_event_securitySdkPreInitSuccess" : "sdk_event_securitySdkInitSuccess").report();
            AppLogger.debug("SecurityService", "init securitySDK success#" + productId);
        } catch (Exception e) {
            status = INIT_UNDO;
            String param = securityConfig.toString();
            EventTracker.event("sdk_error_securitySdkInitFailed").addParam("param", param).report();
            AppLogger.exception("", e);
            return false;
        }
        return true;
    }

}
