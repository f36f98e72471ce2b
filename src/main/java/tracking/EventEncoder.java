/*
 * Encodes an event into its stored JSON record by adding the encoder key, name, type and
 * properties to the payload's attributes object. That object is changed in place, the resulting
 * text is saved on the same payload, and the same event is returned.
 */
package tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把事件编码为存储和发送用的 JSON 记录
 */
public final class EventEncoder {

    private final String key;

    public EventEncoder(String key) {
        this.key = key;
    }

    /** 编码失败时返回 null */
    public TrackEvent encode(TrackEvent event) {
        EventPayload payload = event.getPayload();
        try {
            // The put calls write into the payload's own attributes object, so encoding the same
            // event twice overwrites the same keys.
            JSONObject record = payload.getAttributes()
                    .put("_key", key)
                    .put("_event_name", payload.getName())
                    .put("_type", payload.getType().name())
                    .put("_properties", payload.getProperties());
            payload.setRecord(record.toString());
            return event;
        } catch (JSONException e) {
            return null;
        }
    }
}
