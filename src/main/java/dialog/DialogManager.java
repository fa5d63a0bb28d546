/*
 * Keeps app-wide dialog state: a pending dialog config, an allow flag parsed from a JSON response,
 * and whether a dialog is on screen. Callers store the config with setDialogConfig, then call
 * showDialog, which builds a ConfigDialog from it and tracks its visibility until dismissal.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLogger;
import config.DialogConfig;
import ui.ConfigDialog;

/**
 * dialog管理類
 */
public class DialogManager {

    public static DialogManager instance;

    /**
     * 获取当前实例
     *
     * @return DialogManager
     */
    public static synchronized DialogManager getInstance() {
        // Created on first call. The method is synchronized so concurrent first calls share one
        // instance.
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * 等待展示的对话框配置
     */
    public DialogConfig pendingDialog = null;
    /**
     * 是否允许展示对话框
     */
    public boolean allowDialogShow = false;

    /**
     * 是否正在展示对话框
     */
    public boolean showing;

    /**
     * 清空配置
     */
    public void clearPendingDialog() {
        pendingDialog = null;
    }

    /**
     * 设置并展示对话框
     *
     * @param context  上下文
     * @param listener 用户点击事件回调
     */
    public void showDialog(Context context, ConfigDialog.OnUserClickListener listener) {
        ConfigDialog dialog = new ConfigDialog(context, listener);
        // The pending config is read here but not cleared, so later showDialog calls reuse it
        // until clearPendingDialog runs.
        dialog.setConfig(pendingDialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showing = false;
            }
        });
        dialog.show();
        // showing turns true only after show returns, and the dismiss listener resets it to false,
        // so isDialogShowing follows the most recent dialog.
        showing = true;
    }

    /**
     * 从json设置AllowDialogShow
     *
     * @param responseStr json字符串
     */
    public void parseAllowDialog(String responseStr) {
        // Null or empty input leaves allowDialogShow unchanged.
        if (TextUtils.isEmpty(responseStr)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            // A missing allow key sets the flag to false. Malformed JSON is logged and keeps the
            // previous value.
            allowDialogShow = jsonObject.optBoolean("allow", false);
        } catch (JSONException e) {
            AppLogger.error("AMSDialogWrapperManager.setAllowDialogShow", e);
        }
    }

    /**
     * 设置dialog对应的JSON配置
     *
     * @param dialogJson
     */
    public void setDialogConfig(JSONObject dialogJson) {
        pendingDialog = DialogConfig.fromJson(dialogJson);
    }

    /**
     * 获取准备弹出dialog的配置
     *
     * @return DialogConfig
     */
    public DialogConfig getDialogConfig() {
        return pendingDialog;
    }

    /**
     * 是否允许dialog弹出
     *
     * @return boolean
     */
    public boolean isAllowDialogShow() {
        return allowDialogShow;
    }

    public boolean isDialogShowing() {
        return showing;
    }
}
