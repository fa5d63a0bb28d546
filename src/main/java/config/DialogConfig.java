package config;

import org.json.JSONObject;

/**
 * Texts of a dialog configured by the server.
 */
public class DialogConfig {
    public String title;
    public String content;
    public String confirmText;
    public String cancelText;

    /**
     * @return null for a null object; absent keys stay null
     */
    public static DialogConfig fromJson(JSONObject json) {
        if (json == null) return null;
        DialogConfig config = new DialogConfig();
        config.title = json.optString("title", null);
        config.content = json.optString("content", null);
        config.confirmText = json.optString("confirmText", null);
        config.cancelText = json.optString("cancelText", null);
        return config;
    }
}
