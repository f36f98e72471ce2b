/*
 * Wraps a new EventPayload and decides the event name it carries.
 */
package tracking;

import org.json.JSONObject;

/**
 * 一次采集的事件；事件名为空时使用类型的默认事件名
 */
public class TrackEvent {

    private final EventPayload payload;

    public TrackEvent(EventType type, String name, JSONObject attributes, JSONObject properties, JSONObject customProperties) {
        // Example: type APPLICATION_START with name "" gets "_appStart", which LifecycleHelper
        // relies on.
        payload = new EventPayload(type, common.Checks.isEmpty(name) ? type.getEventName() : name, attributes, properties, customProperties);
    }

    public TrackEvent(EventType type, String name, JSONObject properties) {
        // Attributes and custom properties are null here, so the payload gets an empty attributes
        // object.
        this(type, name, null, properties, null);
    }

    public EventPayload getPayload() {
        return payload;
    }

    /** obj 是 TrackEvent 时返回它，否则返回 null */
    public static TrackEvent from(Object obj) {
        // Null input also gives null.
        return obj instanceof TrackEvent ? (TrackEvent) obj : null;
    }
}
