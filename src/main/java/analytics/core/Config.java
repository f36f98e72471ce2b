/*
 * Immutable initialization options built through the nested Builder: each setter stores one value
 * and returns the builder for chaining, and build() copies the three values into a new Config.
 */
package analytics.core;

/**
 * 初始化配置，由 Config.Builder 创建
 */
public final class Config {

    private final boolean debug;
    private final boolean installReportEnabled;
    private final AttributionListener attributionCallback;

    /**
     * Copies the builder's fields, so later changes to the builder don't affect this Config.
     */
    private Config(Builder builder) {
        this.debug = builder.debug;
        this.installReportEnabled = builder.installReportEnabled;
        this.attributionCallback = builder.attributionCallback;
    }

    /** Debug 模式：事件存入 debug 表并立即发送 */
    public boolean isDebug() { return debug; }
    /** 是否上报安装事件，默认 true */
    public boolean isInstallReportEnabled() { return installReportEnabled; }
    /** 归因结果回调 */
    public AttributionListener getAttributionCallback() { return attributionCallback; }

    /**
     * Defaults are debug off, install reporting on and no attribution callback; a builder can be
     * reused, since build() copies its current values each time.
     */
    public static final class Builder {
        private boolean debug;
        private boolean installReportEnabled = true;
        private AttributionListener attributionCallback;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setInstallReportEnabled(boolean installReportEnabled) {
            this.installReportEnabled = installReportEnabled;
            return this;
        }

        public Builder setAttributionCallback(AttributionListener attributionCallback) {
            this.attributionCallback = attributionCallback;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
