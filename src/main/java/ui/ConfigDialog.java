/*
 * Turns a DialogConfig into an AlertDialog's title, message and up to two buttons. Each button
 * forwards its click to the OnUserClickListener given at construction.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import config.DialogConfig;

/**
 * Alert dialog built from a DialogConfig; each button reports to the listener and closes it.
 */
public class ConfigDialog extends AlertDialog {
    public interface OnUserClickListener {
        void onConfirm();

        void onCancel();
    }

    public final OnUserClickListener listener;

    public ConfigDialog(Context context, OnUserClickListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * A null config leaves the dialog empty.
     */
    public void setConfig(DialogConfig config) {
        // A null config returns before anything is set, so calling it again later with a real
        // config still works.
        if (config == null) return;
        setTitle(config.title);
        setMessage(config.content);
        // A null confirmText leaves out the positive button, and a null cancelText leaves out the
        // negative one.
        if (config.confirmText != null) {
            setButton(BUTTON_POSITIVE, config.confirmText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no listener, a click does nothing beyond what AlertDialog does for its
                    // buttons.
                    if (listener != null) listener.onConfirm();
                }
            });
        }
        if (config.cancelText != null) {
            setButton(BUTTON_NEGATIVE, config.cancelText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onCancel();
                }
            });
        }
    }
}
