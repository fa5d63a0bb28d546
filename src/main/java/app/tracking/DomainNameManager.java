/*
 * Keeps a per-type table of endpoint settings that other code reads through getConfig: HTTP base
 * domain, path, TCP host and port. Building the singleton loads the defaults and picks the TCP
 * hosts for realtime and batch from the init config's overseas flag, so that config must be
 * readable before first use. applyCustomDomain can then overwrite every entry from a checked
 * custom config. It also sets a static flag that makes later updateHttpDomain, updateHttpPath and
 * updateTcpHost calls log and do nothing. The table and the flag are static, so all instances
 * share them.
 */
package app.tracking;

import app.config.CustomDomainConfig;
import app.util.JsonValidator;
import app.util.SdkLogger;
import java.util.HashMap;
import java.util.Map;

/**
 * @hide
 * @USE
 */
public class DomainNameManager {
    /**
     * @hide
     * 1rule、 2realtime、 3batch、 4receiver、 5newRule, 6fetchrecommend, 7hivisions
     */
    private static final int DOMAIN_RULE_TYPE = 1;
    /**
     * These numbers key the configs table and are the type values taken by getConfig and the
     * update methods.
     */
    private static final int DOMAIN_REALTIME_TYPE = 2;
    private static final int DOMAIN_BATCH_TYPE = 3;
    private static final int DOMAIN_RECEIVER_TYPE = 4;
    private static final int DOMAIN_NEW_RULE_TYPE = 5;
    private static final int DOMAIN_FETCH_RECOMMEND_TYPE = 6;
    private static final int DOMAIN_HI_VISIONS_TYPE = 7;
    /**
     * @hide
     */
    public static volatile DomainNameManager instance;
    /**
     * Written by registerDomain; registering a type again replaces its entry, so earlier
     * setDomain, setPath or setTcpDomain changes on that entry are lost.
     */
    public static final Map<Integer, DomainConfig> configs = new HashMap<>();
    /**
     * Set by applyCustomDomain and not reset anywhere here; while true, the three update methods
     * ignore their input.
     */
    public static boolean isCustomDomainName = false;

    public DomainNameManager() {
        init();
    }

    /**
     * Creates a new config with port 80 and a path chosen by type; a type outside 1 to 7 still
     * gets an entry, with a null path.
     */
    public static void registerDomain(int type, String domain, String tcpDomain) {
        String path = null;
        DomainConfig config = new DomainConfig(type, domain, tcpDomain, 80);
        switch (type) {
            case DOMAIN_RULE_TYPE:
                path = "rule/config/global/info";
                break;
            case DOMAIN_REALTIME_TYPE:
                // For realtime the path depends on the overseas flag: overseas uses the debug
                // path, otherwise the case falls through to batch and gets the batch path.
                if (SdkCore.getInstance().getInitConfig().isOverseas()) {
                    path = "datareceiver/receive/v1/debugApi";
                    break;
                }
            case DOMAIN_BATCH_TYPE:
                path = "datareceiver/receive/v1/api";
                break;
            case DOMAIN_RECEIVER_TYPE:
                path = "receiver/api/sdk/attr/v3";
                break;
            case DOMAIN_NEW_RULE_TYPE:
                path = "rule/config/get";
                break;
            case DOMAIN_FETCH_RECOMMEND_TYPE:
                path = "receiver/api/sdk/deeplink";
                break;
            case DOMAIN_HI_VISIONS_TYPE:
                path = "getSeAdd";
                break;
        }
        config.setPath(path);
        configs.put(type, config);
    }

    /**
     * @hide
     */
    public static DomainNameManager getInstance() {
        if (null == instance) {
            synchronized (DomainNameManager.class) {
                if (null == instance) {
                    instance = new DomainNameManager();
                }
            }
        }
        return instance;
    }


    /**
     * Runs the same checks as applyCustomDomain but only reports the result; an empty config
     * counts as valid, while a disabled one or one without a receiver domain does not.
     */
    public boolean isDomainValid(CustomDomainConfig config) {
        if (JsonValidator.isEmptyObject(config)) {
            return true;
        }
        if (!config.isEnable()) {
            SdkLogger.error("SolarEngineUtils", "customDomain getEnable is false");
            return false;
        }
        if (JsonValidator.isEmptyString(config.getReceiverDomain())) {
            SdkLogger.error("SolarEngineUtils", "receiverDomain not found !");
            return false;
        }

        return true;
    }

    public DomainConfig getConfig(int type) {
        return configs.get(type);
    }

    public final void init() {
        loadDefaultDomains();
    }

    /**
     * @hide
     * @param config CustomDomainConfig
     */
    public void applyCustomDomain(CustomDomainConfig config) {
        // An empty, disabled or receiver-less config leaves the default entries and the
        // custom-domain flag untouched.
        if (JsonValidator.isEmptyObject(config)) {
            return;
        }
        if (!config.isEnable()) {
            SdkLogger.error("SolarEngineUtils", "customDomain getEnable is false");
            return;
        }
        if (JsonValidator.isEmptyString(config.getReceiverDomain())) {
            SdkLogger.error("SolarEngineUtils", "receiverDomain not found !");
            return;
        }
        // Set before the entries are rewritten; from here on the update methods refuse changes.
        DomainNameManager.isCustomDomainName = true;

        // Realtime and batch both use the receiver domain with the TCP gateway host, and
        // fetch-recommend and hi-visions get no TCP host. The rule types use the rule domain,
        // which is not checked above.
        registerDomain(DomainNameManager.DOMAIN_RULE_TYPE, config.getRuleDomain(), config.getTcpRuleDomain());
        registerDomain(DomainNameManager.DOMAIN_REALTIME_TYPE, config.getReceiverDomain(), config.getTcpGatewayDomain());
        registerDomain(DomainNameManager.DOMAIN_BATCH_TYPE, config.getReceiverDomain(), config.getTcpGatewayDomain());
        registerDomain(DomainNameManager.DOMAIN_RECEIVER_TYPE, config.getReceiverDomain(), config.getTcpReceiverDomain());
        registerDomain(DomainNameManager.DOMAIN_NEW_RULE_TYPE, config.getRuleDomain(), config.getTcpRuleDomain());
        registerDomain(DomainNameManager.DOMAIN_FETCH_RECOMMEND_TYPE, config.getReceiverDomain(), null);
        registerDomain(DomainNameManager.DOMAIN_HI_VISIONS_TYPE, config.getReceiverDomain(), null);
        String result = "\nreceiverDomain: " + config.getReceiverDomain();
        result += "\nruleDomain: " + config.getRuleDomain();
        result += "\ntcpReceiverDomain: " + config.getTcpReceiverDomain();
        result += "\ntcpRuleDomain: " + config.getTcpRuleDomain();
        result += "\ntcpGatewayDomain: " + config.getTcpGatewayDomain();
        SdkLogger.error("DomainNameManager", "CustomDomain: " + result);
    }

    /**
     * Called from the constructor through init; overseas configs use the receiver TCP host for
     * realtime and batch, others the gateway host.
     */
    public final void loadDefaultDomains() {

        registerDomain(DomainNameManager.DOMAIN_RULE_TYPE, "https://rule-api.sdk-host.example/", "tcp-rule.sdk-host.example");
        registerDomain(DomainNameManager.DOMAIN_NEW_RULE_TYPE, "https://rule-api.sdk-host.example/", "tcp-rule.sdk-host.example");
        if (SdkCore.getInstance().getInitConfig().isOverseas()) {
            registerDomain(DomainNameManager.DOMAIN_REALTIME_TYPE, "https://receiver-api.sdk-host.example/", "tcp-receiver.sdk-host.example");
            registerDomain(DomainNameManager.DOMAIN_BATCH_TYPE, "https://receiver-api.sdk-host.example/", "tcp-receiver.sdk-host.example");
        } else {
            registerDomain(DomainNameManager.DOMAIN_REALTIME_TYPE, "https://receiver-api.sdk-host.example/", "tcp-gateway.sdk-host.example");
            registerDomain(DomainNameManager.DOMAIN_BATCH_TYPE, "https://receiver-api.sdk-host.example/", "tcp-gateway.sdk-host.example");
        }
        registerDomain(DomainNameManager.DOMAIN_RECEIVER_TYPE, "https://receiver-api.sdk-host.example/", "tcp-receiver.sdk-host.example");
        registerDomain(DomainNameManager.DOMAIN_FETCH_RECOMMEND_TYPE, "https://receiver-api.sdk-host.example/", null);
        registerDomain(DomainNameManager.DOMAIN_HI_VISIONS_TYPE, "", null);
    }


    /**
     * @hide
     * @param type int
     * @param domain String
     */
    public void updateHttpDomain(int type, String domain) {
        // A null domain is ignored without a log line; an unknown type is logged and ignored.
        if (domain == null) {
            return;
        }
        if (isCustomDomainName) {
            SdkLogger.error("DomainNameManager", "isCustomDomainName no support Setting !");
            return;
        }
        DomainConfig config = getConfig(type);
        if (config != null) {
            config.setDomain(domain);
        } else {
            SdkLogger.error("DomainNameManager", "updateHttpDomainFromSetting not found type: " + type);
        }
    }

    /**
     * @hide
     * @param type int
     * @param path String
     */
    public void updateHttpPath(int type, String path) {
        // Unlike the other update methods, an unknown type is ignored here without a log line.
        if (path == null) {
            return;
        }
        if (isCustomDomainName) {
            SdkLogger.error("DomainNameManager", "isCustomDomainName no support Setting !");
            return;
        }
        DomainConfig config = getConfig(type);
        if (config != null) {
            config.setPath(path);
        }
    }

    /**
     * @hide
     * @param type int
     * @param tcpHost String
     */
    public void updateTcpHost(int type, String tcpHost) {
        // Same rules as updateHttpDomain, applied to the TCP host.
        if (tcpHost == null) {
            return;
        }
        if (isCustomDomainName) {
            SdkLogger.error("DomainNameManager", "isCustomDomainName no support Setting !");
            return;
        }

        DomainConfig config = getConfig(type);
        if (config != null) {
            config.setTcpDomain(tcpHost);
        } else {
            SdkLogger.error("DomainNameManager", "updateTcpHostFromSetting not found type: " + type);
        }

    }


    /**
     * @hide
     */
    public static class DomainConfig {
        /**
         * @hide
         */
        public final int type;
        /**
         * @hide
         */
        public String domain;
        /**
         * @hide
         */
        public String path;
        /**
         * @hide
         */
        public String tcpDomain;
        /**
         * @hide
         */
        public int port;

        /**
         * path starts null here and is filled by registerDomain right after construction.
         */
        public DomainConfig(int type, String domain, String tcpDomain, int port) {
            this.type = type;
            this.domain = domain;
            this.tcpDomain = tcpDomain;
            this.port = port;
        }

        public String getDomain() {
            return domain;
        }

        public String getTcpDomain() {
            return tcpDomain;
        }

        public int getPort() {
            return port;
        }

        public String getPath() {
            return path;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setTcpDomain(String tcpDomain) {
            this.tcpDomain = tcpDomain;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

}
