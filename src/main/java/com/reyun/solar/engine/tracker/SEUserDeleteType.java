package com.reyun.solar.engine.tracker;

/**
 * Which id a user-delete event names.
 */
public enum SEUserDeleteType {
    DELETE_BY_ACCOUNTID,
    DELETE_BY_VISITORID
}
