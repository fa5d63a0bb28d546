package com.reyun.solar.engine;

/**
 * Ad format of an ad event's "_ad_type" value.
 */
public enum AdType {
    OTHER(0);

    public final int value;

    AdType(int value) {
        this.value = value;
    }

    /**
     * OTHER for values no constant has.
     */
    public static AdType fromValue(int value) {
        for (AdType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OTHER;
    }
}
