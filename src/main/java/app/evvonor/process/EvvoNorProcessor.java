/*
 * Static helpers that read a wallet request's auth metadata and flags. process passes the
 * metadata's gateway and three addresses to WalletChecker, and the other methods answer redirect
 * and OAuth-state questions from the request.
 */
package app.evvonor.process;

import android.content.Context;
import android.text.TextUtils;

import app.auth.AuthMetaData;
import platform.WalletChecker;
import app.payment.WalletRequest;

import com.alipay.plus.webview.kit.log.AlipayLog;

public abstract class EvvoNorProcessor {

    public static void process(Context context, WalletRequest walletRequest) {
        // Missing auth info or metadata only logs and returns, and WalletChecker is not called.
        if (walletRequest.getAuthUrlInfo() == null || walletRequest.getAuthUrlInfo().getMetaData() == null) {
            AlipayLog.b("EvvoNorProcessor", "metaData或者authUrlInfo对象为null");
            return;
        }
        AuthMetaData metaData = walletRequest.getAuthUrlInfo().getMetaData();
        String gateway = metaData.getGateway();
        String client = metaData.getClient();
        String app = metaData.getApp();
        String mPlug = metaData.getMPlug();
        // 三个地址都为空时统一使用默认地址
        if (TextUtils.isEmpty(metaData.getApp()) && TextUtils.isEmpty(metaData.getClient()) && TextUtils.isEmpty(metaData.getMPlug()) && !TextUtils.isEmpty(metaData.getDefault())) {
            app = metaData.getDefault();
            client = metaData.getDefault();
            mPlug = metaData.getDefault();
        }
        WalletChecker.check(context, gateway, client, app, mPlug, false, walletRequest.isOauthPending());
    }

    public static boolean shouldRedirect(WalletRequest walletRequest) {
        // True while OAuth is pending and either login is required without native login, or the
        // flow is a redirect flow with auth type REDIRECT.
        return (walletRequest.isLoginRequired() && !walletRequest.isNativeLogin() && walletRequest.isOauthPending()) || (walletRequest.isRedirectFlow() && TextUtils.equals("REDIRECT", walletRequest.getAuthType()) && walletRequest.isOauthPending());
    }

    public static boolean isAuthorizing(WalletRequest authRequest) {
        return authRequest.isAuthorizing();
    }

    public static boolean isOauthPending(WalletRequest walletRequest) {
        return walletRequest.isOauthPending();
    }
}
