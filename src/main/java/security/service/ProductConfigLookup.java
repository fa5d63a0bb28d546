/*
 * Picks the first server-supplied product config entry that matches a product id and passes its
 * enable, platform and channel checks. The lookup reads the JSON array under "pl_sec" from
 * ServerConfig and wraps each element in a ProductConfig, which then judges itself. ProductConfig
 * keeps the raw JSON so that toString can return it.
 */
package security.service;

import android.text.TextUtils;

import config.ServerConfig;
import util.PlatformUtils;
import app.support.StringMatcher;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ProductConfigLookup {

    /**
     * Looks up the config for the given product.
     *
     * @param mProductId
     *        product id
     * @param infoCode
     *        infoCode
     * @return config for given product, or null if not found
     */
    public static ProductConfig findProductConfig(String mProductId, String infoCode) {
        // A missing array returns null straight away, and an empty array runs no iterations and
        // also returns null.
        JSONArray jsonConfigs = ServerConfig.getInstance().getJsonArray("pl_sec");
        if (jsonConfigs != null) {
            for (int i = 0; i < jsonConfigs.length(); i++) {
                JSONObject jsonConfig = jsonConfigs.optJSONObject(i);
                ProductConfig config = new ProductConfig(jsonConfig);
                // Array order breaks ties: the first entry whose product id is equal and which is
                // available wins, and later entries are never checked.
                if (config.getProduct().equals(mProductId) && config.isAvailableFor(infoCode)) {
                    return config;
                }
            }
        }
        return null;
    }

    public static final class ProductConfig {

        public String product;

        public boolean enabled;

        public String channel;

        public String platform;

        public JSONObject json;

        public ProductConfig(JSONObject json) {
            this.json = json;
            // initial all fields
            product = json.optString("product", "");
            // A missing "enable" key counts as enabled, so an entry is turned off only when the
            // key says so.
            enabled = json.optBoolean("enable", true);
            channel = json.optString("channel", "");
            platform = json.optString("platform", "");
        }

        public String getProduct() {
            return product;
        }

        /**
         * Whether this config is available for the given client info.
         */
        public boolean isAvailableFor(String mInfoName) {
            return isPlatformSupported() && matchesChannel(mInfoName) && enabled;
        }

        public boolean isPlatformSupported() {
            return PlatformUtils.matchesPlatform(platform);
        }

        public boolean matchesChannel(String mInfoName) {
            // An empty or absent channel matches any info name.
            if (TextUtils.isEmpty(channel)) {
                return true;
            }
            return StringMatcher.matches(mInfoName, channel);
        }

        @Override
        public String toString() {
            return json.toString();
        }

    }

}
