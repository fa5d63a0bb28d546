package remoteconfig;

import app.tracking.SdkCore;

/**
 * Switches remote config on at init, for the SDK's app key.
 */
public class RemoteConfigHelper {
    public RemoteConfigHelper() {
    }

    /**
     * The remote config classes are part of this build.
     */
    public boolean isSupported() {
        return true;
    }

    public void init() {
        RemoteConfigState.getInstance().enabled = true;
        RemoteConfigState.getInstance().appKey = SdkCore.getInstance().getAppId();
        SdkCore.getInstance().getDependencyManager().markReady("remote_config_init");
    }
}
