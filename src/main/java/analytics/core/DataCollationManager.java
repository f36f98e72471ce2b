/*
 * Runs the SDK start-up sequence from one lazily created singleton. start() loads settings and
 * starts the attribution worker only when the core is not yet initialized. It then sets up, in a
 * fixed order, connectivity, a fresh UUID, the distinct id, storage quotas, the install report,
 * lifecycle hooks and first-day state, and only after that tracks the app-start event and starts
 * the retry, flush and upload machinery. Slow work runs on throwaway single-thread executors:
 * resetting stored send status, registering a network callback, and restoring or fetching
 * attribution. All state is shared through SdkCore and LocalStore keys; afterwards nextLogCount
 * numbers events per local day and checkAndGetAttribution gates fetching by age.
 */
package analytics.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Executors;

import lifecycle.LifecycleHelper;

import request.InstallReporter;

import tracking.EventType;
import tracking.TrackEvent;

import utils.ConnectivityHelper;
import utils.LocalStore;
import utils.UserIdentity;

/**
 * 数据收集管理器
 *
 * 统一管理和调度数据收集流程
 * 负责初始化流程、事件采集节奏、上传调度和归因拉取策略
 */
public final class DataCollationManager {

    /**
     * Initialization-on-demand holder: the instance is built by class initialization the first
     * time get() runs, so creation is lazy and happens once without explicit locking.
     */
    private static final class Holder {
        private static final DataCollationManager instance = new DataCollationManager();
        public static DataCollationManager get() { return instance; }
    }

    /** 获取单例实例 */
    public static DataCollationManager getInstance() {
        return Holder.get();
    }

    /**
     * Private so getInstance is the only way to obtain the manager.
     */
    private DataCollationManager() {}

    /**
     * 初始化数据收集管理器
     * 按顺序初始化各组件
     */
    public void start() {
        // 初始化设置
        if (!SdkCore.getInstance().isInitialized()) {
            // 加载本地配置
            utils.SettingsLoader.load();
            // 初始化归因服务
            startAttributionWorker();
        }

        // 初始化基础组件
        common.SdkInitializer.init(SdkCore.getInstance().getContext());
        // 初始化连接状态
        ConnectivityHelper.init(SdkCore.getInstance().getContext());
        // 初始化uuid
        initUuid();
        // 加载distinctId
        checkDistinctId();
        // 初始化事件采集配额
        initTracking();
        // 上报安装事件
        reportInstall();
        // 检查生命周期回调
        checkLifecycle();
        // 判断是否首日登录
        checkFirstDay();

        // 在后台线程初始化耗时操作
        startBackgroundTasksAsync();
        // 开始追踪应用启动事件
        trackAppStart();

        // 开始重试任务
        startRetryTimer();
        // 启动定时上报
        startFlushTimer();
        // 开始上报
        startFlushing();
        // 恢复归因数据
        restoreAttributionAsync();
    }

    /**
     * 开始上报
     */
    private void startFlushing() {
        // Uploading is switched on only outside debug mode; in debug mode the upload manager is
        // left untouched here.
        if (!SdkCore.getInstance().getConfig().isDebug()) {
            request.UploadManager.getInstance().setEnabled(true);
            request.UploadManager.getInstance().start();
        }
    }

    /** 初始化生成uuid */
    private void initUuid() {
        // A new random UUID is generated on every start() and overwrites the stored "UUID" value,
        // so it changes per call rather than persisting across launches.
        String uuid = UUID.randomUUID().toString();
        SdkCore.getInstance().getUserInfo().setUuid(uuid);
        LocalStore.putString("UUID", uuid);
    }

    /**
     * 加载distinctId
     */
    private void checkDistinctId() {
        // The type defaults to -1 when none is stored. An empty id makes UserIdentity create one;
        // otherwise the stored id and type are reapplied.
        InitializeCallback initializeCallback = SdkCore.getInstance().getInitializeCallback();
        String distinctId = LocalStore.getString("distinct_id");
        int type = LocalStore.getInt("distinct_id_type", -1);
        // A stored id notifies initializeCallback here; a newly created id is notified in createDistinctId.
        if (common.Checks.isEmpty(distinctId)) {
            UserIdentity.createDistinctId();
        } else {
            android.util.Log.e("SolarEngineSDK.DataCollationManager", "solar engine SDK init success!");
            UserIdentity.setDistinctId(distinctId, type);
            if (common.Checks.isNotNull(initializeCallback)) {
                initializeCallback.onResult(0);
            }
        }
    }

    /** 在后台线程启动耗时的初始化操作 */
    private void startBackgroundTasksAsync() {
        // The executor runs one task, and shutdown() lets that task finish before its thread
        // exits; start() does not wait for it.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.submit(this::startBackgroundTasks);
        executor.shutdown();
    }

    /** 启动后台任务 */
    private void startBackgroundTasks() {
        // 本地缓存数据入库
        flushLocal();
        // 注册动态网络监听器
        registerNetworkCallback();
    }

    /** 注册网络变化监听器 */
    private void registerNetworkCallback() {
        // Registration runs on a further executor nested inside the background task, so start()
        // can return before the callback is registered. Any exception, such as a SecurityException
        // from registerNetworkCallback, is only logged.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            try {
                android.content.Context context = SdkCore.getInstance().getContext();
                // Without a context there is no system service to register with, so the task just
                // ends.
                if (!common.Checks.isNotNull(context)) {
                    return;
                }
                android.net.ConnectivityManager cm =
                        (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                android.net.NetworkRequest networkRequest =
                        new android.net.NetworkRequest.Builder().build();
                NetworkChangeCallback callback = new NetworkChangeCallback();
                if (common.Checks.isNotNull(cm) && common.Checks.isNotNull(networkRequest)) {
                    cm.registerNetworkCallback(networkRequest, callback);
                }
            } catch (Exception e) {
                SdkCore.getInstance().getLogger().logException(e);
            }
        });
        executor.shutdown();
    }

    /**
     * 初始化采集配额检查标志
     */
    private void initTracking() {

        // 初始化崩溃信息上传设置
        initCrashHandler();

        // Debug 模式检查
        if (SdkCore.getInstance().getConfig().isDebug()) {
            // Debug and release events are counted under separate stat types, so each mode has its
            // own quota and only the current mode's flag is set.
            boolean isDebugTrackEnabled = isTrackEnabled("se_debug_track_event");
            SdkCore.getInstance().setDebugTrackEnabled(isDebugTrackEnabled);
        } else {
            // 非 Debug 模式检查
            boolean isTrackEnabled = isTrackEnabled("se_track_event");
            SdkCore.getInstance().setTrackEnabled(isTrackEnabled);
        }
        // 加载首日时间区间
        loadFirstDayInterval();
    }

    /**
     * 检查采集配额
     *
     * @param statType 统计类型（se_track_event 或 se_debug_track_event）
     * @return 是否允许采集
     */
    private boolean isTrackEnabled(String statType) {
        // The quota per stat type is 33554432 bytes (32 MiB) of stored data and 10000 records;
        // reaching either limit disables tracking. E.g. 9999 records in 1 MiB returns true, while
        // exactly 10000 records returns false.
        long maxDataSize = 33554432L;
        long dataSize = database.LocalDatabase.getInstance().getDataSize(statType);
        if (dataSize >= maxDataSize) {
            return false;
        }
        int maxRecord = 10000;
        int dataCount = database.LocalDatabase.getInstance().getCount(statType);
        return dataCount < maxRecord;
    }

    /** 加载首日时间区间 */
    private void loadFirstDayInterval() {
        // initTracking runs before checkFirstDay, so on a first launch both values read 0 here and
        // are then overwritten by setFirstDayInterval; on later launches they restore the stored
        // window.
        long startTime = LocalStore.getLong("first_day_start_time_interval", 0L);
        long endTime = LocalStore.getLong("first_day_end_time_interval", 0L);
        SdkCore.getInstance().getFirstDayInfo().setStartTime(startTime);
        SdkCore.getInstance().getFirstDayInfo().setEndTime(endTime);
    }

    /**
     * 上报安装事件
     */
    private void reportInstall() {
        // The install report is sent only when the config enables it and install_send is still
        // false; the same flag also gates startRetryTimer and the delayed path in
        // restoreAttribution.
        boolean hasInstallSend = LocalStore.getBoolean("install_send", false);
        if (SdkCore.getInstance().getConfig().isInstallReportEnabled() && !hasInstallSend) {
            InstallReporter installReporter = new InstallReporter();
            installReporter.report();
        }
    }

    /** 检查生命周期回调 */
    private void checkLifecycle() {
        // 获取生命周期回调器
        LifecycleHelper lifecycleCallback = SdkCore.getInstance().getLifecycleHelper();
        // Lifecycle hooks start only when a helper exists and reports itself available.
        if (common.Checks.isNotNull(lifecycleCallback) && lifecycleCallback.isAvailable()) {
            lifecycleCallback.start();
        }
    }

    /** 检查是否首日登录 */
    private void checkFirstDay() {
        // Has two phases. With no stored first-day date and the flag not already false, it records
        // today as the first day, seeds the per-day log counter and tracks an install event. With
        // a stored date, it clears the first-day flag once the local date differs. The local
        // firstDay stays empty after the first phase, so the second never runs in the same call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 首次启动时记录首日信息并上报安装事件
        boolean isFirstDay = LocalStore.getBoolean("is_frist_day", true);
        String firstDay = LocalStore.getString("frist_day_start_time", "");
        if (isFirstDay && common.Checks.isEmpty(firstDay)) {
            // Writing the default value explicitly persists the key for later reads.
            LocalStore.putBoolean("is_frist_day", true);
            long startTime = System.currentTimeMillis();
            setFirstDayInterval(startTime);

            Date startTimeDate = new Date(startTime);
            String startDate = dateFormat.format(startTimeDate);
            LocalStore.putString("frist_day_start_time", startDate);
            LocalStore.putString("current_date", startDate);
            // Seeds the counter that nextLogCount reads together with current_date, so the first
            // counted event of the first day gets 1.
            LocalStore.putInt("log_count", 1);

            // Within this class, the install event is tracked only on this first-launch branch,
            // before trackAppStart tracks app-start.
            EventTracker.getInstance().track(new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL, "", null, null, null));
        }

        // 本地标识为首日登录且登录当天不是首日登录时，重置
        if (isFirstDay && common.Checks.isNotEmpty(firstDay)) {
            firstDay = LocalStore.getString("frist_day_start_time", "");
            String date = new SimpleDateFormat("yyyy-MM-dd"
            ).format(new java.util.Date(System.currentTimeMillis()));
            // Compares local calendar dates as yyyy-MM-dd strings, so the flag flips at the first
            // launch on any later local date, not after 24 hours have passed.
            if (!date.equals(firstDay)) {
                LocalStore.putBoolean("is_frist_day", false);
            }
        }
    }

    /**
     * 设置首日时间区间
     *
     * @param startTime 开始时间
     */
    private void setFirstDayInterval(long startTime) {
        try {
            // Truncates to a whole hour of epoch time, then sets a 49-hour window from 24 hours
            // before to 25 hours after. E.g. 10:37:15 becomes 10:00:00, giving 10:00 the previous
            // day to 11:00 the next day.
            startTime = startTime - startTime % (60 * 60 * 1000);

            long intervalOfFirstDayStartTime = startTime - 24 * 60 * 60 * 1000;
            long intervalOfFirstDayEndTime = startTime + 25 * 60 * 60 * 1000;
            SdkCore.getInstance().getFirstDayInfo().setStartTime(intervalOfFirstDayStartTime);
            SdkCore.getInstance().getFirstDayInfo().setEndTime(intervalOfFirstDayEndTime);
            LocalStore.putLong("first_day_start_time_interval", intervalOfFirstDayStartTime);
            LocalStore.putLong("first_day_end_time_interval", intervalOfFirstDayEndTime);
        } catch (Exception e) {
            SdkCore.getInstance().getLogger().logException(e);
        }
    }

    /**
     * 下一个日志序号
     *
     * @param type 事件类型
     * @return 日志序号
     */
    public synchronized int nextLogCount(EventType type) {
        // Per-day sequence number: it returns the stored count and stores count + 1, restarting at
        // 1 on a new local date. E.g. log_count 5 today returns 5 and stores 6. With no stored
        // date, nothing is written and the stored value (default 1) is returned unchanged.
        // 这两类事件不计数
        if (type == EventType.TRACK_EVENT_TYPE_APPLICATION_START_SINGLE ||
                type == EventType.TRACK_EVENT_TYPE_USER_SET) {
            // Excluded types get 0 and leave the stored counter untouched.
            return 0;
        }
        // 本机时间
        Date date = new Date(System.currentTimeMillis());
        String saveDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 当前时间
        String currentDate = dateFormat.format(date);
        // 保存的时间
        saveDate = LocalStore.getString("current_date", "");
        int logCount = LocalStore.getInt("log_count", 1);
        if (common.Checks.isNotEmpty(saveDate) && !currentDate.equals(saveDate)) {
            synchronized (this) {
                saveDate = currentDate;
                logCount = 1;
                LocalStore.putString("current_date", saveDate);
                LocalStore.putInt("log_count", logCount + 1);
            }
        } else if (common.Checks.isNotEmpty(saveDate) && currentDate.equals(saveDate)) {
            synchronized (this) {
                LocalStore.putInt("log_count", logCount + 1);
            }
        }
        // SdkCore is told the next number in every counted case, even when no date is stored and
        // storage is left unchanged.
        SdkCore.getInstance().setNextLogCount(logCount + 1);
        return logCount;
    }

    /** 在后台线程启动归因服务 */
    private void startAttributionWorker() {
        // Runs AttributionWorker.start off the caller's thread; start() calls this only on its
        // not-yet-initialized path.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            AttributionWorker.getInstance().start();
        });
        executor.shutdown();
    }

    /** 初始化崩溃信息上传 */
    private void initCrashHandler() {
        // 初始化异常信息上报
        utils.CrashHandler.init(SdkCore.getInstance().getContext());
    }

    /**
     * 开启重试任务
     */
    private void startRetryTimer() {
        // A retry timer is created only while the install has not been reported; this method keeps
        // no reference to the Timer or the RetryTimer built from it.
        boolean hasInstallSend = LocalStore.getBoolean("install_send", false);
        if (!hasInstallSend) {
            Timer timer = new Timer();
            new RetryTimer(timer);
        }
    }

    /**
     * 启动定时器
     */
    private void startFlushTimer() {
        // The task schedules itself on the timer in its constructor; SdkCore holds the only
        // references this class keeps to either.
        Timer flushTimer = new Timer();
        FlushTask flushTask = new FlushTask(flushTimer);
        SdkCore.getInstance().setFlushTask(flushTask);
        SdkCore.getInstance().setFlushTimer(flushTimer);
    }

    /** 恢复归因数据 */
    private void restoreAttributionAsync() {
        // restoreAttribution can sleep for 3 s, so it runs on its own executor to keep start()
        // from blocking.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.submit(this::restoreAttribution);
        executor.shutdown();
    }

    /**
     * A cached attribution string is replayed to the callback and no request is made; malformed
     * cached JSON is only logged and still ends the method. Without a cache, an already reported
     * install fetches at once. Otherwise it waits 3 s and fetches only if no install event is
     * stored and the install is still unreported.
     */
    private void restoreAttribution() {
        // 使用本地保存的归因数据
        String attribution = LocalStore.getString("attribution_cache", "");
        if (common.Checks.isNotEmpty(attribution)) {
            AttributionListener attrCallback = SdkCore.getInstance().getConfig().getAttributionCallback();
            try {
                if (common.Checks.isNotNull(attrCallback)) {
                    attrCallback.onAttributionSuccess(new org.json.JSONObject(attribution));
                }
            } catch (org.json.JSONException e) {
                SdkCore.getInstance().getLogger().logException(e);
            }
            return;
        }
        boolean hasInstallSend = LocalStore.getBoolean("install_send", false);
        if (!hasInstallSend) {
            try {
                // 延迟触发归因采集
                Thread.sleep(3000L);
                boolean hasInstallEvent = database.LocalDatabase.getInstance().hasInstallEvent();
                boolean installSend = LocalStore.getBoolean("install_send", false);
                // Either condition ends the method without a fetch.
                if (hasInstallEvent || installSend) {
                    return;
                }
                checkAndGetAttribution();
            } catch (InterruptedException e) {
                SdkCore.getInstance().getLogger().logException(e);
            }
        } else {
            checkAndGetAttribution();
        }
    }

    /** 检查归因是否过期 开始请求归因 */
    public void checkAndGetAttribution() {
        // 归因回调方法
        AttributionListener attrCallback = SdkCore.getInstance().getConfig().getAttributionCallback();
        // 首次归因请求时间
        long firstRequestTime = LocalStore.getLong("first_request_attr_time", 0L);
        // 当前请求时间
        long currentRequestTime = System.currentTimeMillis();

        // Days come from remote settings; a non-positive value falls back to 15.
        int invalidDuration = SdkCore.getInstance().getSettings().attributionValidDays;
        if (invalidDuration <= 0) {
            invalidDuration = 15;
        }

        // A zero first-request time skips the age check. Once more than the valid period has
        // passed, the fetch is abandoned with code 1004, but only when a callback is registered;
        // with no callback the fetch still proceeds. E.g. 15 days is 1296000000 ms, so a first
        // request 16 days ago fails.
        if (firstRequestTime > 0 &&
                (currentRequestTime - firstRequestTime) > (long) invalidDuration *
                        24L * 60L * 60L * 1000L
                && common.Checks.isNotNull(attrCallback)) {
            utils.EventLogger.reportError(20009, "get attribution failed,errorCode:1004", null, "SolarEngineSDK.DataCollationManager", "checkAndGetAttribution()", 0);
            attrCallback.onAttributionFail(1004);
            return;
        }

        // The fetch runs on its own executor; exceptions are reported with code 20005 and logged,
        // and never reach the caller.
        java.util.concurrent.ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            try {
                AttributionWorker.getInstance().fetchAttribution();
            } catch (Exception e) {
                utils.EventLogger.reportError(20005, e.toString(), null, "SolarEngineSDK.DataCollationManager", "getAttribution()", 0);
                SdkCore.getInstance().getLogger().logException(e);
            }
        });
        executor.shutdown();
    }

    /** 后台更新本地数据的发送状态 */
    private void flushLocal() {
        // Passes status 3 to the database on a further executor, so this returns before the update
        // finishes.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.submit(() -> database.LocalDatabase.getInstance().updateSendStatus(3));
        executor.shutdown();
    }

    /** 主动上报 app_start 事件 */
    private void trackAppStart() {
        // Tracked on every start(); the session manager starts only after the event is handed to
        // the tracker.
        EventTracker tracker = EventTracker.getInstance();
        tracker.track(new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_START, "", null, null, null));
        // 启动 Session 管理器
        SdkCore.getInstance().getSessionManager().start();
    }
}
