/*
 * Builds the attribution request body and its signature. Preset properties, or an empty object
 * when none are collected, get the app key, identity, uuid, channel and a millisecond timestamp
 * added. SHA-256 over the JSON text followed by the app key becomes a lowercase hex signature. Any
 * exception is logged and leaves the signature null, while the data built up to that point is
 * still returned in the Pair.
 */
package utils;

import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

import analytics.core.SdkCore;
import analytics.core.UserInfo;

/**
 * 归因请求的数据与签名（SHA-256(数据 + appKey) 的十六进制）
 */
public final class RequestPayload {

    private RequestPayload() {}

    public static Pair<JSONObject, String> build() {
        SdkCore core = SdkCore.getInstance();
        UserInfo user = core.getUserInfo();
        JSONObject data = PresetProperties.collect();
        String signature = null;
        try {
            data = data == null ? new JSONObject() : data;
            data.put("_appkey", core.getAppKey())
                    .put("_distinct_id", user.getDistinctId())
                    .put("_distinct_id_type", user.getDistinctIdType())
                    .put("_uuid", user.getUuid())
                    .put("_channel", user.getChannel())
                    .put("_ts", System.currentTimeMillis());
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((data + String.valueOf(core.getAppKey())).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, so the 32-byte digest always gives 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            signature = hex.toString();
        } catch (Exception e) {
            core.getLogger().logException(e);
        }
        return new Pair<>(data, signature);
    }
}
