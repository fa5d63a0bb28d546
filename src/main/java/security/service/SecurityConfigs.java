/*
 * Resolves the security init parameters for a product id, preferring a JSON copy stashed in
 * private shared preferences over built-in defaults. The static block builds three default
 * SecurityConfig objects once and shares them between product ids and names across two maps.
 * saveInitParam writes the stash that getInitParamByProductId later reads. mapToProductName folds
 * product ids onto the same three names.
 */
package security.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLogger;
import model.SecurityConfig;

public abstract class SecurityConfigs {

    private static final String SECURITY_CONFIG_SHARED_PREFS_KEY = "AMS_SEC_CONFIG";

    public static final Map productConfigs = new HashMap<>();

    public static final Map configsByName = new HashMap<>();

    static {
        SecurityConfig easypayConfig = new SecurityConfig("EasyPay", "", "");
        SecurityConfig cardConfig = new SecurityConfig("Acquirer", "", "");
        SecurityConfig oneaccountConfig = new SecurityConfig("OneAccount", "", "");

        // EASY_PAY and AUTO_DEBIT map to the same instance, as do CASHIER_PAYMENT and VAULTING, so
        // each pair shares one default object.
        productConfigs.put("EASY_PAY", easypayConfig);
        productConfigs.put("CASHIER_PAYMENT", cardConfig);
        productConfigs.put("VAULTING", cardConfig);
        productConfigs.put("FLASH_BUY", oneaccountConfig);

        productConfigs.put("AUTO_DEBIT", easypayConfig);

        // configsByName is keyed by product name, and "CARD" and "Acquirer" point at the same card
        // config.
        configsByName.put("EasyPay", easypayConfig);
        configsByName.put("CARD", cardConfig);
        configsByName.put("Acquirer", cardConfig);
        configsByName.put("OneAccount", oneaccountConfig);
    }

    public static SecurityConfig getInitParamByProductId(Context context, final String mProductId) {
        //Try to get stashed config args from shared preference, this have highest priority
        String result = context.getSharedPreferences(SECURITY_CONFIG_SHARED_PREFS_KEY, android.content.Context.MODE_PRIVATE).getString(mProductId, "");
        // A stash that fails to parse is logged and then ignored, so the call falls through to the
        // defaults instead of failing.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                return new SecurityConfig(json);
            } catch (JSONException e) {
                AppLogger.exception("SecurityServiceConfig$getInitParamByProductId.toJSONObject", e);
            }
        }
        //then load default config args
        SecurityConfig config = (SecurityConfig) productConfigs.get(mProductId);
        if (config != null) {
            return config;
        }
        return null;
    }

    public static String mapToProductName(String mProductId, String workspaceId) {
        if (TextUtils.equals(mProductId, "EASY_PAY")) {
            return "EasyPay";
        } else if (TextUtils.equals(mProductId, "FLASH_BUY")) {
            return "OneAccount";
        } else if (TextUtils.equals(mProductId, "AUTO_DEBIT")) {
            return "EasyPay";
        }
        // Any other id, including null or CASHIER_PAYMENT, maps to "Acquirer", and workspaceId is
        // never consulted.
        return "Acquirer";
    }

    /**
     * Stash the init param json in shared preference.
     *
     * @param context
     *        the context
     * @param productName
     *        the key to store the params under
     * @param param
     *        the init params, not saved if null or without json
     */
    public static void saveInitParam(Context context, final String productName, SecurityConfig param) {
        // The stash key is whatever productName the caller passes, while the reader looks it up by
        // product id, so both sides must use the same string for the stash to be found.
        if (param != null && param.getJsonObject() != null) {
            SharedPreferences sp = context.getSharedPreferences(SECURITY_CONFIG_SHARED_PREFS_KEY, android.content.Context.MODE_PRIVATE);
            String json = param.getJsonObject().toString();
            sp.edit().putString(productName, json).apply();
        }
    }

}
