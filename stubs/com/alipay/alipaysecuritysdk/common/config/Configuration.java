package com.alipay.alipaysecuritysdk.common.config;

import java.util.Map;

/**
 * Stand-in for the Alipay security SDK's configuration: keeps its arguments.
 */
public class Configuration {
    public final String environment;
    public final Map<String, String> workspace;

    private Configuration(String environment, Map<String, String> workspace) {
        this.environment = environment;
        this.workspace = workspace;
    }

    public static Configuration createConfiguration(String environment, int mode, Map<String, String> workspace, boolean debug, String version) {
        return new Configuration(environment, workspace);
    }
}
