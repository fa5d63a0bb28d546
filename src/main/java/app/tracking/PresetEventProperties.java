package app.tracking;

import com.reyun.solar.engine.core.EventProperty;
import com.reyun.solar.engine.infos.PresetEventType;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Custom properties the host set ahead for the preset events (install, start, end).
 */
public class PresetEventProperties {
    public final ConcurrentHashMap<PresetEventType, EventProperty> properties = new ConcurrentHashMap<>();

    public PresetEventProperties() {
    }

    /**
     * Null when never set.
     */
    public EventProperty getPresetEventProperty(PresetEventType type) {
        return type == null ? null : properties.get(type);
    }

    public void setPresetProperties(PresetEventType type, JSONObject customProperties) {
        EventProperty property = new EventProperty(type.name());
        property.setProperties(customProperties);
        properties.put(type, property);
    }
}
