/*
 * Turns a strategy JSON string into a map from PartnerSDK to Strategy, using each enum constant's
 * name as the key on one side and as the value on the other.
 */
package partner;

import com.reyun.solar.engine.partner.PartnerSDK;
import com.reyun.solar.engine.partner.Strategy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StrategyParser {
    public static Map<PartnerSDK, Strategy> parseStrategies(String strategyConfig) {
        Map<PartnerSDK, Strategy> strategies = new HashMap<>();
        try {
            JSONObject jsonStrategies = new JSONObject(strategyConfig);
            for (PartnerSDK partnerSDK : PartnerSDK.values()) {
                if (jsonStrategies.has(partnerSDK.name())) {
                    // Keys that match no PartnerSDK are ignored. A value that names no Strategy
                    // makes valueOf throw IllegalArgumentException, which escapes this method.
                    strategies.put(partnerSDK, Strategy.valueOf(jsonStrategies.getString(partnerSDK.name())));
                }
            }
        } catch (JSONException e) {
            // Malformed strategy JSON keeps the strategies parsed so far
        }
        return strategies;
    }
}
