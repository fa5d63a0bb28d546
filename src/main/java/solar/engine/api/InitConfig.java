/*
 * SdkConfigBuilder writes straight into a single InitConfig and returns that same object from
 * build. Since its fields and setters are public, a built config can still be changed afterwards.
 * isDeferredDelayDeeplink, isOaidEnabled and setDataCollectEnabled each forward to another member,
 * so each alias shares one field with its partner.
 */
package solar.engine.api;

import com.reyun.solar.engine.partner.PartnerSDK;

import java.util.List;

import app.config.CustomDomainConfig;

/**
 * The host's SDK settings, made with {@link SdkConfigBuilder}. Flags default to false, except
 * 2G reporting, Android id and OAID collection.
 */
public class InitConfig {
    /**
     * The flags are volatile, so a value written on one thread is seen by readers on other threads
     * without locking.
     */
    public volatile boolean debug;
    public volatile boolean debugModel;
    public volatile boolean overseas;
    public volatile boolean enableDelayDeepLink;
    public volatile boolean coppaEnabled;
    public volatile boolean gdprEnabled;
    public volatile boolean kidsAppEnabled;
    public volatile boolean enableImei;
    public volatile boolean enableAndroidID = true;
    public volatile boolean enableOAID = true;
    /**
     * This is a boxed Boolean so that "not set" (null) is distinct from false. Only the builder's
     * setOaidRetryDisabled gives it a value.
     */
    public volatile Boolean oaidRetryDisabled;
    public volatile boolean supportMultiProcess;
    public volatile boolean tcpReceiverEnabled;
    public volatile boolean enable2GReporting = true;
    /**
     * These three references are null unless the builder set them.
     */
    public CustomDomainConfig domainConfig;
    public List<PartnerSDK> partnerConfigs;
    public AttributionCallback attributionCallback;
    /**
     * Replaced rather than changed by setRemoteConfigEnabled, because its flag is final.
     */
    public RemoteConfigEndpoint remoteConfigEndpoint = new RemoteConfigEndpoint(false);

    public boolean isDebug() {
        return debug;
    }

    public boolean isDebugModel() {
        return debugModel;
    }

    public boolean isOverseas() {
        return overseas;
    }

    public boolean isEnableDelayDeepLink() {
        return enableDelayDeepLink;
    }

    /**
     * Reads the same enableDelayDeepLink field as isEnableDelayDeepLink.
     */
    public boolean isDeferredDelayDeeplink() {
        return isEnableDelayDeepLink();
    }

    public boolean isCoppaEnabled() {
        return coppaEnabled;
    }

    public boolean isGdprEnabled() {
        return gdprEnabled;
    }

    public boolean isKidsAppEnabled() {
        return kidsAppEnabled;
    }

    public boolean isEnableImei() {
        return enableImei;
    }

    public boolean isEnableAndroidID() {
        return enableAndroidID;
    }

    public boolean isEnableOAID() {
        return enableOAID;
    }

    /**
     * Reads the same enableOAID field as isEnableOAID.
     */
    public boolean isOaidEnabled() {
        return isEnableOAID();
    }

    /**
     * Null when the host did not set it.
     */
    public Boolean isOaidRetryDisabled() {
        return oaidRetryDisabled;
    }

    public boolean isSupportMultiProcess() {
        return supportMultiProcess;
    }

    public boolean isTcpReceiverEnabled() {
        return tcpReceiverEnabled;
    }

    public boolean isEnable2GReporting() {
        return enable2GReporting;
    }

    public CustomDomainConfig getDomainConfig() {
        return domainConfig;
    }

    public List<PartnerSDK> getPartnerConfigs() {
        return partnerConfigs;
    }

    public AttributionCallback getAttributionCallback() {
        return attributionCallback;
    }

    public RemoteConfigEndpoint getRemoteConfigEndpoint() {
        return remoteConfigEndpoint;
    }

    /**
     * Sets the debug-model flag.
     */
    public void setDebugEnabled(boolean debugModel) {
        this.debugModel = debugModel;
    }

    public void setEnable2GReporting(boolean enable2GReporting) {
        this.enable2GReporting = enable2GReporting;
    }

    public void setGdprArea(boolean gdprEnabled) {
        this.gdprEnabled = gdprEnabled;
    }

    /**
     * Forwards to setGdprArea, so this writes gdprEnabled with the value stored as given, not
     * inverted.
     */
    public void setDataCollectEnabled(boolean gdprEnabled) {
        setGdprArea(gdprEnabled);
    }

    public static class SdkConfigBuilder {
        /**
         * Created together with the builder, so every setter writes into this one object. build
         * hands it out without copying, so setters called after build still change the config
         * already handed out.
         */
        public final InitConfig config = new InitConfig();

        public SdkConfigBuilder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public SdkConfigBuilder setDebugModel(boolean debugModel) {
            config.debugModel = debugModel;
            return this;
        }

        public SdkConfigBuilder setOverseas(boolean overseas) {
            config.overseas = overseas;
            return this;
        }

        public SdkConfigBuilder setEnableDelayDeepLink(boolean enableDelayDeepLink) {
            config.enableDelayDeepLink = enableDelayDeepLink;
            return this;
        }

        public SdkConfigBuilder setCoppaEnabled(boolean coppaEnabled) {
            config.coppaEnabled = coppaEnabled;
            return this;
        }

        public SdkConfigBuilder setGdprArea(boolean gdprEnabled) {
            config.gdprEnabled = gdprEnabled;
            return this;
        }

        public SdkConfigBuilder setKidsAppEnabled(boolean kidsAppEnabled) {
            config.kidsAppEnabled = kidsAppEnabled;
            return this;
        }

        public SdkConfigBuilder setEnableImei(boolean enableImei) {
            config.enableImei = enableImei;
            return this;
        }

        public SdkConfigBuilder setEnableAndroidID(boolean enableAndroidID) {
            config.enableAndroidID = enableAndroidID;
            return this;
        }

        public SdkConfigBuilder setEnableOAID(boolean enableOAID) {
            config.enableOAID = enableOAID;
            return this;
        }

        public SdkConfigBuilder setOaidRetryDisabled(boolean oaidRetryDisabled) {
            // The boolean is autoboxed, so once this is called the field is never null again.
            config.oaidRetryDisabled = oaidRetryDisabled;
            return this;
        }

        public SdkConfigBuilder setSupportMultiProcess(boolean supportMultiProcess) {
            config.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public SdkConfigBuilder setTcpReceiverEnabled(boolean tcpReceiverEnabled) {
            config.tcpReceiverEnabled = tcpReceiverEnabled;
            return this;
        }

        public SdkConfigBuilder setEnable2GReporting(boolean enable2GReporting) {
            config.enable2GReporting = enable2GReporting;
            return this;
        }

        public SdkConfigBuilder setCustomDomainConfig(CustomDomainConfig domainConfig) {
            config.domainConfig = domainConfig;
            return this;
        }

        public SdkConfigBuilder setPartnerConfigs(List<PartnerSDK> partnerConfigs) {
            config.partnerConfigs = partnerConfigs;
            return this;
        }

        public SdkConfigBuilder setAttributionCallback(AttributionCallback attributionCallback) {
            config.attributionCallback = attributionCallback;
            return this;
        }

        public SdkConfigBuilder setRemoteConfigEnabled(boolean enabled) {
            // A new endpoint is made on each call, since its flag is final, and the last call
            // wins.
            config.remoteConfigEndpoint = new RemoteConfigEndpoint(enabled);
            return this;
        }

        public InitConfig build() {
            // Repeated calls return the same instance.
            return config;
        }
    }
}
