/*
 * Applies the name-based filter rules and writes surviving events to LocalDatabase, choosing the
 * table from Config.isDebug().
 */
package filters;

import java.util.Collection;

import analytics.core.SdkCore;
import database.LocalDatabase;
import request.DataFlusher;
import tracking.EventPayload;
import tracking.TrackEvent;

/**
 * 事件过滤：丢弃设置中过滤规则列出的事件，其余存入本地数据库
 * Debug 模式下存入 debug 表并立即发送
 */
public final class EventFilter {

    private final Collection<String> rules;

    public EventFilter(Collection<String> rules) {
        this.rules = rules;
    }

    public void filter(TrackEvent event) {
        EventPayload payload = event.getPayload();
        // Names must match exactly; a null rule collection filters nothing.
        if (common.Checks.isNotNull(rules) && rules.contains(payload.getName())) {
            SdkCore.getInstance().getLogger().log("EventFilter", "filtered: " + payload.getName());
            return;
        }
        boolean debug = SdkCore.getInstance().getConfig().isDebug();
        LocalDatabase.getInstance().insert(debug ? LocalDatabase.DEBUG_TABLE : LocalDatabase.TRACK_TABLE,
                payload.getKey(), payload.getName(), payload.getRecord());
        if (debug) {
            // Non-debug events wait in the table for a later flush, such as the one triggered when
            // a network becomes available.
            DataFlusher.getInstance().flush(true);
        }
    }
}
