package com.reyun.remote.config.info;

/**
 * One remote config value.
 */
public class RemoteConfigInfo {
    /**
     * Source: 1 default, 2 server.
     */
    public int source = 1;
    /**
     * Name.
     */
    public String name;
    /**
     * Type: 1 string, 2 int, 3 boolean, 4 JSON object.
     */
    public int type;
    /**
     * Value.
     */
    public Object value;
    /**
     * Group id.
     */
    public String groupId;
    /**
     * Entity id.
     */
    public String entityId;
    /**
     * Subject name.
     */
    public String subjectName;
    /**
     * Subject value.
     */
    public String subjectValue;
    /**
     * Status.
     */
    public int status;
    /**
     * From: 1 group, 2 experiment.
     */
    public int from;

    public RemoteConfigInfo() {
    }
}
