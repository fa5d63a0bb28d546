/*
 * Holds custom backend hosts in final public fields set once by the constructor, with one getter
 * per field.
 */
package app.config;

/**
 * Custom backend hosts. HTTP domains are URL prefixes ending in "/"; TCP domains are "host" or
 * "host:port".
 */
public class CustomDomainConfig {
    /**
     * Stored as given; nothing in this class compares it with the domain values.
     */
    public final boolean enable;
    public final String receiverDomain;
    public final String ruleDomain;
    /**
     * The TCP values are kept exactly as passed, "host" or "host:port", and no default port is
     * added here.
     */
    public final String tcpReceiverDomain;
    public final String tcpRuleDomain;
    public final String tcpGatewayDomain;

    public CustomDomainConfig(boolean enable, String receiverDomain, String ruleDomain,
                              String tcpReceiverDomain, String tcpRuleDomain, String tcpGatewayDomain) {
        this.enable = enable;
        this.receiverDomain = receiverDomain;
        this.ruleDomain = ruleDomain;
        this.tcpReceiverDomain = tcpReceiverDomain;
        this.tcpRuleDomain = tcpRuleDomain;
        this.tcpGatewayDomain = tcpGatewayDomain;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getReceiverDomain() {
        return receiverDomain;
    }

    public String getRuleDomain() {
        return ruleDomain;
    }

    public String getTcpReceiverDomain() {
        return tcpReceiverDomain;
    }

    public String getTcpRuleDomain() {
        return tcpRuleDomain;
    }

    public String getTcpGatewayDomain() {
        return tcpGatewayDomain;
    }
}
