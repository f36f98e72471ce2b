/*
 * Thin wrapper over android.util.Log; String.valueOf turns a null message or exception into "null"
 * instead of failing.
 */
package analytics.core;

import android.util.Log;

/**
 * SDK 日志输出
 */
public final class SdkLogger {

    public void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void logException(Throwable e) {
        Log.e("SdkLogger", String.valueOf(e), e);
    }
}
