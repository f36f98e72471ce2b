/*
 * Singleton map from event type to preset custom properties; EventTracker merges these between the
 * super properties and the event's own properties.
 */
package analytics.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import model.PresetEventType;
import tracking.EventType;

/**
 * SDK 自有事件（安装、启动）的预置自定义属性
 */
public final class PresetEventRegistry {

    /**
     * The Holder defers creation until the first getInstance call, and JVM class initialization
     * makes that creation thread-safe.
     */
    private static final class Holder {
        private static final PresetEventRegistry instance = new PresetEventRegistry();
        public static PresetEventRegistry get() { return instance; }
    }

    public static PresetEventRegistry getInstance() {
        return Holder.get();
    }

    private final Map<EventType, JSONObject> properties = new HashMap<>();

    private PresetEventRegistry() {}

    public synchronized void setProperties(PresetEventType type, JSONObject jsonObject) {
        if (common.Checks.isNull(type)) {
            return;
        }
        // Keyed by the mapped EventType and replacing earlier properties; storing null makes get
        // return null, which EventTracker's merge skips.
        properties.put(type.getEventType(), jsonObject);
    }

    /** 该类型事件的预置属性，没有时为 null */
    public synchronized JSONObject get(EventType type) {
        return properties.get(type);
    }
}
