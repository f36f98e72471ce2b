/*
 * Handles final TCP failures: both methods report an error through EventLogger, and the
 * attribution path also notifies the configured attribution listener with ATTRIBUTION_TCP_FAILED.
 */
package analytics.core;

/**
 * TCP 请求多次失败后的处理
 */
public final class RetryPolicy {

    /** 归因请求多次失败时回调的错误码 */
    public static final int ATTRIBUTION_TCP_FAILED = 1001;

    private static final String LOG_TAG = "RetryPolicy";

    private static final class Holder {
        private static final RetryPolicy instance = new RetryPolicy();
        public static RetryPolicy get() { return instance; }
    }

    public static RetryPolicy getInstance() {
        return Holder.get();
    }

    private RetryPolicy() {}

    /** 设置拉取失败：继续使用当前设置，并记录失败 */
    public void onSettingTcpFailed() {
        utils.EventLogger.reportError(20006, "get setting failed", null, LOG_TAG, "onSettingTcpFailed()", 3);
    }

    /** 归因请求失败：通知归因回调 */
    public void onAttributionTcpFailed() {
        // The code is both appended to the message and passed to the listener.
        utils.EventLogger.reportError(20009, "get attribution failed,errorCode:" + ATTRIBUTION_TCP_FAILED, null, LOG_TAG, "onAttributionTcpFailed()", 3);
        // The listener comes from the Config passed to SdkCore.initialize; when none was set, the
        // failure is only reported.
        AttributionListener listener = SdkCore.getInstance().getConfig().getAttributionCallback();
        if (common.Checks.isNotNull(listener)) {
            listener.onAttributionFail(ATTRIBUTION_TCP_FAILED);
        }
    }
}
