/*
 * A process-wide singleton holding two things: an in-memory list of RemoteConfigInfo entries
 * looked up by name and guarded by the instance lock, and per-shunt reported flags stored as
 * booleans through SharedPreferenceManager. The list starts empty in each process, while the flags
 * persist.
 */
package remoteconfig;

import com.reyun.remote.config.info.RemoteConfigInfo;
import com.reyun.solar.engine.utils.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The config values the server sent, by name, and which A/B shunts were already reported (kept in
 * preferences, so each is sent once across restarts).
 */
public class RemoteConfigReporter {
    public static final RemoteConfigReporter INSTANCE = new RemoteConfigReporter();
    public final List<RemoteConfigInfo> infoList = new ArrayList<>();

    public static RemoteConfigReporter getInstance() {
        return INSTANCE;
    }

    public synchronized List<RemoteConfigInfo> getInfoList() {
        // Returns a copy, so callers can iterate while another thread replaces entries.
        return new ArrayList<>(infoList);
    }

    public synchronized RemoteConfigInfo getInfo(String name) {
        for (RemoteConfigInfo info : infoList) {
            // Entries with a null name never match, and getInfo(null) returns null.
            if (info.name != null && info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Adds the config, replacing one of the same name.
     */
    public synchronized void putConfig(RemoteConfigInfo info) {
        // When no entry has this name, getInfo returns null and remove(null) removes nothing,
        // since no null element is ever added; a non-null name therefore appears at most once.
        infoList.remove(getInfo(info.name));
        infoList.add(info);
    }

    public boolean isReported(String subjectValue, String groupId, String entityId, String appKey) {
        return SharedPreferenceManager.getInstance().getBoolean(reportedKey(subjectValue, groupId, entityId, appKey), false);
    }

    public void markReported(String subjectValue, String groupId, String entityId, String appKey) {
        SharedPreferenceManager.getInstance().putBoolean(reportedKey(subjectValue, groupId, entityId, appKey), true);
    }

    public static String reportedKey(String subjectValue, String groupId, String entityId, String appKey) {
        // Parts are joined with colons, so ("u1", "g2", "e3", "k") gives
        // rc_shunt_reported:u1:g2:e3:k; a null part appears as the text null.
        return "rc_shunt_reported:" + subjectValue + ":" + groupId + ":" + entityId + ":" + appKey;
    }
}
