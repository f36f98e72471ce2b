/*
 * Decides when to fetch settings and attribution over TCP, using timestamps kept in LocalStore.
 * start() requests settings only once the stored setting_request_time has passed, and
 * fetchAttribution() stamps the first attribution attempt and then sends the request.
 */
package analytics.core;

import utils.LocalStore;

/**
 * 拉取设置与归因
 */
public final class AttributionWorker {

    private static final class Holder {
        private static final AttributionWorker instance = new AttributionWorker();
        public static AttributionWorker get() { return instance; }
    }

    public static AttributionWorker getInstance() {
        return Holder.get();
    }

    private AttributionWorker() {}

    /** 到了 setting_request_time 才重新拉取设置 */
    public void start() {
        // With no stored time the default 0 is already past, so the first call always requests
        // settings.
        if (System.currentTimeMillis() >= LocalStore.getLong("setting_request_time", 0L)) {
            TcpRequestManager.getInstance().requestSettings();
        }
    }

    /** 记录首次归因请求时间后请求归因 */
    public void fetchAttribution() {
        if (LocalStore.getLong("first_request_attr_time", 0L) <= 0L) {
            LocalStore.putLong("first_request_attr_time", System.currentTimeMillis());
        }
        TcpRequestManager.getInstance().requestAttribution();
    }
}
