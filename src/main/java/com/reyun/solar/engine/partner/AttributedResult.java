package com.reyun.solar.engine.partner;

/**
 * What the install was attributed to, as far as partner routing cares.
 */
public enum AttributedResult {
    UNDEFINED,
    OTHER,
    UNKNOWN_TIMEOUT,
    BYTEDANCE_RANGERS_APP_LOG,
    NORMAL,
    DUMMY
}
