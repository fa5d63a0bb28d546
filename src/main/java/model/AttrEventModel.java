/*
 * Holds host-reported attribution as eleven nullable strings plus custom properties. With only the
 * default constructor, every field starts null, and each getter returns the field as it stands at
 * that moment.
 */
package model;

import org.json.JSONObject;

/**
 * Attribution details the host reports itself; the fields are set directly.
 */
public class AttrEventModel {
    /**
     * The id and name fields come in pairs for account, campaign, offer and creative, and nothing
     * here keeps a pair consistent.
     */
    public String adNetwork;
    public String subChannel;
    public String adAccountId;
    public String adAccountName;
    public String adCampaignId;
    public String adCampaignName;
    public String adOfferId;
    public String adOfferName;
    public String adCreativeId;
    public String adCreativeName;
    /**
     * Names the attribution platform as a free string; no allowed values are enforced.
     */
    public String attributionPlatform;
    /**
     * Kept by reference, so getCustomProperties returns the very object that was assigned.
     */
    public JSONObject customProperties;

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public String getAdAccountId() {
        return adAccountId;
    }

    public String getAdAccountName() {
        return adAccountName;
    }

    public String getAdCampaignId() {
        return adCampaignId;
    }

    public String getAdCampaignName() {
        return adCampaignName;
    }

    public String getAdOfferId() {
        return adOfferId;
    }

    public String getAdOfferName() {
        return adOfferName;
    }

    public String getAdCreativeId() {
        return adCreativeId;
    }

    public String getAdCreativeName() {
        return adCreativeName;
    }

    public String getAttributionPlatform() {
        return attributionPlatform;
    }
}
