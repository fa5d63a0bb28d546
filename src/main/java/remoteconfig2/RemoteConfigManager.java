/*
 * Hands a list of remote config entries to the RemoteConfigReporter singleton one by one, skipping
 * null entries. The shared instance comes from getInstance, which reads the nested holder's static
 * field.
 */
package remoteconfig2;

import app.util.JsonValidator;

import com.reyun.remote.config.info.RemoteConfigInfo;

import remoteconfig.RemoteConfigReporter;

import java.util.List;

public final class RemoteConfigManager {
    public RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void applyRemoteConfigs(List<RemoteConfigInfo> remoteConfigs) {
        // A null or empty list returns at once, so the reporter is never touched.
        if (JsonValidator.isNull(remoteConfigs) || remoteConfigs.isEmpty()) {
            return;
        }
        for (RemoteConfigInfo remoteConfigInfo : remoteConfigs) {
            if (JsonValidator.isNotNull(remoteConfigInfo)) {
                RemoteConfigReporter.getInstance().putConfig(remoteConfigInfo);
            }
        }
    }

    public abstract static class InstanceHolder {
        public static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

        public static RemoteConfigManager getInstance() {
            return INSTANCE;
        }
    }
}
