/*
 * Holds one tracking event: its type, ids, status flags, tracker, dependencies and three JSON
 * property sets (regular, inner and custom). Each set is created lazily by its getter and guarded
 * by its own lock object, so writers on different threads serialize per set. The put, remove and
 * has helpers take that lock and then call the getter, which locks again; this works because Java
 * monitors are reentrant. Trackers set the ready flag from the dependency proxy as dependencies
 * load.
 */
package app.tracking;

import android.text.TextUtils;

import com.reyun.solar.engine.tracker.EventType;

import app.util.SdkLogger;

import org.json.JSONObject;

public class TrackingEvent {
    /**
     * Final; getEventName falls back to its name when no explicit name is set.
     */
    public final EventType eventType;
    public String eventId; //事件id
    public String sessionId; //会话id
    public String eventName; //事件 name
    /**
     * volatile so a change made on one thread is seen by other threads without a lock.
     */
    public volatile int status; //事件状态
    public boolean storable = true; //是否可以存储
    public boolean ready; //依赖是不是准备好等
    public String checkId; //事件验证id
    /**
     * Replaced only under propertiesLock by the setter; read through getProperties, which creates
     * an empty object when it is null.
     */
    public volatile JSONObject properties; //事件属性
    public volatile JSONObject innerProperties; // 内部属性
    public volatile JSONObject customProperties; // 自定义属性
    public long timestamp;
    public volatile boolean reported = false;
    public volatile boolean reportSuccess = false;
    /**
     * Stays -1 until setLogCount is called.
     */
    public int logCount = -1; //事件序号
    public EventTracker tracker; //事件处理 tracker
    public int priority = 2; //事件优先级
    public DependencyProxy dependency; //事件依赖
    public int storedCount;
    public int reportType = 2; //事件上报类型，默认是2
    /**
     * Separate locks let a write to one set go ahead while another set is locked.
     */
    public final Object propertiesLock = new Object();
    public final Object innerPropertiesLock = new Object();
    public final Object customPropertiesLock = new Object();

    /**
     * Only type and tracker are set here; ids, name, timestamp and dependency are filled later
     * through setters.
     */
    public TrackingEvent(EventType eventType, EventTracker tracker) {
        this.eventType = eventType;
        this.tracker = tracker;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public void setDependency(DependencyProxy dependency) {
        this.dependency = dependency;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setLogCount(int logCount) {
        this.logCount = logCount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Replaces the whole set; setting null makes the next getter create a fresh empty object.
     */
    public void setProperties(JSONObject properties) {
        synchronized (getPropertiesLock()) {
            this.properties = properties;
        }
    }

    public void setCustomProperties(JSONObject customProperties) {
        synchronized (getCustomPropertiesLock()) {
            this.customProperties = customProperties;
        }
    }

    public void setInnerProperties(JSONObject innerProperties) {
        synchronized (getInnerPropertiesLock()) {
            this.innerProperties = innerProperties;
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStorable(boolean storable) {
        this.storable = storable;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public void setTracker(EventTracker tracker) {
        this.tracker = tracker;
    }

    public void setStoredCount(int storedCount) {
        this.storedCount = storedCount;
    }

    public String getCheckId() {
        return this.checkId;
    }

    public DependencyProxy getDependency() {
        return this.dependency;
    }

    public String getEventId() {
        return this.eventId;
    }

    /**
     * Uses the explicit name when non-empty; otherwise stores and returns the event type's name,
     * so an unset name on a type named X becomes X for later calls.
     */
    public String getEventName() {
        if (!TextUtils.isEmpty(this.eventName)) {
            return this.eventName;
        } else {
            return this.eventName = this.eventType.getEventName();
        }
    }

    public int getReportType() {
        return reportType;
    }

    public EventType getEventType() {
        return this.eventType;
    }

    public int getLogCount() {
        return this.logCount;
    }

    public int getPriority() {
        return this.priority;
    }

    /**
     * Never returns null: an empty object is created and kept on first access, so callers can
     * write into the returned object, though writes made outside the lock are not serialized.
     */
    public JSONObject getProperties() {
        synchronized (getPropertiesLock()) {
            if (this.properties == null) {
                this.properties = new JSONObject();
            }
            return this.properties;
        }
    }
    /**
     * Same lazy creation as getProperties, under the custom-properties lock.
     */
    public JSONObject getCustomProperties() {
        synchronized (getCustomPropertiesLock()) {
            if (this.customProperties == null) {
                this.customProperties = new JSONObject();
            }

            return this.customProperties;
        }
    }

    public Object getCustomPropertiesLock() {
        return customPropertiesLock;
    }

    public JSONObject getInnerProperties() {
        synchronized (getInnerPropertiesLock()) {
            if (this.innerProperties == null) {
                this.innerProperties = new JSONObject();
            }

            return this.innerProperties;
        }
    }

    public Object getInnerPropertiesLock() {
        return innerPropertiesLock;
    }

    public Object getPropertiesLock() {
        return propertiesLock;
    }

    /**
     * False until set for an accepted batch.
     */
    public boolean isReportSuccess() {
        return this.reportSuccess;
    }

    public void setReportSuccess(boolean reportSuccess) {
        this.reportSuccess = reportSuccess;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public int getStatus() {
        return this.status;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public EventTracker getTracker() {
        return this.tracker;
    }

    public int getStoredCount() {
        return this.storedCount;
    }

    /**
     * An empty or null name returns false without touching the set; otherwise the lookup may
     * create the empty set as a side effect.
     */
    public boolean hasProperty(String propertyName) {
        if (TextUtils.isEmpty(propertyName)) {
            return false;
        }
        synchronized (getPropertiesLock()) {
            return this.getProperties().has(propertyName);
        }
    }

    public boolean hasCustomProperty(String propertyName) {
        if (TextUtils.isEmpty(propertyName)) {
            return false;
        }
        synchronized (getCustomPropertiesLock()) {
            return this.getCustomProperties().has(propertyName);
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isStorable() {
        return this.storable;
    }

    public boolean isReported() {
        return this.reported;
    }

    /**
     * Null values and empty keys are ignored silently; put errors from org.json, such as a NaN or
     * infinite number, are logged instead of thrown.
     */
    public void putInnerProperty(String key, Object value) {
        if (value == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            synchronized (getInnerPropertiesLock()) {
                getInnerProperties().put(key, value);
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineEvent", "putPropertyEvent error", e);
        }
    }

    public void putProperty(String key, Object value) {
        if (value == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            synchronized (getPropertiesLock()) {
                getProperties().put(key, value);
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineEvent", "putProperty error", e);
        }
    }

    /**
     * Same null and empty-key rules as putInnerProperty, applied to the custom set.
     */
    public void putCustomProperty(String key, Object value) {
        if (value == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            synchronized (getCustomPropertiesLock()) {
                this.getCustomProperties().put(key, value);
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineEvent", "putPropertyCustom error", e);
        }
    }

    /**
     * Removing a key that is absent does nothing.
     */
    public void removeProperty(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (getPropertiesLock()) {
            if (this.getProperties().has(key)) {
                this.getProperties().remove(key);
            }
        }
    }

    public void removeCustomProperty(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (getCustomPropertiesLock()) {
            if (this.getCustomProperties().has(key)) {
                this.getCustomProperties().remove(key);
            }
        }
    }

    /**
     * Same effect as putProperty: an existing key is overwritten and a new key is added.
     */
    public void updateProperty(String key, Object value) {
        if (value == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            synchronized (getPropertiesLock()) {
                getProperties().put(key, value);
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineEvent", "updateProperty error", e);
        }
    }

    /**
     * Debug text built through the getters, so calling it also fills eventName from the type when
     * unset.
     */
    @Override
    public String toString() {
        return "\nSolarEngineEvent" +
                " name = " + getEventName() +
                ", type = " + getEventType().getEventName() +
                ", eventID = " + getEventId() +
                ", sessionID = " + getSessionId() +
                ", timestamp = " + getTimestamp() +
                ", checkID = " + getCheckId() +
                ", logCount = " + getLogCount() +
                ", priority = " + getPriority() +
                ", status = " + getStatus() +
                ", isReady = " + isReady() +
                ", eventReportType = " + getReportType() +
                " ,tracker = " + getTracker().getClass().getSimpleName() +
                ", isStorage = " + isStorable();
    }
}
