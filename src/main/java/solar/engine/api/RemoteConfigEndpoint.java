package solar.engine.api;

/**
 * Remote config settings of an InitConfig: whether remote config is on (off by default).
 */
public class RemoteConfigEndpoint {
    public final boolean enabled;

    public RemoteConfigEndpoint(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
