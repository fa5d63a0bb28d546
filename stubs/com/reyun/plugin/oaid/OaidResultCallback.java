package com.reyun.plugin.oaid;

/**
 * Stand-in for the OAID plug-in's result listener (see GetOaidManager).
 */
public interface OaidResultCallback {
    void doGetSuccess(OaidResult result);

    void doGetFailed(String message);
}
