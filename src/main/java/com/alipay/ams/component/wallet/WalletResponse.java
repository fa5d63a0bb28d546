/*
 * Holds the "wallets" list parsed from payment data. Each WalletItem wraps one RedirectionInfo
 * with an app identifier, three kinds of URL and order info.
 * AlipayCNWalletLauncher.parseWalletItems fills these objects, and the launcher's checks and
 * launch code read them.
 */
package com.alipay.ams.component.wallet;

import java.io.Serializable;
import java.util.List;

public class WalletResponse implements Serializable {

    /**
     * Stays null when parseWalletData finds no "wallets" key, because setWallets is then never
     * called.
     */
    public List<WalletItem> wallets;

    public void setWallets(List<WalletItem> wallets) {
        this.wallets = wallets;
    }

    public List<WalletItem> getWallets() {
        return this.wallets;
    }

    /**
     * Returns null for a null or empty list.
     */
    public WalletItem getFirstWallet() {
        if (wallets != null && wallets.size() > 0) {
            return wallets.get(0);
        }
        return null;
    }

    public static class WalletItem implements Serializable {
        public RedirectionInfo redirectionInfo;

        public RedirectionInfo getRedirectionInfo() {
            return redirectionInfo;
        }

        public void setRedirectionInfo(RedirectionInfo redirectionInfo) {
            this.redirectionInfo = redirectionInfo;
        }

    }

    /**
     * Any field absent from the JSON stays null; hasValidItems also treats empty strings as
     * absent.
     */
    public static class RedirectionInfo implements Serializable {
        public String appIdentifier;
        public String applinkUrl;
        public String normalUrl;
        public String schemeUrl;
        public String orderInfo;

        public String getAppIdentifier() {
            return appIdentifier;
        }

        public void setAppIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
        }

        public String getApplinkUrl() {
            return applinkUrl;
        }

        public void setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
        }

        public String getNormalUrl() {
            return normalUrl;
        }

        public void setNormalUrl(String normalUrl) {
            this.normalUrl = normalUrl;
        }

        public String getOrderInfo() {
            return orderInfo;
        }

        public void setOrderInfo(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        public String getSchemeUrl() {
            return schemeUrl;
        }

        public void setSchemeUrl(String schemeUrl) {
            this.schemeUrl = schemeUrl;
        }
    }
}
