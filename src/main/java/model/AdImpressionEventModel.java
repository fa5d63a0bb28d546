/*
 * Holds one ad impression: where the ad came from (ad platform, mediation platform, ad app id, ad
 * id, type), its eCPM with a currency type, whether it was rendered, and the host's custom
 * properties. Every field is final and set only by the constructor.
 */
package model;

import org.json.JSONObject;

public class AdImpressionEventModel {
    public final String adPlatform;
    public final String mediationPlatform;
    public final String adAppId;
    public final String adId;
    public final int adType;
    /**
     * A double with no range check here, read together with currencyType.
     */
    public final double adEcpm;
    public final String currencyType;
    public final boolean rendered;
    public final JSONObject customProperties;

    /**
     * Arguments are stored in order with no validation, so null strings and a null
     * custom-properties object pass through unchanged.
     */
    public AdImpressionEventModel(String adPlatform, String mediationPlatform, String adAppId, String adId, int adType,
                                  double adEcpm, String currencyType, boolean rendered, JSONObject customProperties) {
        this.adPlatform = adPlatform;
        this.mediationPlatform = mediationPlatform;
        this.adAppId = adAppId;
        this.adId = adId;
        this.adType = adType;
        this.adEcpm = adEcpm;
        this.currencyType = currencyType;
        this.rendered = rendered;
        this.customProperties = customProperties;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public String getAdPlatform() {
        return adPlatform;
    }

    public String getMediationPlatform() {
        return mediationPlatform;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public double getAdEcpm() {
        return adEcpm;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public boolean isRendered() {
        return rendered;
    }
}
