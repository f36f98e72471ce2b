/*
 * Gives static typed access to one private SharedPreferences file named analytics_core, looked up
 * from SdkCore's context on each call. When a key is absent, reads return the given default, or
 * null for getString(key).
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import analytics.core.SdkCore;

/**
 * SDK 的本地键值存储（SharedPreferences），SdkCore 有了 context 即可使用
 */
public final class LocalStore {

    private LocalStore() {}

    private static SharedPreferences preferences() {
        // Looked up each time rather than cached, so it follows the current SdkCore context.
        return SdkCore.getInstance().getContext().getSharedPreferences("analytics_core", Context.MODE_PRIVATE);
    }

    public static String getString(String key) { return preferences().getString(key, null); }
    public static String getString(String key, String defaultValue) { return preferences().getString(key, defaultValue); }
    public static int getInt(String key, int defaultValue) { return preferences().getInt(key, defaultValue); }
    public static long getLong(String key, long defaultValue) { return preferences().getLong(key, defaultValue); }
    public static boolean getBoolean(String key, boolean defaultValue) { return preferences().getBoolean(key, defaultValue); }

    /**
     * apply updates memory at once and writes to disk in the background, so a read right after
     * sees the value but a process kill may lose it.
     */
    public static void putString(String key, String value) { preferences().edit().putString(key, value).apply(); }
    public static void putInt(String key, int value) { preferences().edit().putInt(key, value).apply(); }
    public static void putLong(String key, long value) { preferences().edit().putLong(key, value).apply(); }
    public static void putBoolean(String key, boolean value) { preferences().edit().putBoolean(key, value).apply(); }
}
