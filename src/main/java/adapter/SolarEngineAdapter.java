/*
 * Implements every PartnerAdapter callback by writing one debug line through log that names the
 * callback. All arguments are ignored.
 */
package adapter;

import com.reyun.solar.engine.AdType;

import org.json.JSONObject;

import app.util.SdkLogger;

/**
 * The SDK's own adapter: its events are already tracked, so each call is only logged.
 */
public class SolarEngineAdapter implements PartnerAdapter {
    /**
     * Writes at debug level with tag "SolarEngineAdapter"; for "onAdShow" the line reads "onAdShow
     * already tracked by SolarEngine".
     */
    public static void log(String event) {
        SdkLogger.debug("SolarEngineAdapter", event + " already tracked by SolarEngine");
    }

    @Override
    public void onAdShow(AdType adType, String positionType, String position, JSONObject customProperties) {
        // Each override passes its own method name as a literal, so renaming a callback means
        // changing its string too.
        log("onAdShow");
    }

    @Override
    public void onAdClick(AdType adType, String positionType, String position, JSONObject customProperties) {
        log("onAdClick");
    }

    @Override
    public void onAdComplete(AdType adType, String positionType, String position, String result, JSONObject customProperties) {
        log("onAdComplete");
    }

    @Override
    public void onLevelUpgrade(int beforeUpgrade, int exp, String method, int afterUpgrade, JSONObject customProperties) {
        log("onLevelUpgrade");
    }

    @Override
    public void onEctypeStart(String ectypeName, JSONObject customProperties) {
        log("onEctypeStart");
    }

    @Override
    public void onEctypeFinish(String ectypeName, String result, int duration, JSONObject customProperties) {
        log("onEctypeFinish");
    }

    @Override
    public void onCoinIncome(String coinType, String method, int coinNum, JSONObject customProperties) {
        log("onCoinIncome");
    }

    @Override
    public void onCoinSpend(String coinType, String method, int coinNum, JSONObject customProperties) {
        log("onCoinSpend");
    }

    @Override
    public void onCoinBalance(int level, String coinType, int coinLeft, JSONObject customProperties) {
        log("onCoinBalance");
    }
}
