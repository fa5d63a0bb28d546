package com.reyun.solar.engine.partner;

/**
 * Where a partner event is reported: to every partner, to SolarEngine only, or to the partner
 * the install was attributed to.
 */
public enum Strategy {
    ALL,
    SOLAR_ENGINE_ONLY,
    ATTRIBUTION_CONDITIONAL
}
