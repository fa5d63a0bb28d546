package com.reyun.plugin.oaid;

/**
 * Stand-in for the OAID plug-in's result (see GetOaidManager).
 */
public class OaidResult {
    private final String oaid;

    public OaidResult(String oaid) {
        this.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }
}
