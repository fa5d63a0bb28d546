/*
 * Keeps a filtered array of default config entries and turns it into RemoteConfigInfo objects on
 * request. setDefaultConfigs keeps only objects whose "value" matches their numeric "type" (1
 * string, 2 int, 3 boolean, 4 JSON object) and replaces configArray with the result. getConfigList
 * builds a fresh list from that array on every call, and getConfigByName searches that list.
 * Shared use goes through the instance held by the nested holder.
 */
package remoteconfig2;

import app.util.JsonValidator;
import app.util.SdkLogger;

import com.reyun.remote.config.info.RemoteConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigParser {
    /**
     * Holds the entries stored by setDefaultConfigs; getConfigList treats a null array as empty.
     */
    public JSONArray configArray;

    public RemoteConfigParser() {
    }

    public static boolean isBooleanValue(JSONObject config) {
        try {
            // A missing "value" key makes get throw, so the entry is logged and counts as not
            // matching.
            return config.get("value") instanceof Boolean;
        } catch (Exception e) {
            SdkLogger.error("SE.%s", "config value is not boolean for type 3");
            return false;
        }
    }

    public static boolean isIntValue(JSONObject config) {
        try {
            // Only an Integer passes: a number too large for int, or one written with a decimal
            // point such as 5.0, is parsed as another Number type and rejected.
            return config.get("value") instanceof Integer;
        } catch (Exception e) {
            SdkLogger.error("SE.%s", "config value is not int for type 2");
            return false;
        }
    }

    public static boolean isJsonValue(JSONObject config) {
        try {
            // Only a nested object passes; a JSONArray value fails the check.
            return config.get("value") instanceof JSONObject;
        } catch (Exception e) {
            SdkLogger.error("SE.%s", "config value is not json for type 4");
            return false;
        }
    }

    public static boolean isStringValue(JSONObject config) {
        try {
            // No conversion is done, so a number or boolean value fails even though it could be
            // printed as text.
            return config.get("value") instanceof String;
        } catch (Exception e) {
            SdkLogger.error("SE.%s", "config value is not string for type 1");
            return false;
        }
    }

    public static RemoteConfigParser getInstance() {
        return InstanceHolder.getInstance();
    }

    public JSONArray getConfigArray() {
        return this.configArray;
    }

    public List<RemoteConfigInfo> getConfigList() {
        List<RemoteConfigInfo> list = new ArrayList<>();
        JSONArray configArray = getConfigArray();
        // A null or empty array yields an empty list, never null.
        if (!JsonValidator.isNull(configArray) && configArray.length() > 0) {
            for (int i = 0; i < configArray.length(); i++) {
                try {
                    JSONObject configJson = (JSONObject) configArray.get(i);
                    if (JsonValidator.isNotNull(configJson)) {
                        RemoteConfigInfo remoteConfigInfo = new RemoteConfigInfo();
                        // Missing keys fall back to the opt defaults (0 for type, null for value);
                        // every entry is marked with source 1, status 0 and no group or entity id.
                        remoteConfigInfo.type = configJson.optInt("type");
                        remoteConfigInfo.name = configJson.optString("name");
                        remoteConfigInfo.value = configJson.opt("value");
                        remoteConfigInfo.source = 1;
                        remoteConfigInfo.groupId = null;
                        remoteConfigInfo.entityId = null;
                        remoteConfigInfo.status = 0;
                        list.add(remoteConfigInfo);
                    }
                } catch (JSONException e) {
                    SdkLogger.error("SE.%s", e.toString());
                }
            }
        }
        return list;
    }

    public RemoteConfigInfo getConfigByName(String name) {
        // The list is rebuilt from the array on each lookup, and with duplicate names the first
        // match in array order wins.
        List<RemoteConfigInfo> configList = getConfigList();
        if (configList.isEmpty()) {
            return null;
        }
        for (RemoteConfigInfo remoteConfigInfo : configList) {
            // name must not be null once the list is non-empty, because equals is called on it.
            if (JsonValidator.isNotNull(remoteConfigInfo) && name.equals(remoteConfigInfo.name)) {
                return remoteConfigInfo;
            }
        }
        return null;
    }

    public void setDefaultConfigs(JSONArray configArray) {
        // A new array is built each time, so entries accepted by an earlier call are dropped
        // rather than merged.
        JSONArray configs = new JSONArray();
        if (JsonValidator.isNotNull(configArray) && configArray.length() > 0) {
            for (int i = 0; i < configArray.length(); i++) {
                try {
                    JSONObject configObj = configArray.optJSONObject(i);
                    if (configObj != null) {
                        // A missing type becomes -1 and falls into the invalid branch; for example
                        // {"type":2,"value":"7"} is skipped, while {"type":3,"value":true} is
                        // kept.
                        int type = configObj.optInt("type", -1);
                        // entries whose value does not match the declared type are skipped
                        if (type != 1) {
                            if (type != 2) {
                                if (type == 3) {
                                    if (!isBooleanValue(configObj)) {
                                        continue;
                                    }
                                } else if (type != 4) {
                                    SdkLogger.error("SE.%s", "config type is invalid");
                                    continue;
                                } else if (!isJsonValue(configObj)) {
                                    continue;
                                }
                            } else if (!isIntValue(configObj)) {
                                continue;
                            }
                        } else if (!isStringValue(configObj)) {
                            continue;
                        }
                        // Only entries that passed their type check reach here, and they keep
                        // their input order.
                        configs.put(configObj);
                    }
                } catch (Exception e) {
                    // Any other failure skips just this entry; the loop goes on with the next
                    // index.
                    SdkLogger.error("SE.%s", "invalid default config!");
                }
            }
        }
        // Replaces the stored array even when nothing was accepted, leaving an empty array.
        this.configArray = configs;
    }

    public abstract static class InstanceHolder {
        public static final RemoteConfigParser INSTANCE = new RemoteConfigParser();

        public static RemoteConfigParser getInstance() {
            return INSTANCE;
        }
    }
}
