package com.reyun.plugin.oaid;

/**
 * Stand-in for the OAID plug-in's log switch (see GetOaidManager), turned on by the SDK.
 */
public class OAIDLog {
    public static boolean enable;
}
