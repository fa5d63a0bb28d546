/*
 * Shows a popup request by launching an activity instead of returning a view, so render always
 * returns null. The activity class comes from the popup mode of a PopupWindowState config and
 * defaults to the transparent H5 activity. The options then take the state's gravity and popup
 * mode, and the extras they build from the config's params travel on the intent.
 */
package app.card;

import android.app.Activity;
import android.content.Intent;

import launch.LaunchParams;
import popup.PopupWindowState;
import app.render.base.BaseRenderer;
import app.render.model.RenderOptions;
import app.render.model.RenderRequest;
import app.support.ScreenUtils;

import com.alipay.ams.component.display.PopupMode;
import com.alipay.plus.webview.card.view.FullScreenPopupActivity;
import com.alipay.plus.webview.card.view.H5TransparentActivity;
import com.alipay.plus.webview.card.view.HalfLandPopupActivity;

public class PopupRenderer extends BaseRenderer {

    @Override
    public Object render(RenderRequest request, RenderOptions options) {
        LaunchParams card = request.config;
        Intent intent = new Intent(request.context, H5TransparentActivity.class);
        if (card instanceof PopupWindowState) {
            PopupWindowState popupCard = (PopupWindowState) card;
            PopupMode mode = popupCard.popupMode;
            // Only PORTRAIT_FULL and LANDSCAPE_HALF change the target, so any other mode, or a
            // config that is not a PopupWindowState, keeps H5TransparentActivity.
            if (mode == PopupMode.PORTRAIT_FULL) {
                intent = new Intent(request.context, FullScreenPopupActivity.class);
            } else if (mode == PopupMode.LANDSCAPE_HALF) {
                intent = new Intent(request.context, HalfLandPopupActivity.class);
            }
        }
        // Starting an activity from a context that is not an Activity (the Application, a
        // service) needs NEW_TASK, or startActivity throws.
        if (!(request.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (card instanceof PopupWindowState) {
            PopupWindowState popupCard = (PopupWindowState) card;
            Activity activity = popupCard.activity;
            // Gravity and popup mode are copied only when the state carries an activity; otherwise
            // the options keep their current values.
            if (activity != null) {
                options.gravity = popupCard.gravity;
                // UNSPECIFIED is resolved through ScreenUtils against that activity, so the
                // launched activity gets a concrete mode.
                if (popupCard.popupMode == PopupMode.UNSPECIFIED) {
                    options.popupMode = ScreenUtils.resolvePopupMode(activity);
                } else {
                    options.popupMode = popupCard.popupMode;
                }
            }
        }
        // Extras are built after the options are updated above, so they carry the chosen gravity
        // and mode.
        intent.putExtras(options.buildExtras(request.config.getParams()));
        request.context.startActivity(intent);
        return null;
    }
}
