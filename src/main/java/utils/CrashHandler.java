/*
 * Installs a default uncaught-exception handler that first reports the crash through EventLogger
 * with code 20001, then passes it to the handler that was set before.
 */
package utils;

import android.content.Context;
import android.util.Log;

/**
 * 记录未捕获的异常，再交给原来的处理器
 */
public final class CrashHandler {

    private CrashHandler() {}

    public static void init(Context context) {
        // Captured before it is replaced, so each init call wraps whatever handler is current at
        // that moment.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            EventLogger.reportError(20001, e.toString(), Log.getStackTraceString(e), "CrashHandler", "uncaughtException()", 0);
            // With no earlier handler, the crash is only reported.
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
