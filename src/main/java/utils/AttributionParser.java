/*
 * Static helpers around attribution: numbering and logging requests, passing a delayed deep link
 * to the registered listener, copying the cached attribution into ad impression events, and
 * building a user-properties object that unsets keys.
 */
package utils;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.core.AttributionListener;
import analytics.core.SdkCore;
import tracking.TrackEvent;

/**
 * 归因结果的处理
 */
public final class AttributionParser {

    private static final String LOG_TAG = "AttributionParser";
    /**
     * Shared across threads; ids start at 1 and rise by one per request.
     */
    private static final AtomicLong LOG_IDS = new AtomicLong();

    private AttributionParser() {}

    /** 记录一次归因请求的开始，返回其日志 id */
    public static long recordStart(String uri, long startTime) {
        long logId = LOG_IDS.incrementAndGet();
        SdkCore.getInstance().getLogger().log(LOG_TAG, "attribution request " + logId + " to " + uri + " at " + startTime);
        return logId;
    }

    /**
     * 解析归因数据；其中的延迟深度链接（deeplink）交给 setDelayDeepLinkCallback 设置的回调
     *
     * @return 归因结果
     */
    public static JSONObject parse(JSONObject data) {
        JSONObject deeplink = data.optJSONObject("deeplink");
        AttributionListener listener = SdkCore.getInstance().getDelayDeepLinkCallback();
        // Both must exist. Without a listener the deep link is dropped, but the data is still
        // returned.
        if (common.Checks.isNotNull(deeplink) && common.Checks.isNotNull(listener)) {
            listener.onAttributionSuccess(deeplink);
        }
        // Returned unchanged; parsing here only triggers the callback.
        return data;
    }

    /** 广告展示事件带上缓存的归因结果 */
    public static void handleAppImpression(TrackEvent event) {
        JSONObject attribution = ErrorReporter.getAttribution();
        if (common.Checks.isNull(attribution)) {
            return;
        }
        try {
            // Writes into the event's properties in place under "_attribution", replacing any
            // earlier value.
            event.getPayload().getProperties().put("_attribution", attribution);
        } catch (JSONException e) {
            SdkCore.getInstance().getLogger().logException(e);
        }
    }

    /** 要删除的用户属性：每个 key 对应 null */
    public static JSONObject buildUnsetProperties(String... keys) {
        JSONObject properties = new JSONObject();
        // A null array gives an empty object.
        for (int i = 0; keys != null && i < keys.length; i++) {
            // Example: keys "age", "" and "city" give {"age":null,"city":null}; empty and null
            // keys are skipped.
            if (common.Checks.isNotEmpty(keys[i])) {
                try {
                    // JSONObject.NULL keeps the key in the object, whereas putting a plain null
                    // would remove it.
                    properties.put(keys[i], JSONObject.NULL);
                } catch (JSONException e) {
                    SdkCore.getInstance().getLogger().logException(e);
                }
            }
        }
        return properties;
    }
}
