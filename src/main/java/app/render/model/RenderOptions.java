package app.render.model;

import android.os.Bundle;

import com.alipay.ams.component.display.PopupMode;

import java.util.Map;

/**
 * How a popup card's window is placed.
 */
public class RenderOptions {
    public int gravity = -1;
    public PopupMode popupMode;

    /** The params, windowGravity, and popupMode's name when set. */
    public Bundle buildExtras(Map<String, String> params) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {
            extras.putString(param.getKey(), param.getValue());
        }
        extras.putInt("windowGravity", gravity);
        if (popupMode != null) {
            extras.putString("popupMode", popupMode.name());
        }
        return extras;
    }
}
