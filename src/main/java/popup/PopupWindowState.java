package popup;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.ams.component.display.DisplayMode;
import com.alipay.ams.component.j1.b_2;

import launch.LaunchParams;

public class PopupWindowState extends LaunchParams {
    /**
     * When no gravity is set, -1 is written into the bundle unchanged as windowGravity.
     */
    public int gravity = -1;
    public b_2 popupMode = b_2.UNSPECIFIED;

    public PopupWindowState(Activity activity, String targetName) {
        super(targetName);
        this.activity = activity;
        displayMode = DisplayMode.POPUP;
    }

    @Override
    public Bundle toBundle() {
        // Adds orientation and gravity to the base bundle. screenOrientation must be non-null
        // here.
        Bundle bundle = super.toBundle();
        bundle.putString("ScreenOrientation", screenOrientation.name());
        bundle.putInt("windowGravity", gravity);
        return bundle;
    }
}
