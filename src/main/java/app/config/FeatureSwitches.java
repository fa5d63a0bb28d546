package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.options.RequestContext;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Switches a checkout request's options turn on or off.
 */
public abstract class FeatureSwitches {
    /** Subtracted from the component timeout before it is sent to the page. */
    public static long timeoutMargin = 1000;

    public static boolean isSecurityFeatureDisabled(RequestContext context) {
        return context != null && "true".equals(context.getOption("disableSecurityFeature"));
    }

    /** A random id made once and kept in SharedPreferences "AMS_CHECKOUT". */
    public static synchronized String getStorageId(Context context, RequestContext config) {
        SharedPreferences prefs = context.getSharedPreferences("AMS_CHECKOUT", Context.MODE_PRIVATE);
        String storageId = prefs.getString("storageId", null);
        if (TextUtils.isEmpty(storageId)) {
            storageId = UUID.randomUUID().toString();
            prefs.edit().putString("storageId", storageId).apply();
        }
        return storageId;
    }

    public static String getEnvironment(RequestContext config) {
        return "true".equals(config.getOption("sandbox")) ? "sandbox" : "prod";
    }

    public static String getLogEnvironment(RequestContext config) {
        return getEnvironment(config);
    }

    public static String getLogIdentity(RequestContext config) {
        return config.getProduct();
    }

    public static boolean isDebugMode(RequestContext config) {
        return "true".equals(config.getOption("debugMode"));
    }

    /** The option as a JSON object; null when absent or not JSON. */
    public static JSONObject getMerchantAppointParam(RequestContext config) {
        String value = config.getOption("merchantAppointParam");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    /** Option componentTimeout in ms, else 10000. */
    public static long getComponentTimeout(RequestContext config) {
        try {
            return Long.parseLong(config.getOption("componentTimeout"));
        } catch (Exception e) {
            return 10000;
        }
    }

    public static long getComponentStartTime(RequestContext config) {
        return config.getStartTime();
    }

    /** Option componentUrl, or null. */
    public static String getComponentUrl(RequestContext config) {
        return config.getOption("componentUrl");
    }
}
