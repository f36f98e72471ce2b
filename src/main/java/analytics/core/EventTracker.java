/*
 * Enriches every tracked event with shared attributes at the moment of the call, then hands it to
 * a lazily created TrackDispatcher for storage. track() finishes any event timer, merges the
 * collected device facts, adds identity, session and timing fields from SdkCore, and builds
 * _custom_properties from super, preset and event properties. A JSON failure is logged, but the
 * event is still dispatched with whatever was filled in.
 */
package analytics.core;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import common.EventTimer;
import tracking.EventPayload;
import tracking.EventType;
import tracking.TrackEvent;

/**
 * 事件入口：每个事件都经过这里
 * 记录调用时刻的公共属性后交给 TrackDispatcher 入库
 */
public final class EventTracker {

    private static final String LOG_TAG = "EventTracker";

    private static final class Holder {
        private static final EventTracker instance = new EventTracker();
        public static EventTracker get() { return instance; }
    }

    public static EventTracker getInstance() {
        return Holder.get();
    }

    private TrackDispatcher dispatcher;

    private EventTracker() {}

    /**
     * Created on first use under the lock, so concurrent first calls share one dispatcher.
     */
    private synchronized TrackDispatcher dispatcher() {
        if (dispatcher == null) {
            dispatcher = new TrackDispatcher();
        }
        return dispatcher;
    }

    /**
     * 采集事件
     *
     * @param event 事件
     */
    public void track(TrackEvent event) {
        // A null event is dropped before anything touches SdkCore.
        if (common.Checks.isNull(event)) {
            return;
        }
        SdkCore core = SdkCore.getInstance();
        EventPayload payload = event.getPayload();
        EventType type = payload.getType();
        long now = System.currentTimeMillis();
        try {
            if (type == EventType.TRACK_EVENT_TYPE_TIMER_EVENT) {
                // A timer event whose timer was never started is dropped.
                long duration = EventTimer.finish(payload.getName());
                if (duration < 0) {
                    core.getLogger().log(LOG_TAG, "timer not started: " + payload.getName());
                    return;
                }
                payload.getProperties().put("_duration", duration);
            }
            UserInfo user = core.getUserInfo();
            JSONObject attributes = payload.getAttributes();
            // Facts go in first, so the fixed fields put afterwards replace any fact with the same
            // key; facts are null before SdkInitializer.init, and putAll skips them.
            putAll(attributes, common.SdkInitializer.getFacts());
            attributes.put("_ts", now)
                    .put("_appkey", core.getAppKey())
                    .put("_distinct_id", user.getDistinctId())
                    .put("_distinct_id_type", user.getDistinctIdType())
                    .put("_account_id", user.getAccountId())
                    .put("_visitor_id", user.getVisitorId())
                    .put("_channel", user.getChannel())
                    .put("_uuid", user.getUuid())
                    .put("_log_count", DataCollationManager.getInstance().nextLogCount(type))
                    .put("_session_id", core.getSessionManager().getSessionId())
                    .put("_is_first_day", core.getFirstDayInfo().contains(now))
                    .put("_sdk_source", core.getSdkSource())
                    .put("_is_gdpr_area", core.getSettings().isGdprArea());
            // Super properties first, then preset-event properties, then the event's own custom
            // properties, each overriding the one before.
            JSONObject custom = core.getSuperProperties(core.getContext()).get();
            // get() parses a fresh object from preferences, so these merges never change the
            // stored super properties.
            putAll(custom, PresetEventRegistry.getInstance().get(type));
            putAll(custom, payload.getCustomProperties());
            attributes.put("_custom_properties", custom);
        } catch (JSONException e) {
            core.getLogger().logException(e);
        }
        // This is also reached after a JSONException, so a partly enriched event is still stored.
        dispatcher().dispatch(event);
    }

    /**
     * Copies each key of source into target, replacing existing keys; a null source is a no-op.
     */
    private static void putAll(JSONObject target, JSONObject source) throws JSONException {
        if (common.Checks.isNull(source)) {
            return;
        }
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            target.put(key, source.opt(key));
        }
    }
}
