/*
 * Sends the settings and attribution requests as JSON envelopes through HttpClient on port 80 and
 * drives their retries. Transport failures raise a per-kind counter and resend at once until the
 * third failure; that kind is then marked disabled and RetryPolicy is notified. Attribution
 * replies that arrive without a usable result go through polling instead. schedulePoll counts
 * attempts and resends from a shared Timer until maxPollCount is reached, when the callback gets
 * 1002. The counters live on the singleton and nothing in this class resets them.
 */
package analytics.core;

import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import network.HttpCallback;
import network.HttpClient;
import network.HttpError;
import network.HttpResponse;

import org.json.JSONException;

import utils.LocalStore;

/**
 * 设置和归因请求管理器
 *
 * 统一管理 TCP 模式下的设置拉取和归因请求
 * 负责请求构建、重试控制、轮询机制
 */
public class TcpRequestManager {

    // 设置请求重试计数
    private int settingRetries = 0;

    // 归因请求重试计数
    private int attrRetries = 0;

    // 归因轮询计数
    private int pollCount = 0;

    // 最大轮询次数
    private int maxPollCount;

    // 是否启用设置拉取
    private boolean settingEnabled = true;

    // 是否启用归因拉取
    private boolean attrEnabled = true;

    // 定时器
    private final Timer timer;

    // 轮询任务的弱引用
    private final WeakReference<TcpRequestManager> selfRef;

    /**
     * maxPollTimes is read once, at first getInstance(), and a non-positive value gives 15;
     * settings must be available by then. The Timer's thread is created here and shared by all
     * polls.
     */
    private TcpRequestManager() {
        maxPollCount = SdkCore.getInstance().getSettings().maxPollTimes;
        if (maxPollCount <= 0) {
            maxPollCount = 15;
        }
        timer = new Timer();
        // Handed to every PollingTask this manager schedules.
        selfRef = new WeakReference<>(this);
    }

    private static final class Holder {
        private static final TcpRequestManager instance = new TcpRequestManager();
        public static TcpRequestManager get() { return instance; }
    }

    public static TcpRequestManager getInstance() {
        return Holder.get();
    }

    /**
     * 请求设置
     */
    public void requestSettings() {
        // A non-empty settingTcpUrl wins over the UrlConfig default. The timeout is settingTimeout
        // seconds, default 30000 ms; e.g. 10 gives 10000 ms.
        model.SdkSettings settings = SdkCore.getInstance().getSettings();
        String uri = settings.settingTcpUrl;
        if (!common.Checks.isNotEmpty(uri)) {
            uri = request.UrlConfig.getSettingTcpHost();
        }
        String data = buildSettingRequest();
        int timeoutMs = 30000;
        if (settings.settingTimeout > 0) timeoutMs = settings.settingTimeout * 1000;

        // Port 80 and the false flag are fixed for both request kinds.
        HttpClient.getInstance().send(uri, 80, timeoutMs, data, false, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                if (response != null && response.body != null) {
                    String msg = response.body.toString();
                    SdkCore.getInstance().getLogger().log("SolarEngineSDK.TcpRequestManager", "tcp setting response:" + msg);
                    if (common.Checks.isNotEmpty(msg)) {
                        // Any non-empty body is stored raw and reloaded through SettingsLoader.
                        // The next request time is read after the reload so the new
                        // settingInterval applies; e.g. 3600 stores now + 3600000 ms.
                        LocalStore.putString("setting_data", msg);
                        utils.SettingsLoader.load();
                        LocalStore.putLong("setting_request_time", System.currentTimeMillis() + SdkCore.getInstance().getSettings().settingInterval * 1000L);
                        return;
                    }
                }
                // A null or empty body counts as a failure and goes through the same retry path.
                retryOrStop();
            }
            @Override
            public void onFailure(HttpError error) {
                SdkCore.getInstance().getLogger().log("SolarEngineSDK.TcpRequestManager", "tcp setting error:" + error.code + "," + error.message);
                retryOrStop();
            }

            // The counter rises before the check, so the first two failures resend and the third
            // stops. At that point settingRetries is 3, settingEnabled becomes false and
            // RetryPolicy is told. Three straight failures therefore mean three sends in total.
            private void retryOrStop() {
                synchronized (this) {
                    nextSettingRetry(TcpRequestManager.this);
                    if (getSettingRetries(TcpRequestManager.this) > 2) {
                        TcpRequestManager.this.settingEnabled = false;
                        RetryPolicy.getInstance().onSettingTcpFailed();
                        return;
                    }
                    requestSettings();
                }
            }
        });
    }

    /**
     * 请求归因
     */
    public void requestAttribution() {
        // Same URL fallback as settings, but the timeout comes from tcpTimeout, not
        // settingTimeout.
        model.SdkSettings settings = SdkCore.getInstance().getSettings();
        String uri = settings.attributionTcpUrl;
        if (!common.Checks.isNotEmpty(uri)) {
            uri = request.UrlConfig.getAttributionTcpHost();
        }
        String data = buildAttrRequest();
        int timeoutMs = 30000;
        if (settings.tcpTimeout > 0) timeoutMs = settings.tcpTimeout * 1000;
        // elapsedRealtime is monotonic, so the measured duration ignores wall-clock changes;
        // recordStart returns the id used in the result report.
        long startTime = SystemClock.elapsedRealtime();
        long logId = utils.AttributionParser.recordStart(uri, startTime);
        final String finalUri = uri;

        HttpClient.getInstance().send(uri, 80, timeoutMs, data, false, new HttpCallback() {
            // Holds the error code from onFailure, which picks the reported duration value.
            private int statusCode;

            @Override
            public void onSuccess(HttpResponse response) {
                // Parses the body as JSON. A status whose decimal form starts with 1 or 2 polls
                // again. Status 0 with a data object that parses to a non-null result is cached
                // and passed to the callback. Every other outcome also polls. optInt gives 0 for
                // an absent status, so data without a status takes the success path. E.g. 100 or
                // 2001 polls, while 3 polls too.
                org.json.JSONObject resultParams;
                AttributionListener attrCallback = SdkCore.getInstance().getConfig().getAttributionCallback();
                if (response != null) {
                    Object msgObj = response.body;
                    if (msgObj != null) {
                        String msg = msgObj.toString();
                        if (common.Checks.isNotEmpty(msg)) {
                            SdkCore.getInstance().getLogger().log("SolarEngineSDK.TcpRequestManager", "tcp attr response:" + msg);
                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(msg);
                                if (jsonObject.has("data")) {
                                    org.json.JSONObject ret = jsonObject.optJSONObject("data");
                                    int status = jsonObject.optInt("status");
                                    String statusStr = String.valueOf(status);
                                    if (statusStr.startsWith("1") || statusStr.startsWith("2")) {
                                        SdkCore.getInstance().getLogger().log("SolarEngineSDK.GetAttributionService", "sever data invalid!");
                                        retryPoll(TcpRequestManager.this, attrCallback);
                                        return;
                                    } else if (status == 0 && common.Checks.isNotNull(ret)) {
                                        resultParams = utils.AttributionParser.parse(ret);
                                        if (common.Checks.isNotNull(resultParams)) {
                                            // Reports success under the "tcp" label with the
                                            // request's elapsed milliseconds.
                                            utils.EventLogger.report(utils.ErrorReporter.build("tcp", finalUri, logId, SystemClock.elapsedRealtime() - startTime));
                                            // Cached before the callback, so
                                            // DataCollationManager.restoreAttribution replays it
                                            // on later starts without a request.
                                            LocalStore.putString("attribution_cache", resultParams.toString());
                                            if (common.Checks.isNotNull(attrCallback)) {
                                                attrCallback.onAttributionSuccess(resultParams);
                                            }
                                            return;
                                        }
                                    }
                                }
                                retryPoll(TcpRequestManager.this, attrCallback);
                                return;
                            } catch (JSONException e) {
                                SdkCore.getInstance().getLogger().log("SolarEngineSDK.TcpRequestManager", e.getMessage());
                            }
                        }
                    }
                }
                // Reached for null or empty responses and after a JSON parse error.
                retryPoll(TcpRequestManager.this, attrCallback);
            }

            @Override
            public void onFailure(HttpError error) {
                // With a null error, nothing further happens for this request: no report and no
                // retry.
                if (common.Checks.isNotNull(error)) {
                    statusCode = error.code;
                    SdkCore.getInstance().getLogger().log("SolarEngineSDK.TcpRequestManager", "tcp attr error:" + error.code + "," + error.message);
                    // A timeout is reported as duration -2 and any other failure as -1.
                    utils.EventLogger.report(utils.ErrorReporter.build("https", finalUri, logId, statusCode == HttpError.TIMEOUT ? -2L : -1L));
                    retryOrStop();
                }
            }

            // Same three-send rule as settings, with its own counter. Only transport failures land
            // here; replies that arrive but are unusable go through polling, so the two limits are
            // counted separately.
            private void retryOrStop() {
                synchronized (this) {
                    nextAttrRetry(TcpRequestManager.this);
                    if (getAttrRetries(TcpRequestManager.this) > 2) {
                        TcpRequestManager.this.attrEnabled = false;
                        RetryPolicy.getInstance().onAttributionTcpFailed();
                        return;
                    }
                    requestAttribution();
                }
            }
        });
    }

    /**
     * 构建设置请求
     */
    private String buildSettingRequest() {
        // The envelope holds URI, Method "post" and Data, which is the common params serialized to
        // a JSON string inside the JSON. If the inner block throws, the partial envelope is still
        // returned; null comes back only if the outer block throws.
        try {
            org.json.JSONObject root = new org.json.JSONObject();
            try {
                String uri = request.UrlConfig.getSettingUri();
                if (common.Checks.isNotEmpty(uri)) root.put("URI", uri);
                root.put("Method", "post");
                String data = buildCommonParams().toString();
                if (common.Checks.isNotEmpty(data)) root.put("Data", data);
            } catch (Throwable t) {
                SdkCore.getInstance().getLogger().log("SolarEngineSDK.TcpRequestManager", t.getMessage());
            }
            return root.toString();
        } catch (Throwable e) {
            SdkCore.getInstance().getLogger().log("SolarEngineSDK.TcpRequestManager", e.getMessage());
            return null;
        }
    }

    /**
     * 构建归因请求
     */
    private String buildAttrRequest() {
        // Data is the payload header as a string, omitted when the header is null or empty, and a
        // non-empty signature goes under Header.Sig. E.g. both present gives {URI, Method, Data,
        // Header:{Sig}}.
        try {
            org.json.JSONObject root = new org.json.JSONObject();
            try {
                String uri = request.UrlConfig.getAttributionUri();
                if (common.Checks.isNotEmpty(uri)) root.put("URI", uri);
                root.put("Method", "post");
                android.util.Pair<org.json.JSONObject, String> payload = utils.RequestPayload.build();
                org.json.JSONObject header = payload.first;
                String data = null;
                if (common.Checks.isNotNull(header) && header.length() > 0) {
                    data = header.toString();
                }
                if (common.Checks.isNotEmpty(data)) root.put("Data", data);
                String signature = payload.second;
                if (common.Checks.isNotEmpty(signature)) {
                    org.json.JSONObject sigObj = new org.json.JSONObject();
                    sigObj.put("Sig", signature);
                    root.put("Header", sigObj);
                }
            } catch (Throwable t) {
                SdkCore.getInstance().getLogger().log("SolarEngineSDK.TcpRequestManager", t.getMessage());
            }
            return root.toString();
        } catch (Throwable e) {
            SdkCore.getInstance().getLogger().log("SolarEngineSDK.TcpRequestManager", e.getMessage());
            return null;
        }
    }

    /**
     * 构建公共参数
     */
    private org.json.JSONObject buildCommonParams() {
        // JSONObject.put with a null value removes the key, so a null app key leaves no _appkey;
        // the distinct id is added only when non-empty.
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("_appkey", SdkCore.getInstance().getAppKey());
            String distinctId = SdkCore.getInstance().getUserInfo().getDistinctId();
            if (common.Checks.isNotEmpty(distinctId)) {
                params.put("_distinct_id", distinctId);
            }
        } catch (org.json.JSONException e) {
            SdkCore.getInstance().getLogger().logException(e);
        }
        return params;
    }

    /**
     * 安排下一次轮询
     */
    private void schedulePoll(AttributionListener attrCallback) {
        // pollCount rises first, so with maxPollCount 15 the 15th call ends polling. Calls 1–6
        // wait 2 s and calls 7–14 wait 10 s. The 1002 report and callback happen only when a
        // callback exists, and the attempt count reported is maxPollCount - 1.
        ++pollCount;
        if (pollCount >= maxPollCount) {
            if (common.Checks.isNotNull(attrCallback)) {
                utils.EventLogger.reportError(20009, "get attribution failed,errorCode:1002", null, "SolarEngineSDK.GetAttributionService", "startPolling()", maxPollCount - 1);
                attrCallback.onAttributionFail(1002);
            }
            return;
        }
        long delayMs = 2000L;
        if (pollCount >= 7) {
            delayMs = 10000L;
        }
        try {
            if (common.Checks.isNotNull(timer)) {
                // A new PollingTask is built for each poll, since a TimerTask can be scheduled
                // only once. If the timer was cancelled, schedule throws IllegalStateException,
                // which is caught and reported as 20005.
                timer.schedule(new PollingTask(selfRef), delayMs);
            }
        } catch (Exception e) {
            utils.EventLogger.reportError(20005, e.toString(), null, "SolarEngineSDK.TcpRequestManager", "startPolling()", 0);
            SdkCore.getInstance().getLogger().logException(e);
        }
    }

    /**
     * 轮询任务
     */
    private static class PollingTask extends TimerTask {
        private TcpRequestManager manager;
        private final WeakReference<TcpRequestManager> weakRef;

        /**
         * The manager is taken from the weak reference at construction and held in a plain field
         * until run().
         */
        public PollingTask(WeakReference<TcpRequestManager> reference) {
            this.weakRef = reference;
            if (common.Checks.isNotNull(reference)) {
                try {
                    this.manager = reference.get();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void run() {
            // Resends the attribution request; another unusable reply returns to schedulePoll.
            if (common.Checks.isNotNull(this.manager)) {
                this.manager.requestAttribution();
            }
        }
    }

    // ==================== 供内部类调用的访问方法 ====================

    static int getSettingRetries(TcpRequestManager manager) {
        return manager.settingRetries;
    }

    static int nextSettingRetry(TcpRequestManager manager) {
        // Post-increment returns the old value; callers ignore it and read the new count through
        // getSettingRetries.
        return manager.settingRetries++;
    }

    static int getAttrRetries(TcpRequestManager manager) {
        return manager.attrRetries;
    }

    static int nextAttrRetry(TcpRequestManager manager) {
        return manager.attrRetries++;
    }

    /**
     * Lets the anonymous callbacks reach the private schedulePoll.
     */
    static void retryPoll(TcpRequestManager manager, AttributionListener attrCallback) {
        manager.schedulePoll(attrCallback);
    }
}
