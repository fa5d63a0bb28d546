/*
 * Decides whether a payment request can be served by exactly one wallet entry, and then launches
 * it. canHandlePayment needs a valid request, the PayTask class on the classpath, and a "wallets"
 * array that parses to a single item with a usable URL or order info. handlePayment parses the
 * same data again. With order info, it runs PayTaskRunnable on BackgroundExecutor and falls back
 * to jumpToWallet when that reports failure; otherwise it goes straight to jumpToWallet. Results
 * reach the caller only through PaymentCallback.
 */
package com.alipay.ams.component.wallet;

import android.content.Context;
import android.text.TextUtils;

import logging.AppLogger;
import app.payment.WalletRequest;
import payment.PaymentRequest;
import platform.BackgroundExecutor;
import platform.WalletChecker;
import app.wallet.WalletSupportChecker;
import util.PaymentAppChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayCNWalletLauncher {

    /**
     * Relies on WalletSupportChecker alone and does not look at the payment data.
     */
    public boolean isDeviceSupported(final WalletRequest walletRequest) {
        return WalletSupportChecker.isSupported(walletRequest);
    }

    public boolean canHandlePayment(final PaymentRequest paymentRequest) {

        if (paymentRequest == null || !paymentRequest.isValid()) {
            return false;
        }

        // The class is checked by name because PayTaskRunnable constructs PayTask.
        if (!PaymentAppChecker.hasClass("com.alipay.sdk.app.PayTask")) {
            return false;
        }

        if (TextUtils.isEmpty(paymentRequest.getPaymentData())) {
            return false;
        }

        // A parse failure is logged and leaves walletData null, which hasSingleValidWallet turns
        // into false instead of an exception.
        WalletResponse walletData = null;
        try {
            walletData = parseWalletData(paymentRequest.getPaymentData());
        } catch (Exception e) {
            AppLogger.error("AlipayCNWalletLauncher#parsePaymentData#exception", e);
        }

        return hasSingleValidWallet(walletData);

    }

    /**
     * Any exception, including one from data that canHandlePayment would reject, is logged and
     * reported as onEvent("runtime#exception").
     */
    public void handlePayment(final Context context, final PaymentRequest paymentRequest, final PaymentCallback callback) {
        try {
            final WalletResponse walletData = parseWalletData(paymentRequest.getPaymentData());
            final WalletResponse.WalletItem wallet = walletData.getFirstWallet();
            if (hasOrderInfo(wallet)) {
                // The event string passed to onEvent is ignored. Cancel, processing and success
                // results arrive through onEventWithData and are forwarded to the caller
                // unchanged.
                runPayTask(context, walletData, new PaymentCallback() {
                    @Override
                    public void onEvent(String event) {
                        // pay task failed, go to wallet checkout url directly
                        jumpToWallet(context, wallet, callback);
                    }

                    @Override
                    public void onEventWithData(String event, String data) {
                        callback.onEventWithData(event, data);
                    }
                });
            } else { // go to wallet checkout url directly
                jumpToWallet(context, wallet, callback);
            }
        } catch (Exception e) {
            AppLogger.error("AlipayCNWalletLauncher#handlePayment#exception", e);
            callback.onEvent("runtime#exception");
        }
    }

    /**
     * Returns false for a null item, a missing redirectionInfo, or an empty orderInfo.
     */
    public static boolean hasOrderInfo(WalletResponse.WalletItem walletItem) {
        final WalletResponse.RedirectionInfo redirectionInfo = walletItem == null ? null : walletItem.getRedirectionInfo();
        if (redirectionInfo != null) {
            return !TextUtils.isEmpty(redirectionInfo.getOrderInfo());
        }
        return false;
    }

    /**
     * Returns null for empty input, and a response with null wallets when there is no "wallets"
     * key. Throws JSONException when the text or the array is malformed.
     */
    public static WalletResponse parseWalletData(String paymentData) throws JSONException {
        if (TextUtils.isEmpty(paymentData)) {
            return null;
        }
        WalletResponse walletData = new WalletResponse();
        JSONObject paymentDataObj = new JSONObject(paymentData);
        if (paymentDataObj.has("wallets")) {
            walletData.setWallets(parseWalletItems(paymentDataObj.getJSONArray("wallets")));
        }
        return walletData;
    }

    /**
     * Entries without a redirectionInfo object are skipped, so result positions need not match the
     * JSON array; e.g. [{}, {"redirectionInfo":{}}] yields one item. Each field is copied only if
     * present, and the rest stay null.
     */
    public static List<WalletResponse.WalletItem> parseWalletItems(JSONArray walletsArray) throws JSONException {
        List<WalletResponse.WalletItem> wallets = new ArrayList<>();
        if (walletsArray != null) {
            for (int i = 0; i < walletsArray.length(); i++) {
                JSONObject walletObj = walletsArray.getJSONObject(i);
                if (walletObj != null) {
                    WalletResponse.WalletItem walletItem = new WalletResponse.WalletItem();
                    if (walletObj.has("redirectionInfo")) {
                        WalletResponse.RedirectionInfo redirectionInfo = new WalletResponse.RedirectionInfo();
                        JSONObject infoObj = walletObj.getJSONObject("redirectionInfo");
                        if (infoObj.has("appIdentifier")) {
                            redirectionInfo.setAppIdentifier(infoObj.getString("appIdentifier"));
                        }
                        if (infoObj.has("schemeUrl")) {
                            redirectionInfo.setSchemeUrl(infoObj.getString("schemeUrl"));
                        }
                        if (infoObj.has("applinkUrl")) {
                            redirectionInfo.setApplinkUrl(infoObj.getString("applinkUrl"));
                        }
                        if (infoObj.has("normalUrl")) {
                            redirectionInfo.setNormalUrl(infoObj.getString("normalUrl"));
                        }
                        if (infoObj.has("orderInfo")) {
                            redirectionInfo.setOrderInfo(infoObj.getString("orderInfo"));
                        }
                        walletItem.setRedirectionInfo(redirectionInfo);
                        wallets.add(walletItem);
                    }
                }
            }
        }
        return wallets;
    }

    /**
     * Reports EVENT_PAYMENT_CALL_URL when WalletChecker finds the target available from the app
     * identifier and URLs. Reports "jumpToWallet" otherwise, including when the check returns
     * null.
     */
    public final void jumpToWallet(final Context context, final WalletResponse.WalletItem item, final PaymentCallback callback) {
        final WalletResponse.RedirectionInfo redirectionInfo = item.getRedirectionInfo();
        final WalletChecker.WalletCheckResult walletCheckResult = WalletChecker.checkWallet(context, redirectionInfo.getAppIdentifier(), redirectionInfo.getSchemeUrl(), redirectionInfo.getApplinkUrl(), redirectionInfo.getNormalUrl(), false);
        if (walletCheckResult != null && walletCheckResult.isAvailable()) {
            callback.onEvent("EVENT_PAYMENT_CALL_URL");
        } else {
            callback.onEvent("jumpToWallet");
        }
    }

    public final void runPayTask(final Context context, final WalletResponse walletData, final PaymentCallback callback) {
        // Uses the first wallet, the same item handlePayment takes with getFirstWallet; a missing
        // redirectionInfo gives an empty order string.
        final String orderInfo = walletData.getWallets().get(0).getRedirectionInfo() == null ? "" : walletData.getWallets().get(0).getRedirectionInfo().getOrderInfo();
        BackgroundExecutor.execute(new PayTaskRunnable(context, orderInfo, callback));
    }

    /**
     * Exactly one wallet is required, so two valid wallets return false just like zero.
     */
    public final boolean hasSingleValidWallet(WalletResponse walletData) {
        if (walletData == null) {
            return false;
        }

        if (walletData.getWallets() == null || walletData.getWallets().size() != 1 || !hasValidItems(walletData.getWallets())) {
            return false;
        }

        return true;
    }

    /**
     * True if any non-null item has a non-empty scheme URL, applink URL, normal URL or order info;
     * an appIdentifier alone does not count.
     */
    public static boolean hasValidItems(List<WalletResponse.WalletItem> wallets) {
        boolean hasValid = false;
        if (wallets != null && wallets.size() != 0) {
            for (WalletResponse.WalletItem wallet : wallets) {
                if (wallet != null && wallet.getRedirectionInfo() != null && (!TextUtils.isEmpty(wallet.getRedirectionInfo().getSchemeUrl()) || !TextUtils.isEmpty(wallet.getRedirectionInfo().getApplinkUrl()) || !TextUtils.isEmpty(wallet.getRedirectionInfo().getNormalUrl()) || !TextUtils.isEmpty(wallet.getRedirectionInfo().getOrderInfo()))) {
                    hasValid = true;
                }
            }
        }

        return hasValid;
    }

    public interface PaymentCallback {

        void onEvent(String event);

        void onEventWithData(String event, String data);
    }

}
