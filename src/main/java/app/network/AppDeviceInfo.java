package app.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request's connection config: one or more ways to reach the server (HTTP URLs or socket
 * addresses), one of them marked as the first to try.
 */
public class AppDeviceInfo {
    public final List<ConnConfig> configs;
    public final int retryCount;

    public AppDeviceInfo(List<ConnConfig> configs, int retryCount) {
        this.configs = Collections.unmodifiableList(configs);
        this.retryCount = retryCount;
    }

    /**
     * The marked config, else the first; null when there is none.
     */
    public ConnConfig getConnConfig() {
        return configs.isEmpty() ? null : configs.get(0);
    }

    /**
     * The configs in the order the queue tries them: the marked one first.
     */
    public List<ConnConfig> getConnConfigs() {
        return configs;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public static class Builder {
        public final List<ConnConfig> configs = new ArrayList<>();
        public int markedIndex = -1;
        public int retryCount;

        public Builder setConfig(ConnConfig config, boolean marked) {
            if (config != null) {
                if (marked && markedIndex < 0) {
                    markedIndex = configs.size();
                }
                configs.add(config);
            }
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public AppDeviceInfo build() {
            List<ConnConfig> ordered = new ArrayList<>(configs);
            if (markedIndex > 0) {
                ordered.add(0, ordered.remove(markedIndex));
            }
            return new AppDeviceInfo(ordered, retryCount);
        }
    }

    /**
     * One way to reach the server. Protocol type 2 is HTTP (url is the full URL); any other is a
     * socket to url = "host:port", over which the request goes as an HTTP/1.1 message to path.
     */
    public static class ConnConfig {
        public final int protocolType;
        public final int domainType;
        public final String url;
        public final String userDomain;
        public final String path;
        public final int timeoutMs;

        public ConnConfig(int protocolType, int domainType, String url, String userDomain, String path, int timeoutMs) {
            this.protocolType = protocolType;
            this.domainType = domainType;
            this.url = url;
            this.userDomain = userDomain;
            this.path = path;
            this.timeoutMs = timeoutMs;
        }

        public static ConnConfig http(int domainType, String url, String userDomain, int timeoutMs) {
            return new ConnConfig(2, domainType, url, userDomain, null, timeoutMs);
        }

        /**
         * hostPort is "host" or "host:port"; defaultPort applies to the first.
         */
        public static ConnConfig socket(int domainType, String hostPort, int defaultPort, String path, int timeoutMs) {
            String address = hostPort.contains(":") ? hostPort : hostPort + ":" + defaultPort;
            return new ConnConfig(1, domainType, address, hostPort, path, timeoutMs);
        }

        public int getProtocolType() {
            return protocolType;
        }

        public String getUrl() {
            return url;
        }

        public String getUserDomain() {
            return userDomain;
        }

        public int getTimeoutMs() {
            return timeoutMs;
        }
    }
}
