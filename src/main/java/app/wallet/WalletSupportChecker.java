/*
 * Reports whether the package named by a wallet request's app identifier is installed, by asking
 * the package manager of the context held by AppContextHolder.
 */
package app.wallet;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.payment.WalletRequest;
import http.AppContextHolder;

/**
 * Tells whether the wallet app a request names is installed.
 */
public abstract class WalletSupportChecker {
    public static boolean isSupported(WalletRequest request) {
        Context context = AppContextHolder.getContext();
        // A missing request, context or identifier gives false without asking the package manager.
        if (request == null || context == null || TextUtils.isEmpty(request.getAppIdentifier())) {
            return false;
        }
        try {
            // Flags 0 ask only for basic info. An unknown package name throws
            // NameNotFoundException, which means not installed.
            context.getPackageManager().getPackageInfo(request.getAppIdentifier(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
