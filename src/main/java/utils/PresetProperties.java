/*
 * Returns a copy of the preset device and app properties.
 */
package utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预置属性：SdkInitializer 收集的设备与应用信息
 */
public final class PresetProperties {

    private PresetProperties() {}

    /** 预置属性的副本，未收集时为 null */
    public static JSONObject collect() {
        JSONObject facts = common.SdkInitializer.getFacts();
        try {
            // The copy is made by serialising and parsing, so callers can change it without
            // changing the collected facts; a parse failure also gives null.
            return facts == null ? null : new JSONObject(facts.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
