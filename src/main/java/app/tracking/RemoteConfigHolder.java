package app.tracking;

import android.content.Context;

import solar.engine.api.RemoteConfigEndpoint;

/**
 * The remote config settings of the init config, for the app it was initialised with.
 */
public class RemoteConfigHolder {
    public final Context context;
    public final String appId;
    public final RemoteConfigEndpoint remoteConfig;

    public RemoteConfigHolder(Context context, String appId, RemoteConfigEndpoint remoteConfig) {
        this.context = context;
        this.appId = appId;
        this.remoteConfig = remoteConfig;
    }

    public RemoteConfigEndpoint getRemoteConfig() {
        return remoteConfig;
    }
}
