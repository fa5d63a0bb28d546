/*
 * Keeps one static SdkConfig that getConfig returns to every caller.
 */
package holder;

import sdk.SdkConfig;

public final class ConfigHolder {
    public static final ConfigHolder INSTANCE = new ConfigHolder();
    public static SdkConfig config;

    public final SdkConfig getConfig() {
        return config;
    }
}
