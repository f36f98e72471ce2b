/*
 * Copies the settings JSON saved under setting_data into the shared SdkSettings object, and does
 * nothing when no text is stored. Numeric fields use optInt and URLs use optString, so a key
 * missing from the stored JSON overwrites the earlier value with 0 or an empty string rather than
 * keeping it. filter_events becomes the list of filtered event names.
 */
package utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.core.SdkCore;
import model.SdkSettings;

/**
 * 把保存的 setting_data 加载到 SdkSettings
 */
public final class SettingsLoader {

    private SettingsLoader() {}

    public static void load() {
        String data = LocalStore.getString("setting_data");
        if (common.Checks.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            SdkSettings settings = SdkCore.getInstance().getSettings();
            settings.flushInterval = json.optInt("flush_interval");
            settings.attributionValidDays = json.optInt("attribution_valid_days");
            settings.maxPollTimes = json.optInt("max_poll_times");
            settings.settingTcpUrl = json.optString("setting_tcp_url");
            settings.attributionTcpUrl = json.optString("attribution_tcp_url");
            settings.tcpTimeout = json.optInt("tcp_timeout");
            settings.settingTimeout = json.optInt("setting_timeout");
            settings.settingInterval = json.optInt("setting_interval");
            List<String> rules = new ArrayList<>();
            JSONArray filter = json.optJSONArray("filter_events");
            // A missing or non-array filter_events leaves an empty list, which still replaces the
            // previous rules.
            for (int i = 0; filter != null && i < filter.length(); i++) {
                rules.add(filter.optString(i));
            }
            settings.filterRules = rules;
        } catch (JSONException e) {
            SdkCore.getInstance().getLogger().logException(e);
        }
    }
}
