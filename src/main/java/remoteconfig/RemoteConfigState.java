/*
 * The shared instance comes from a holder class that the JVM initializes once, on the first
 * getInstance call. Setters only replace references, and getters return the stored object itself.
 */
package remoteconfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Process-wide holder for the remote-config switch, the app key and the property objects. All
 * fields are public and are read directly by other classes.
 */
public final class RemoteConfigState {

    /**
     * One worker thread named "SE_RC_INITIALIZE" is created along with the instance, so submitted
     * tasks run one at a time in submission order.
     */
    public final ExecutorService initExecutor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "SE_RC_INITIALIZE"));

    /**
     * False by default, and while it is false RemoteConfigManager rejects every read and fetch.
     */
    public boolean enabled = false;

    public String appKey;

    public JSONObject eventCustomId;

    public JSONObject customId;
    public JSONObject userCustomId;
    public JSONObject eventProperties;
    public JSONObject userProperties;

    public RemoteConfigState() {
    }

    public static RemoteConfigState getInstance() {
        return RemoteConfigState.InstanceHolder.getInstance();
    }

    public abstract static class InstanceHolder {
        public static final RemoteConfigState INSTANCE = new RemoteConfigState();

        public static RemoteConfigState getInstance() {
            return INSTANCE;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public JSONObject getEventCustomId() {
        return eventCustomId;
    }

    public JSONObject getCustomId() {
        return customId;
    }

    public JSONObject getUserCustomId() {
        return userCustomId;
    }

    public JSONObject getEventProperties() {
        return eventProperties;
    }

    public JSONObject getUserProperties() {
        return userProperties;
    }

    /**
     * Stores the given reference as is, replacing any earlier object; null is accepted.
     */
    public void setEventProperties(JSONObject eventProperties) {
        this.eventProperties = eventProperties;
    }

    public void setUserProperties(JSONObject userProperties) {
        this.userProperties = userProperties;
    }


}
