/*
 * Public entry point for remote config, backed by a lazily created singleton. Every read and fetch
 * first checks RemoteConfigState.enabled; when it is false, the method logs an error and returns
 * nothing or null. Fetches hand a new RemoteConfigClient the key and the callback, while the two
 * synchronous reads go through RemoteConfigReader, which also reports each read. The setters skip
 * the enabled check, validate their input with PropertyValidator, and store it in
 * RemoteConfigState or RemoteConfigParser. All public methods synchronize on the one instance, so
 * calls from different threads enter them one at a time.
 */
package remoteconfig;

import remote.config.RemoteConfigClient;

import app.remoteconfig.PropertyValidator;
import app.util.SdkLogger;

import remoteconfig2.RemoteConfigParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigManager {

    public RemoteConfigManager(){

    }

    public static RemoteConfigManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * INSTANCE is built during InstanceHolder's class initialization, which the JVM runs once, on
     * first use.
     */
    public abstract static class InstanceHolder {
        public static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

        public static RemoteConfigManager getInstance() {
            return INSTANCE;
        }
    }

    public synchronized void fetchAllRemoteConfig(FetchAllCallback callBack) {
        if(!RemoteConfigState.getInstance().enabled){
            SdkLogger.error("RemoteConfigManager", "SolarEngineSDK Version:1.3.1.1,not support remote config!");
            return;
        }
        SdkLogger.debug("RemoteConfigManager", "SolarEngineSDK Version:1.3.1.1,asyncFetchRemoteConfig:callBack = " + callBack);
        RemoteConfigClient remoteConfigClient = new RemoteConfigClient();
        // All values are requested under the fixed key "se_param_key_fetch_all" together with an
        // empty JSONObject.
        remoteConfigClient.fetchAsync("se_param_key_fetch_all", new JSONObject(), callBack);
    }

    public synchronized void fetchRemoteConfig(String paramKey, FetchCallback callBack){
        if(!RemoteConfigState.getInstance().enabled){
            SdkLogger.error("RemoteConfigManager", "SolarEngineSDK Version:1.3.1.1,not support remote config!");
            return;
        }
        SdkLogger.debug("RemoteConfigManager", "SolarEngineSDK Version:1.3.1.1,asyncFetchRemoteConfig:paramKey = " + paramKey);
        RemoteConfigClient remoteConfigClient = new RemoteConfigClient();
        remoteConfigClient.fetchAsync(paramKey, callBack);
    }

    public synchronized Object getRemoteConfigValue(String paramKey){
        if(!RemoteConfigState.getInstance().enabled){
            SdkLogger.error("RemoteConfigManager", "SolarEngineSDK Version:1.3.1.1,not support remote config!");
            return null;
        }
        SdkLogger.debug("RemoteConfigManager", "SolarEngineSDK Version:1.3.1.1,fastFetchRemoteConfig:paramKey = " + paramKey);
        // Returns null both when the feature is disabled and when the key has no value, so callers
        // cannot tell the two apart from the result.
        return RemoteConfigReader.getInstance().getValueAndReport(paramKey);
    }

    public synchronized JSONObject getAllRemoteConfig(){
        if(!RemoteConfigState.getInstance().enabled){
            SdkLogger.error("RemoteConfigManager", "SolarEngineSDK Version:1.3.1.1,not support remote config!");
            return null;
        }
        SdkLogger.debug("RemoteConfigManager", "SolarEngineSDK Version:1.3.1.1,fastFetchRemoteConfig！");
        return RemoteConfigReader.getInstance().getAllValuesAndReport();
    }

    public synchronized void setEventProperties(JSONObject eventProperties){
        SdkLogger.debug("RemoteConfigManager", "SolarEngineSDK Version:1.3.1.1,setRemoteConfigEventProperties:eventProperties = " + eventProperties);
        // Input that fails validation is dropped without an error log, and the stored properties
        // stay as they were.
        if(PropertyValidator.isValidProperties(eventProperties)){
            RemoteConfigState.getInstance().setEventProperties(eventProperties);
        }
    }

    public synchronized void setUserProperties(JSONObject userProperties){
        SdkLogger.debug("RemoteConfigManager", "SolarEngineSDK Version:1.3.1.1,setRemoteConfigUserProperties:userProperties = " + userProperties);
        if(PropertyValidator.isValidUserProperties(userProperties)){
            RemoteConfigState.getInstance().setUserProperties(userProperties);
        }
    }

    public synchronized void setDefaultConfig(JSONArray defaultConfig){
        SdkLogger.debug("RemoteConfigManager", "SolarEngineSDK Version:1.3.1.1,setRemoteDefaultConfig:defaultConfig = " + defaultConfig);
        if(PropertyValidator.isValidArray(defaultConfig)){
            // Defaults are stored in RemoteConfigParser rather than RemoteConfigState, and an
            // invalid array is ignored.
            RemoteConfigParser.getInstance().setDefaultConfigs(defaultConfig);
        }
    }
}
