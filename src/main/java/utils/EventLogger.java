/*
 * Writes SDK diagnostics as JSON text through SdkCore's logger under one tag.
 */
package utils;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.core.SdkCore;

/**
 * SDK 自身的诊断记录，经 SdkCore 的 logger 输出
 */
public final class EventLogger {

    private static final String LOG_TAG = "EventLogger";

    private EventLogger() {}

    public static void report(JSONObject record) {
        // String.valueOf turns a null record into "null" instead of throwing.
        SdkCore.getInstance().getLogger().log(LOG_TAG, String.valueOf(record));
    }

    public static void reportError(int code, String message, String extra, String tag, String method, int count) {
        try {
            // A JSONException is logged rather than thrown, so callers such as the crash handler
            // carry on.
            report(new JSONObject().put("code", code).put("message", message).put("extra", extra)
                    .put("tag", tag).put("method", method).put("count", count));
        } catch (JSONException e) {
            SdkCore.getInstance().getLogger().logException(e);
        }
    }
}
