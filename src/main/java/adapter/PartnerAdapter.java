/*
 * Declares the callbacks one partner SDK receives for ad, level, ectype and coin events; each
 * takes the event's own fields plus a customProperties JSONObject.
 */
package adapter;

import com.reyun.solar.engine.AdType;

import org.json.JSONObject;

/**
 * Receives partner events for one partner SDK.
 */
public interface PartnerAdapter {
    void onAdShow(AdType adType, String positionType, String position, JSONObject customProperties);

    void onAdClick(AdType adType, String positionType, String position, JSONObject customProperties);

    /**
     * The same as onAdShow and onAdClick with one extra result string.
     */
    void onAdComplete(AdType adType, String positionType, String position, String result, JSONObject customProperties);

    void onLevelUpgrade(int beforeUpgrade, int exp, String method, int afterUpgrade, JSONObject customProperties);

    void onEctypeStart(String ectypeName, JSONObject customProperties);

    void onEctypeFinish(String ectypeName, String result, int duration, JSONObject customProperties);

    void onCoinIncome(String coinType, String method, int coinNum, JSONObject customProperties);

    void onCoinSpend(String coinType, String method, int coinNum, JSONObject customProperties);

    /**
     * A balance reports level and coinLeft, while income and spend take a method and coinNum.
     */
    void onCoinBalance(int level, String coinType, int coinLeft, JSONObject customProperties);
}
