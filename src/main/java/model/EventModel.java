/*
 * Base for event models; it carries an optional custom properties object, stored as given and
 * returned unchanged.
 */
package model;

import org.json.JSONObject;

/**
 * 事件模型基类，带自定义属性
 */
public abstract class EventModel {

    private final JSONObject customProperties;

    protected EventModel(JSONObject customProperties) {
        this.customProperties = customProperties;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }
}
