/*
 * Times custom events by name using SystemClock.elapsedRealtime, which wall-clock changes don't
 * affect.
 */
package common;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义事件计时
 */
public final class EventTimer {

    private static final Map<String, Long> START_TIMES = new HashMap<>();

    private EventTimer() {}

    public static synchronized void start(String name) {
        START_TIMES.put(name, SystemClock.elapsedRealtime());
    }

    /**
     * 结束计时
     *
     * @return 从 start 起经过的毫秒数；未开始计时返回 -1
     */
    public static synchronized long finish(String name) {
        // Removing the entry makes a second finish for the same name return -1; starting twice
        // restarts the timer from the later call.
        Long start = START_TIMES.remove(name);
        return start == null ? -1L : SystemClock.elapsedRealtime() - start;
    }
}
