/*
 * Register event data for the first-event path: BaseFirstEventModel receives the event name and
 * the check id, while the register type, status and custom properties are kept here as final
 * fields returned by plain getters.
 */
package model;

import com.reyun.solar.engine.tracker.EventType;

import org.json.JSONObject;

/**
 * A register event tracked at most once per check id.
 */
public class SeAppRegisterFirstEventModel extends BaseFirstEventModel {
    public final String regType;
    public final String status;
    public final JSONObject customProperties;

    public SeAppRegisterFirstEventModel(String checkId, String regType, String status, JSONObject customProperties) {
        // The event name is fixed to the application-register event type, so callers supply only
        // the check id and never choose a name.
        super(EventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER.getEventName(), checkId);
        this.regType = regType;
        this.status = status;
        this.customProperties = customProperties;
    }

    public String getRegType() {
        return regType;
    }

    public String getStatus() {
        return status;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }
}
