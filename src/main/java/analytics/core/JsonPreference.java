/*
 * Stores all super properties as one JSON string under a single key in a private SharedPreferences
 * file. Every read parses a new JSONObject from that string, and every write does a synchronized
 * read-modify-write of the whole object followed by an asynchronous apply().
 */
package analytics.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用属性：以一个 JSON 对象保存在 SharedPreferences 中
 */
public final class JsonPreference {

    private static final String KEY = "super_properties";
    private final SharedPreferences preferences;

    public JsonPreference(Context context) {
        preferences = context.getSharedPreferences("analytics_core", Context.MODE_PRIVATE);
    }

    /** 当前全部通用属性（副本） */
    public synchronized JSONObject get() {
        try {
            return new JSONObject(preferences.getString(KEY, "{}"));
        } catch (JSONException e) {
            // An unparseable stored string yields an empty object instead of failing.
            return new JSONObject();
        }
    }

    /**
     * The lock is reentrant and get() is synchronized on the same instance, so the read and the
     * write can't interleave with another write.
     */
    private synchronized void put(String key, Object value) {
        JSONObject properties = get();
        try {
            // A null value removes the key in org.json; a value it rejects, such as a NaN double,
            // is logged and nothing is saved.
            properties.put(key, value);
        } catch (JSONException e) {
            SdkCore.getInstance().getLogger().logException(e);
            return;
        }
        preferences.edit().putString(KEY, properties.toString()).apply();
    }

    public void putInt(String key, int value) { put(key, value); }
    public void putLong(String key, long value) { put(key, value); }
    public void putString(String key, String value) { put(key, value); }
    public void putJsonArray(String key, JSONArray value) { put(key, value); }
    public void putJsonObject(String key, JSONObject value) { put(key, value); }
    public void putDouble(String key, double value) { put(key, value); }
    public void putFloat(String key, float value) { put(key, value); }
    public void putBoolean(String key, boolean value) { put(key, value); }

    public synchronized void remove(String key) {
        JSONObject properties = get();
        properties.remove(key);
        preferences.edit().putString(KEY, properties.toString()).apply();
    }

    public synchronized void clear() {
        preferences.edit().remove(KEY).apply();
    }
}
