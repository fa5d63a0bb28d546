/*
 * Value holding an action name and a text payload, with conversion to and from JSONObject for the
 * JS bridge.
 */
package bus;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class BusMessage {
    public String actionName;
    public String data;

    public BusMessage(String action, String message) {
        this.actionName = action;
        this.data = message;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * A JSON error is logged and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("actionName", actionName);
            jo.put("data", data);
        } catch (JSONException e) {
            Logger.logException("BusMessage", e);
        }
        return jo;
    }

    /**
     * A missing actionName is logged and gives null. The data field is kept only when it is a JSON
     * object, re-serialized to text; a string or any other value leaves data null.
     */
    public static BusMessage fromJson(JSONObject jo) {
        try {
            String actionName = jo.getString("actionName");
            JSONObject data = jo.optJSONObject("data");
            String jsonMessage = data != null ? data.toString() : null;
            return new BusMessage(actionName, jsonMessage);
        } catch (JSONException e) {
            Logger.logException("BusMessage", e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "BusMessage{" +
                "actionName='" + actionName + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
