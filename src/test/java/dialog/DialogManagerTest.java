/*
 * Checks DialogManager. parseAllowDialog sets whether dialogs may show from a JSON allow field.
 * showDialog builds an AlertDialog from the config given to setDialogConfig, reports clicks to the
 * listener, and clears its showing flag once the dialog is dismissed.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ui.ConfigDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    @Test
    public void parseAllowDialog() {
        DialogManager manager = new DialogManager();
        // allow set to true turns showing on.
        manager.parseAllowDialog("{\"allow\":true}");
        assertTrue(manager.isAllowDialogShow());
        // Empty and malformed input leave the flag as it was; the log check below shows that at
        // least one of them is logged under that tag.
        manager.parseAllowDialog("");
        manager.parseAllowDialog("{bad");
        assertTrue(manager.isAllowDialogShow());
        assertFalse(ShadowLog.getLogsForTag("AMSDialogWrapperManager.setAllowDialogShow").isEmpty());
        // Valid JSON without an allow field turns showing off, so a missing field counts as false.
        manager.parseAllowDialog("{}");
        assertFalse(manager.isAllowDialogShow());
    }

    @Test
    public void showsTheConfiguredDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        DialogManager manager = DialogManager.getInstance();
        // title and content become the dialog's title and message, confirmText and cancelText its
        // positive and negative buttons.
        manager.setDialogConfig(new JSONObject("{\"title\":\"T\",\"content\":\"C\",\"confirmText\":\"OK\",\"cancelText\":\"No\"}"));

        manager.showDialog(activity, new ConfigDialog.OnUserClickListener() {
            @Override
            public void onConfirm() {
                clicks.add("confirm");
            }

            @Override
            public void onCancel() {
                clicks.add("cancel");
            }
        });

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && manager.isDialogShowing());
        assertEquals("T", shadowOf(dialog).getTitle().toString());
        assertEquals("C", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The listener call and the dismissal run through main looper messages, so the looper is
        // idled before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("confirm"), clicks);
        // Confirm dismisses the dialog and the manager stops reporting it as showing, while
        // onCancel is never called.
        assertFalse(dialog.isShowing() || manager.isDialogShowing());
    }
}
