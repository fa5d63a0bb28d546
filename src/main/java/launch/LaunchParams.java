package launch;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.ams.component.display.DisplayMode;
import com.alipay.ams.component.display.PopupMode;

import java.util.HashMap;
import java.util.Map;

/**
 * A card's config: the target it shows, how it is shown and its params.
 */
public class LaunchParams {
    public final String targetName;
    public Activity activity;
    public DisplayMode displayMode;
    public PopupMode screenOrientation = PopupMode.UNSPECIFIED;
    public Map<String, String> params = new HashMap<>();

    public LaunchParams(String targetName) {
        this.targetName = targetName;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** targetName, the display mode's name when set, and each param. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("targetName", targetName);
        if (displayMode != null) {
            bundle.putString("displayMode", displayMode.name());
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        return bundle;
    }
}
