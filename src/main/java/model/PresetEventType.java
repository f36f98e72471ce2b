/*
 * Lists the two SDK-owned events that can carry preset properties, each mapped to its tracking
 * EventType.
 */
package model;

import tracking.EventType;

/**
 * 可预置属性的 SDK 自有事件
 */
public enum PresetEventType {
    APP_INSTALL(EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL),
    APP_START(EventType.TRACK_EVENT_TYPE_APPLICATION_START);

    private final EventType eventType;

    PresetEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
