/*
 * Collects device and app facts once into a JSONObject that EventTracker merges into every event's
 * attributes. init() publishes the object through a volatile field even if collection failed
 * partway.
 */
package common;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import analytics.core.SdkCore;

/**
 * 收集设备与应用信息（预置属性）
 */
public final class SdkInitializer {

    private static volatile JSONObject facts;

    private SdkInitializer() {}

    public static void init(Context context) {
        JSONObject properties = new JSONObject();
        try {
            // Keys are added in order, so if getPackageInfo throws, only _app_version, the last
            // key, is missing.
            properties.put("_os", "Android")
                    .put("_os_version", Build.VERSION.RELEASE)
                    .put("_manufacturer", Build.MANUFACTURER)
                    .put("_device_model", Build.MODEL)
                    .put("_language", Locale.getDefault().toString())
                    .put("_timezone", TimeZone.getDefault().getID())
                    .put("_lib_version", "1.2.9.3")
                    .put("_package_name", context.getPackageName())
                    .put("_app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            SdkCore.getInstance().getLogger().logException(e);
        }
        facts = properties;
    }

    /** 已收集的信息，init 之前为 null */
    public static JSONObject getFacts() {
        // EventTracker's merge skips null, so events tracked before init carry no facts.
        return facts;
    }
}
