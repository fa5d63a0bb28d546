/*
 * Holds reporting settings: three numeric limits, a data builder, a listener and a request sender.
 * They are built through a fluent builder whose numeric setters fall back to defaults on
 * out-of-range values. The config copies the builder's values when built, so later builder changes
 * do not touch configs that already exist.
 */
package report;

import app.network.RequestSender;

/**
 * Every field except requestSender is fixed at build time.
 */
public class TrackConfig {
    public final int maxCount;
    public final int timeoutMillis;
    public final int maxRetryCount;
    public final ReportDataBuilder reporter;
    public RequestSender requestSender;
    public final ReportListener listener;

    /**
     * Reads through the builder's static getters. Reporter, listener and sender are taken as
     * references, and none of them is checked for null.
     */
    public TrackConfig(TrackConfigBuilder builder) {
        this.maxCount = TrackConfigBuilder.getMaxCount(builder);
        this.timeoutMillis = TrackConfigBuilder.getTimeoutMillis(builder);
        this.maxRetryCount = TrackConfigBuilder.getMaxRetryCount(builder);
        this.reporter = TrackConfigBuilder.getReporter(builder);
        this.listener = TrackConfigBuilder.getListener(builder);
        this.requestSender = TrackConfigBuilder.getRequestSender(builder);
    }

    public static final class TrackConfigBuilder {
        /**
         * Defaults: 50 for maxCount, 15000 ms for timeoutMillis, 200 for maxRetryCount.
         */
        public int maxCount = 50;
        public int timeoutMillis = 15000;
        public int maxRetryCount = 200;
        public ReportDataBuilder reporter;
        public ReportListener listener;
        public RequestSender requestSender;

        /**
         * Static accessors that the TrackConfig constructor uses to read the builder's fields.
         */
        public static int getMaxCount(TrackConfigBuilder builder) {
            return builder.maxCount;
        }

        public static int getTimeoutMillis(TrackConfigBuilder builder) {
            return builder.timeoutMillis;
        }

        public static int getMaxRetryCount(TrackConfigBuilder builder) {
            return builder.maxRetryCount;
        }

        public static ReportDataBuilder getReporter(TrackConfigBuilder builder) {
            return builder.reporter;
        }

        public static ReportListener getListener(TrackConfigBuilder builder) {
            return builder.listener;
        }

        public static RequestSender getRequestSender(TrackConfigBuilder builder) {
            return builder.requestSender;
        }

        public TrackConfigBuilder setReporter(ReportDataBuilder reportDataBuilder) {
            this.reporter = reportDataBuilder;
            return this;
        }

        public TrackConfigBuilder setListener(ReportListener reportListener) {
            this.listener = reportListener;
            return this;
        }

        /**
         * Zero or a negative value restores the 15000 ms default. For example,
         * setTimeoutMillis(-1) leaves 15000, while setTimeoutMillis(3000) keeps 3000.
         */
        public TrackConfigBuilder setTimeoutMillis(int timeoutMillis) {
            if (timeoutMillis <= 0) {
                this.timeoutMillis = 15000;
                return this;
            }
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        /**
         * Unlike the other numeric setters, this one accepts and keeps zero; only negative values
         * restore 200.
         */
        public TrackConfigBuilder setMaxRetryCount(int maxRetryCount) {
            if (maxRetryCount < 0) {
                this.maxRetryCount = 200;
                return this;
            }
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        /**
         * setMaxCount(0) or setMaxCount(-5) gives 50; any positive value is kept.
         */
        public TrackConfigBuilder setMaxCount(int maxCount) {
            if (maxCount <= 0) {
                this.maxCount = 50;
                return this;
            }
            this.maxCount = maxCount;
            return this;
        }

        public TrackConfigBuilder setRequestSender(RequestSender requestSender) {
            this.requestSender = requestSender;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new TrackConfig from the builder's
         * current values.
         */
        public TrackConfig build() {
            return new TrackConfig(this);
        }
    }
}
