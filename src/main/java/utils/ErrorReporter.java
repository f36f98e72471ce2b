/*
 * Builds diagnostic records for attribution requests and reads the attribution result cached in
 * LocalStore.
 */
package utils;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.core.SdkCore;

/**
 * 归因请求的诊断记录与缓存的归因结果
 */
public final class ErrorReporter {

    private ErrorReporter() {}

    /**
     * @param duration 请求耗时（毫秒）；-2 为超时，-1 为其它错误
     */
    public static JSONObject build(String protocol, String uri, long logId, long duration) {
        JSONObject record = new JSONObject();
        try {
            // Example: protocol "tcp", uri "/v1/attribution", logId 3 and duration -2 record a
            // timed-out request.
            record.put("protocol", protocol).put("uri", uri).put("log_id", logId).put("duration", duration);
        } catch (JSONException e) {
            SdkCore.getInstance().getLogger().logException(e);
        }
        return record;
    }

    /** 缓存的归因结果，没有时为 null */
    public static JSONObject getAttribution() {
        String cache = LocalStore.getString("attribution_cache");
        try {
            // An empty or missing cache gives null, as does cached text that is not valid JSON.
            return common.Checks.isEmpty(cache) ? null : new JSONObject(cache);
        } catch (JSONException e) {
            return null;
        }
    }
}
