/*
 * Static helpers for null and emptiness tests, custom event name rules, and builders that turn
 * preset event arguments into JSONObjects with the SDK's underscore-prefixed keys. Every builder
 * goes through build(), which pairs its arguments as key then value.
 */
package common;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.core.Config;
import model.DeepLinkData;

/**
 * 判空、事件名校验与预置事件属性的构建
 */
public final class Checks {

    private Checks() {}

    /**
     * Null and empty both count as empty, so isNotEmpty needs at least one character.
     */
    public static boolean isEmpty(String value) { return value == null || value.isEmpty(); }
    public static boolean isEmpty(JSONObject value) { return value == null || value.length() == 0; }
    /**
     * For Config, empty means only null.
     */
    public static boolean isEmpty(Config value) { return value == null; }
    public static boolean isNotEmpty(String value) { return !isEmpty(value); }
    public static boolean isNull(Object value) { return value == null; }
    public static boolean isNotNull(Object value) { return value != null; }

    /** 自定义事件名：非空，且不以 SDK 保留的 "_" 开头 */
    public static boolean isValidEventName(String name) {
        // For example, "login" passes, while "", null and "_login" fail.
        return isNotEmpty(name) && !name.startsWith("_");
    }

    /** 按 key, value, key, value… 构建属性，值为 null 的 key 不写入 */
    private static JSONObject build(Object... keyValues) {
        // Expects an even number of arguments: each even index holds a String key, and the next
        // index holds its value.
        JSONObject properties = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                // Primitives arrive boxed; a null value is handled by org.json's put, which
                // removes the key instead of storing null.
                properties.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A value that JSONObject rejects, such as a NaN amount, stops the loop: the keys
            // before it stay and the later ones are missing.
            analytics.core.SdkCore.getInstance().getLogger().logException(e);
        }
        return properties;
    }

    /**
     * Register and login share _account_id and differ only in the name of the method key.
     */
    public static JSONObject buildRegister(String accountId, String method) {
        return build("_account_id", accountId, "_register_method", method);
    }

    public static JSONObject buildLogin(String accountId, String method) {
        return build("_account_id", accountId, "_login_method", method);
    }

    public static JSONObject buildOrder(String orderId, String productName, double amount, String currency, String status) {
        return build("_order_id", orderId, "_product_name", productName, "_amount", amount, "_currency", currency, "_status", status);
    }

    /**
     * Puts nine pairs; quantity is boxed as an Integer, and price and amount as Doubles.
     */
    public static JSONObject buildPurchase(String orderId, String productId, double amount, String currency, int quantity,
                                           double price, String status, String payType, String productName) {
        return build("_order_id", orderId, "_product_id", productId, "_amount", amount, "_currency", currency, "_quantity", quantity,
                "_price", price, "_status", status, "_pay_type", payType, "_product_name", productName);
    }

    /**
     * adType is stored as a number and the other identifiers as strings.
     */
    public static JSONObject buildAdImpression(String adPlatform, String adUnitId, String adNetwork, String adSlotId,
                                               double revenue, String currency, String precision, int adType) {
        return build("_ad_platform", adPlatform, "_ad_unit_id", adUnitId, "_ad_network", adNetwork, "_ad_slot_id", adSlotId,
                "_revenue", revenue, "_currency", currency, "_precision", precision, "_ad_type", adType);
    }

    public static JSONObject buildAdClick(String adPlatform, int adType, String adNetwork, String adUnitId) {
        return build("_ad_platform", adPlatform, "_ad_type", adType, "_ad_network", adNetwork, "_ad_unit_id", adUnitId);
    }

    /**
     * clickTime and installTime are stored as given, as longs; extra is a plain string value.
     */
    public static JSONObject buildAttr(String mediaSource, String campaign, String adGroup, String ad, String keyword, String channel,
                                       double cost, String currency, long clickTime, long installTime, String extra) {
        return build("_media_source", mediaSource, "_campaign", campaign, "_ad_group", adGroup, "_ad", ad, "_keyword", keyword,
                "_channel", channel, "_cost", cost, "_currency", currency, "_click_time", clickTime, "_install_time", installTime, "_extra", extra);
    }

    /**
     * The layer id goes in as an int alongside two string ids.
     */
    public static JSONObject buildAbTesting(String experimentId, String experimentGroupId, int layerId) {
        return build("_experiment_id", experimentId, "_experiment_group_id", experimentGroupId, "_layer_id", layerId);
    }

    /**
     * data must be non-null, since its getters are called directly; the params are wrapped in a
     * new JSONObject under _params.
     */
    public static JSONObject buildDeepLinkProperties(DeepLinkData data, String deeplink, String from) {
        return build("_sedp_link", data.getSedpLink(), "_turl_id", data.getTurlId(), "_se_from", from,
                "_deeplink_url", deeplink, "_params", new JSONObject(data.getParams()));
    }
}
