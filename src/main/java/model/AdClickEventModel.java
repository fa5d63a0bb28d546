/*
 * Holds one ad click: ad platform, mediation platform, ad id, ad type and the host's custom
 * properties. All fields are final and set once by the constructor.
 */
package model;

import org.json.JSONObject;

public class AdClickEventModel {
    public final String adPlatform;
    public final String mediationPlatform;
    public final String adId;
    /**
     * An int code whose values are not checked here.
     */
    public final int adType;
    /**
     * Stored without copying, so later changes to the passed object show through the getter.
     */
    public final JSONObject customProperties;

    public AdClickEventModel(String adPlatform, String mediationPlatform, String adId, int adType, JSONObject customProperties) {
        this.adPlatform = adPlatform;
        this.mediationPlatform = mediationPlatform;
        this.adId = adId;
        this.adType = adType;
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

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }
}
