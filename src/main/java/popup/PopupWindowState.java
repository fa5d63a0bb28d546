/*
 * Launch parameters for showing a target as a popup: the constructor records the activity and
 * fixes the display mode to POPUP, and toBundle adds the screen orientation by enum name and the
 * window gravity to the bundle LaunchParams builds.
 */
package popup;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.ams.component.display.DisplayMode;
import com.alipay.ams.component.display.PopupMode;

import launch.LaunchParams;

public class PopupWindowState extends LaunchParams {
    /**
     * Stays -1 unless changed, and toBundle writes it as is.
     */
    public int gravity = -1;
    public PopupMode popupMode = PopupMode.UNSPECIFIED;

    public PopupWindowState(Activity activity, String targetName) {
        super(targetName);
        this.activity = activity;
        displayMode = DisplayMode.POPUP;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("ScreenOrientation", screenOrientation.name());
        bundle.putInt("windowGravity", gravity);
        return bundle;
    }
}
