/*
 * Builds one diagnostic log event. Callers chain putInt, putLong or putString onto the data
 * object, then report hands population and tracking to a background task. populateAndTrack adds
 * the standard fields, attaches the whole object as the event's custom properties and tracks it
 * with the event's own tracker.
 */
package app.tracking;

import app.setting.SettingManager;
import app.util.SdkLogger;
import app.util.TaskExecutor;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 * @USE
 */
public class LogReporter {
    public final int recordType;
    public final JSONObject data;

    /**
     * @hide
     */
    public LogReporter(int recordType) {
        this.recordType = recordType;
        this.data = new JSONObject();
    }

    /**
     * @hide
     * @param recordType int
     * @return LogReporter
     */
    public static LogReporter create(int recordType) {
        return new LogReporter(recordType);
    }

    public final void populateAndTrack() {

        // Event storage is allowed only when the setting is exactly 1; a missing setting reads as
        // 0.
        boolean allowLogEventStorage = SettingManager.getInstance().getInt("allowLogEventStorage", 0) == 1;
        TrackingEvent trackingEvent = EventFactory.createLogEvent(allowLogEventStorage);
        try {
            // Written after the caller's values, so a caller key named record_type, user_appkey,
            // event_id, event_time or one of the install keys is replaced.
            data.put("record_type", recordType);
            data.put("user_appkey", SdkCore.getInstance().getAppId());
            data.put("event_id", trackingEvent.getEventId());
            data.put("event_time", trackingEvent.getTimestamp());
            data.put("install_insert", SharedPreferenceManager.getInstance().getBoolean("install_track", false));
            data.put("install_send", SharedPreferenceManager.getInstance().getBoolean("install_send", false));
            data.put("install_state", SharedPreferenceManager.getInstance().getInt("install_state", 0));
        } catch (Exception e) {
            // A failure part way through keeps the keys added so far, and the event is still
            // tracked below.
            SdkLogger.errorWithThrowable("LogReporter", "Error adding app key", e);
        }
        trackingEvent.setCustomProperties(data);
        trackingEvent.getTracker().track(trackingEvent);
    }

    /**
     * @hide
     */
    public void report() {
        // When log recording is disabled nothing is built or queued, and the values gathered by
        // the put methods are not sent.
        if (!SdkCore.getInstance().isLogRecordEnabled()) {
            SdkLogger.debug("LogReporter", "Log tracking is disabled");
            return;
        }

        TaskExecutor.execute(this::populateAndTrack);

    }

    /**
     * @hide
     * @param key String
     * @param value int
     * @return LogReporter
     */
    public LogReporter putInt(String key, int value) {
        // A failed put is logged and the builder is still returned, so a chain continues past one
        // bad key.
        try {
            data.put(key, value);
        } catch (JSONException e) {
            SdkLogger.errorWithThrowable("LogReporter", "Error adding key-value pair to log data", e);
        }
        return this;
    }

    /**
     * @hide
     * @param key String
     * @param value long
     * @return LogReporter
     */
    public LogReporter putLong(String key, long value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            SdkLogger.errorWithThrowable("LogReporter", "Error adding key-value pair to log data", e);
        }
        return this;
    }

    /**
     * @hide
     * @param key String
     * @param value String
     * @return LogReporter
     */
    public LogReporter putString(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            SdkLogger.errorWithThrowable("LogReporter", "Error adding key-value pair to log data", e);
        }
        return this;
    }

}
