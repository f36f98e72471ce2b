/*
 * Builds server addresses from the analytics.server system property, read again on every call,
 * with a fixed default host.
 */
package request;

/**
 * 服务器地址
 * 所有地址都来自系统属性 analytics.server（host 或 host:port）
 */
public final class UrlConfig {

    public static final String SERVER_PROPERTY = "analytics.server";
    private static final String DEFAULT_SERVER = "collector.analytics.example.com";

    private UrlConfig() {}

    private static String server() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static String getSettingTcpHost() { return server(); }
    public static String getAttributionTcpHost() { return server(); }
    public static String getSettingUri() { return "/v1/settings"; }
    public static String getAttributionUri() { return "/v1/attribution"; }
    /** 事件上传地址 */
    public static String getUploadUrl() { return "http://" + server() + "/v1/events"; }
}
