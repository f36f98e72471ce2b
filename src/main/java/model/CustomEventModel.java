/*
 * Holds a custom event: the caller's event name, its own properties object and the shared custom
 * properties. Both JSON objects are kept by reference, so later changes to them show here.
 */
package model;

import org.json.JSONObject;

/**
 * 自定义事件
 */
public final class CustomEventModel extends EventModel {

    private final String eventName;
    private final JSONObject eventProperties;

    public CustomEventModel(String eventName, JSONObject eventProperties, JSONObject customProperties) {
        super(customProperties);
        this.eventName = eventName;
        this.eventProperties = eventProperties;
    }

    public String getEventName() { return eventName; }
    public JSONObject getEventProperties() { return eventProperties; }
}
