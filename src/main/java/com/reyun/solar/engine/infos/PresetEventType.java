package com.reyun.solar.engine.infos;

/**
 * Preset events whose properties the host may set ahead.
 */
public enum PresetEventType {
    AppInstall,
    AppStart,
    AppEnd
}
