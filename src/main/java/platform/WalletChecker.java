package platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import logging.AppLogger;

/**
 * Tells whether an installed wallet app can open a payment or OAuth address. Nothing is
 * started; web addresses (the normal URL, the gateway) do not count.
 */
public abstract class WalletChecker {

    public static WalletCheckResult checkWallet(Context context, String appIdentifier, String schemeUrl, String applinkUrl, String normalUrl, boolean launch) {
        boolean available = resolves(context, schemeUrl, appIdentifier) || resolves(context, applinkUrl, appIdentifier);
        AppLogger.debug("WalletChecker", "checkWallet app=" + appIdentifier + " scheme=" + schemeUrl + " applink=" + applinkUrl + " normal=" + normalUrl + " available=" + available);
        return new WalletCheckResult(available);
    }

    public static WalletCheckResult check(Context context, String gateway, String client, String app, String mPlug, boolean launch, boolean oauthPending) {
        boolean available = resolves(context, client, null) || resolves(context, app, null) || resolves(context, mPlug, null);
        AppLogger.debug("WalletChecker", "check gateway=" + gateway + " client=" + client + " app=" + app + " mPlug=" + mPlug + " available=" + available);
        return new WalletCheckResult(available);
    }

    /** An installed Activity, in the package when one is given, handles ACTION_VIEW of the URL. */
    private static boolean resolves(Context context, String url, String packageName) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static class WalletCheckResult {
        private final boolean available;

        public WalletCheckResult(boolean available) {
            this.available = available;
        }

        public boolean isAvailable() {
            return available;
        }
    }
}
