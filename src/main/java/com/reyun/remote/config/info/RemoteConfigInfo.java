package com.reyun.remote.config.info;

/**
 * One remote config value.
 */
public class RemoteConfigInfo {
    /**
     * Source: 1 default, 2 server.
     */
    public int b = 1;
    /**
     * Name.
     */
    public String c;
    /**
     * Type: 1 string, 2 int, 3 boolean, 4 JSON object.
     */
    public int d;
    /**
     * Value.
     */
    public Object e;
    /**
     * Group id.
     */
    public String f;
    /**
     * Entity id.
     */
    public String g;
    /**
     * Subject name.
     */
    public String h;
    /**
     * Subject value.
     */
    public String i;
    /**
     * Status.
     */
    public int j;
    /**
     * From: 1 group, 2 experiment.
     */
    public int k;

    public RemoteConfigInfo() {
    }
}
