/*
 * Validates a deep-link URI with regular expressions and reports the result to the registered
 * DeepLinkCallback. Code 1 means a null or empty link, code 2 a missing or unknown se_from or
 * failed source-specific checks, and code 0 comes with a DeepLinkData. A successful parse also
 * tracks a re-engagement event with the link's properties. Matching runs on the URI's string form,
 * so values stay exactly as they appear there.
 */
package analytics.core;

import android.net.Uri;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.DeepLinkData;

import tracking.EventType;
import tracking.TrackEvent;

/**
 * DeepLink 解析器
 *
 * 负责解析通过 DeepLink 唤起应用的来源信息
 */
public class DeepLinkParser {

    /**
     * Private so getInstance is the only way to obtain the parser.
     */
    private DeepLinkParser() {}

    private static final class Holder {
        private static final DeepLinkParser instance = new DeepLinkParser();
        public static DeepLinkParser get() { return instance; }
    }

    public static DeepLinkParser getInstance() {
        return Holder.get();
    }

    /**
     * 解析 DeepLink URI
     *
     * @param deeplinkUri DeepLink URI
     */
    public void parse(Uri deeplinkUri) {

        DeepLinkCallback deeplinkCallback = SdkCore.getInstance().getDeepLinkCallback();
        if (common.Checks.isNull(deeplinkUri)) {
            if (common.Checks.isNotNull(deeplinkCallback)) {
                deeplinkCallback.onReceived(1, null);
            }
            return;
        }

        String deeplink = deeplinkUri.toString();
        if (common.Checks.isEmpty(deeplink)) {
            if (common.Checks.isNotNull(deeplinkCallback)) {
                deeplinkCallback.onReceived(1, null);
            }
            return;
        }

        // [^&]+ stops at the next ampersand, and find() takes the first occurrence anywhere in the
        // string. E.g. ...?se_from=links&x=1 gives "links".
        Pattern pattern = Pattern.compile("se_from=([^&]+)");
        Matcher matcher = pattern.matcher(deeplink);
        String se_from = "";
        if (matcher.find()) {
            se_from = matcher.group(1);
        }
        if (common.Checks.isEmpty(se_from)) {
            if (common.Checks.isNotNull(deeplinkCallback)) {
                deeplinkCallback.onReceived(2, null);
            }
            return;
        }

        // sedp_link must appear before turl_id with an ampersand between them; in the opposite
        // order both stay empty and the link is rejected for either source.
        pattern = Pattern.compile("sedp_link=([^&]+)&.*?turl_id=([^&]+)");
        matcher = pattern.matcher(deeplink);
        String sedp_link = "";
        String turl_id = "";
        if (matcher.find()) {
            sedp_link = matcher.group(1);
            turl_id = matcher.group(2);
        }
        if (se_from.equals("links")) {
            pattern = Pattern.compile("^(\\w+)://([^/]+)");
            matcher = pattern.matcher(deeplink);
            String domain = "";
            if (matcher.find()) {
                domain = matcher.group(2);
            }
            if (common.Checks.isEmpty(domain) || !(domain.contains("link.solar-engine.com") || domain.contains("uslink.solar-engine.com")) || common.Checks.isEmpty(sedp_link) || common.Checks.isEmpty(turl_id)) {
                if (common.Checks.isNotNull(deeplinkCallback)) {
                    deeplinkCallback.onReceived(2, null);
                }
                return;
            }
        } else if (se_from.equals("urlscheme")) {
            if (common.Checks.isEmpty(sedp_link) || common.Checks.isEmpty(turl_id)) {
                if (common.Checks.isNotNull(deeplinkCallback)) {
                    deeplinkCallback.onReceived(2, null);
                }
                return;
            }
        } else {
            // Any se_from value other than the two handled sources is rejected with code 2.
            if (common.Checks.isNotNull(deeplinkCallback)) {
                deeplinkCallback.onReceived(2, null);
            }
            return;
        }

        HashMap<String, Object> queryParams = new HashMap<>();
        // Collects every key=value pair in the string, skipping the five routing keys. A pair with
        // an empty value does not match, a value may contain '=', and a repeated key keeps its
        // last value.
        pattern = Pattern.compile("([^?&=]+)=([^&]+)");
        matcher = pattern.matcher(deeplink);
        while (matcher.find()) {
            String key = matcher.group(1);
            if (common.Checks.isEmpty(key)) {
                continue;
            }
            if (key.equals("sedp_urlscheme")) {
                continue;
            }
            if (key.equals("sedp_link")) {
                continue;
            }
            if (key.equals("download")) {
                continue;
            }
            if (key.equals("turl_id")) {
                continue;
            }
            if (key.equals("se_from")) {
                continue;
            }
            String value = matcher.group(2);
            queryParams.put(key, value);
        }
        DeepLinkData deepLinkData = new DeepLinkData(sedp_link, turl_id, se_from, queryParams);
        if (common.Checks.isNotNull(deeplinkCallback)) {
            deeplinkCallback.onReceived(0, deepLinkData);
        }
        // Tracking happens after the callback, whether or not a callback is registered.
        TrackEvent action = new TrackEvent(EventType.TRACK_EVENT_TYPE_APP_RE_ENGAGEMENT, "", null, common.Checks.buildDeepLinkProperties(deepLinkData, deeplink, se_from), null);
        EventTracker.getInstance().track(action);
    }
}
