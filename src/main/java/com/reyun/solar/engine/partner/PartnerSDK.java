/*
 * Lists the partner SDKs, each with a readable description.
 */
package com.reyun.solar.engine.partner;

/**
 * Partner SDKs that events may be routed to.
 */
public enum PartnerSDK {
    SOLAR_ENGINE("main SDK"),
    BYTEDANCE_RANGERS_APP_LOG("app log partner"),
    DUMMY("placeholder partner");

    public final String description;

    PartnerSDK(String description) {
        this.description = description;
    }

    public static String getPartnerInfo(PartnerSDK sdk) {
        // For DUMMY this gives "DUMMY: placeholder partner"; null gives "".
        return sdk == null ? "" : sdk.name() + ": " + sdk.description;
    }
}
