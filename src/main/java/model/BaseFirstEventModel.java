package model;

/**
 * An event tracked at most once per check id.
 */
public abstract class BaseFirstEventModel {
    public final String eventName;
    public final String checkId;

    public BaseFirstEventModel(String eventName, String checkId) {
        this.eventName = eventName;
        this.checkId = checkId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getCheckId() {
        return checkId;
    }
}
