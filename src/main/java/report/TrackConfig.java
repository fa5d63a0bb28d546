package report;

import app.network.RequestSender;

/**
 * Every field except storage is fixed at build time.
 */
public class TrackConfig {
    public final int maxCount;
    public final int timeoutMillis;
    public final int batchLimit;
    public final ReportDataBuilder reporter;
    public RequestSender storage;
    public final ReportListener listener;

    public TrackConfig(TrackConfigBuilder builder) {
        this.maxCount = TrackConfigBuilder.getMaxCount(builder);
        this.timeoutMillis = TrackConfigBuilder.getTimeoutMillis(builder);
        this.batchLimit = TrackConfigBuilder.getBatchLimit(builder);
        this.reporter = TrackConfigBuilder.getReporter(builder);
        ReferrerInfo legacyReporter = TrackConfigBuilder.getLegacyReporter(builder);
        this.listener = TrackConfigBuilder.getListener(builder);
        this.storage = TrackConfigBuilder.getStorage(builder);
    }

    public static final class TrackConfigBuilder {
        /**
         * Defaults: 50 for maxCount, 15000 ms for timeoutMillis, 200 for batchLimit.
         */
        public int maxCount = 50;
        public int timeoutMillis = 15000;
        public int batchLimit = 200;
        public ReportDataBuilder reporter;
        public ReportListener listener;
        public RequestSender storage;

        public static int getMaxCount(TrackConfigBuilder builder) {
            return builder.maxCount;
        }

        public static int getTimeoutMillis(TrackConfigBuilder builder) {
            return builder.timeoutMillis;
        }

        public static int getBatchLimit(TrackConfigBuilder builder) {
            return builder.batchLimit;
        }

        public static ReportDataBuilder getReporter(TrackConfigBuilder builder) {
            return builder.reporter;
        }

        public static ReferrerInfo getLegacyReporter(TrackConfigBuilder builder) {
            return null;
        }

        public static ReportListener getListener(TrackConfigBuilder builder) {
            return builder.listener;
        }

        public static RequestSender getStorage(TrackConfigBuilder builder) {
            return builder.storage;
        }

        public TrackConfigBuilder setReporter(ReportDataBuilder reportDataBuilder) {
            this.reporter = reportDataBuilder;
            return this;
        }

        public TrackConfigBuilder setListener(ReportListener reportListener) {
            this.listener = reportListener;
            return this;
        }

        public TrackConfigBuilder setTimeoutMillis(int i) {
            // A zero or negative timeout resets to 15000 rather than keeping the previous value.
            if (i <= 0) {
                this.timeoutMillis = 15000;
                return this;
            }
            this.timeoutMillis = i;
            return this;
        }

        public TrackConfigBuilder setBatchLimit(int i) {
            // Only negative values reset to 200. Zero is accepted, unlike in the other two
            // setters.
            if (i < 0) {
                this.batchLimit = 200;
                return this;
            }
            this.batchLimit = i;
            return this;
        }

        public TrackConfigBuilder setMaxCount(int i) {
            // Zero or negative resets to 50. For example, setMaxCount(0) gives 50.
            if (i <= 0) {
                this.maxCount = 50;
                return this;
            }
            this.maxCount = i;
            return this;
        }

        public TrackConfigBuilder setStorage(RequestSender requestSender) {
            this.storage = requestSender;
            return this;
        }

        /**
         * Values are copied at this point, so later builder changes do not reach a config that is
         * already built.
         */
        public TrackConfig build() {
            return new TrackConfig(this);
        }
    }
}
