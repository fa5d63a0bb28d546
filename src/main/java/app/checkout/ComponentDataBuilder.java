/*
 * Collects checkout state in public fields that callers set: query and submit results, session
 * data, visible height and flags. buildRenderComponentData combines that state with device and
 * screen data into the JSON string that renderComponent sends. It reads every field at call time,
 * so updateVisibleHeight and the setters must run before it. buildEnvInfo supplies the envInfo
 * object.
 */
package app.checkout;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import app.config.FeatureSwitches;
import logging.AppLogger;
import app.logging.LogContext;
import app.options.RequestContext;
import app.payment.WalletRequest;
import app.support.ScreenUtils;
import app.wallet.WalletSupportChecker;

import com.alipay.plus.webview.kit.log.AlipayLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentDataBuilder {
    public boolean pendingRedirect = false;
    public boolean checkoutFinished = false;
    public String queryResult = null;
    public String submitResultJson = null;
    public String paymentSessionData = "";
    public WalletRequest sessionResult = null;
    public float visibleHeight = 0;
    public boolean allowSubmitPayCallAhead = false;

    public String buildRenderComponentData(Activity activity, WalletRequest request, RequestContext config) {
        try {
            JSONObject messageData = new JSONObject();
            // A null or empty query result is sent as an empty object, so the key is always
            // present. A non-empty string that is not valid JSON throws, and the whole method
            // returns null.
            if (TextUtils.isEmpty(queryResult)) {
                messageData.put("queryResult", new JSONObject());
            } else {
                messageData.put("queryResult", new JSONObject(queryResult));
            }

            // There are three outcomes. A supported wallet always gets submitResult, an empty
            // object if there is none yet. Otherwise, with allowSubmitPayCallAhead set, the flag
            // is sent and submitResult is added only when present. Otherwise neither key is
            // written.
            if (WalletSupportChecker.isSupported(request)) {
                if (TextUtils.isEmpty(submitResultJson)) {
                    messageData.put("submitResult", new JSONObject());
                } else {
                    messageData.put("submitResult", new JSONObject(submitResultJson));
                }
            } else if (allowSubmitPayCallAhead) {
                messageData.put("allowSubmitPayCallAhead", true);
                if (!TextUtils.isEmpty(submitResultJson)) {
                    messageData.put("submitResult", new JSONObject(submitResultJson));
                }
            }

            JSONObject merchantAppointParam = FeatureSwitches.getMerchantAppointParam(config);
            if (merchantAppointParam != null) {
                messageData.put("merchantAppointParam", merchantAppointParam);
            }

            messageData.put("paymentSessionData", paymentSessionData);
            messageData.put("heightOfVisible", visibleHeight);
            messageData.put("fullScreen", ScreenUtils.isFullScreen(activity));

            // This key is added only for landscape requests, and it carries the full-screen state.
            if (request.isLandscape()) {
                messageData.put("isLandscapeOrientation", ScreenUtils.isFullScreen(activity));
            }

            messageData.put("envInfo", buildEnvInfo(activity));

            if (sessionResult != null) {
                messageData.put("sessionResult", sessionResult.toJson());
            }

            // Boolean.parseBoolean gives true only for "true" in any letter case; null or any
            // other text gives false.
            String redirectFlag = config.getOption("notRedirectAfterComplete");
            boolean isNotRedirect = false;
            try {
                isNotRedirect = Boolean.parseBoolean(redirectFlag);
            } catch (Exception e) {
                AppLogger.error("AMSMessageWrapper", "optionParam: redirectParam error");
            }
            messageData.put("notRedirectAfterComplete", isNotRedirect);

            // Full screen plus landscape picks the half-landscape popup scheme, and full screen
            // otherwise picks the full popup scheme. Any layout that is not full screen uses the
            // plain popup scheme.
            String sdkScheme;
            if (ScreenUtils.isFullScreen(activity)) {
                sdkScheme = request.isLandscape() ?
                    "alipaycontainerhalflandpopup://antom.webview.com/path" :
                    "alipaycontainerfullpopup://antom.webview.com/path";
            } else {
                sdkScheme = "alipaycontainerpopup://antom.webview.com/path";
            }
            messageData.put("sdkScheme", sdkScheme);
            messageData.put("appPackage", activity.getPackageName());

            // Copies the log context's metadata map into a JSON object at build time.
            JSONObject logMetaData = new JSONObject(LogContext.getInstance().getMetaData());
            messageData.put("logMetaData", logMetaData);

            return messageData.toString();
        } catch (Exception e) {
            AppLogger.exception("AMSMessageWrapper.getRenderComponentData", e);
            return null;
        }
    }

    /**
     * Device brand and model come from android.os.Build, and screen width and height come from
     * ScreenUtils.
     */
    public final JSONObject buildEnvInfo(Activity activity) throws JSONException {
        JSONObject envInfoData = new JSONObject();
        envInfoData.put("deviceBrand", Build.BRAND);
        envInfoData.put("deviceModel", Build.MODEL);
        envInfoData.put("screenWidth", ScreenUtils.getScreenWidth(activity));
        envInfoData.put("screenHeight", ScreenUtils.getScreenHeight(activity));
        return envInfoData;
    }

    public void setAllowSubmitPayCallAhead(boolean allow) {
        this.allowSubmitPayCallAhead = allow;
    }

    /**
     * Full screen uses the full-screen height, otherwise the visible height;
     * buildRenderComponentData later sends the value as heightOfVisible.
     */
    public void updateVisibleHeight(Activity activity) {
        visibleHeight = ScreenUtils.isFullScreen(activity)
            ? ScreenUtils.getFullScreenHeight(activity) : ScreenUtils.getVisibleHeight(activity);
        AlipayLog.c("AMSMessageWrapper", "heightOfVisible=" + visibleHeight);
    }

    public void refreshScreenDensity(Activity activity) {
        ScreenUtils.getScreenDensity(activity);
        AlipayLog.c("AMSMessageWrapper", "ScreenDensity=" + visibleHeight);
    }
}
