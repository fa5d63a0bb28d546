package com.reyun.solar.engine.partner;

/**
 * Partner events, in the order PartnerManager dispatches them.
 */
public enum PartnerEventType {
    AD_SHOW,
    AD_CLICK,
    AD_COMPLETE,
    LEVEL_UPGRADE,
    ECTYPE_START,
    ECTYPE_FINISH,
    COIN_INCOME,
    COIN_SPEND,
    COIN_BALANCE;

    /**
     * By position, null when out of range.
     */
    public static PartnerEventType fromInt(int value) {
        PartnerEventType[] types = values();
        return value >= 0 && value < types.length ? types[value] : null;
    }
}
