/*
 * Holds one event's data and its encoded record. The name and type are fixed at construction; only
 * the record changes later, through the package-private setter used by EventEncoder.
 */
package tracking;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 事件数据：唯一 key、事件名、公共属性、事件属性、自定义属性，以及编码后的记录
 */
public final class EventPayload {

    /**
     * A new random UUID is generated for each payload.
     */
    private final String key = UUID.randomUUID().toString();
    private final EventType type;
    private final String name;
    private final JSONObject attributes;
    private final JSONObject properties;
    private final JSONObject customProperties;
    /**
     * Volatile so that a record set on one thread is seen by readers on another.
     */
    private volatile String record;

    EventPayload(EventType type, String name, JSONObject attributes, JSONObject properties, JSONObject customProperties) {
        this.type = type;
        this.name = name;
        // Null attributes or properties become empty objects, so encoding and property puts need
        // no null checks; customProperties stays null if given null.
        this.attributes = attributes != null ? attributes : new JSONObject();
        this.properties = properties != null ? properties : new JSONObject();
        this.customProperties = customProperties;
    }

    public String getKey() { return key; }
    public EventType getType() { return type; }
    public String getName() { return name; }
    /** 采集时写入的公共属性 */
    public JSONObject getAttributes() { return attributes; }
    public JSONObject getProperties() { return properties; }
    public JSONObject getCustomProperties() { return customProperties; }
    /** EventEncoder 生成的 JSON 记录，未编码时为 null */
    public String getRecord() { return record; }

    void setRecord(String record) { this.record = record; }
}
