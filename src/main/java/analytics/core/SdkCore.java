/*
 * Process-wide singleton holding the SDK's shared state: application context, appKey, Config,
 * callbacks, user and session objects, and flags read by other classes. Components created at
 * construction live for the process, while the rest are set through initialize, attach or setters.
 * The fields are volatile, so values written on one thread are seen on others. getConfig() returns
 * null until initialize() stores a Config.
 */
package analytics.core;

import android.content.Context;

import java.util.Timer;

import lifecycle.LifecycleHelper;
import model.SdkSettings;

/**
 * SDK 状态中心
 * 保存上下文、配置与各组件，供其它类通过 getInstance() 取用
 */
public final class SdkCore {

    /**
     * The Holder defers creation until the first getInstance call, and JVM class initialization
     * makes that creation thread-safe.
     */
    private static final class Holder {
        private static final SdkCore instance = new SdkCore();
        public static SdkCore get() { return instance; }
    }

    public static SdkCore getInstance() {
        return Holder.get();
    }

    /**
     * Created eagerly with the singleton, so the getters for these six never return null.
     */
    private final SdkSettings settings = new SdkSettings();
    private final UserInfo userInfo = new UserInfo();
    private final SdkLogger logger = new SdkLogger();
    private final FirstDayInfo firstDayInfo = new FirstDayInfo();
    private final SessionManager sessionManager = new SessionManager();
    private final LifecycleHelper lifecycleHelper = new LifecycleHelper();
    private volatile Context context;
    private volatile String appKey;
    private volatile Config config;
    private volatile InitializeCallback callback;
    /**
     * Created lazily by getSuperProperties.
     */
    private volatile JsonPreference superProperties;
    private volatile DeepLinkCallback deepLinkCallback;
    private volatile AttributionListener delayDeepLinkCallback;
    /**
     * Defaults to NATIVE until setSdkSource runs; it is sent as _sdk_source on every event.
     */
    private volatile SdkSource sdkSource = SdkSource.NATIVE;
    private volatile boolean initialized;
    /**
     * Separate enable flags for normal and debug tracking; Preconditions.isTrackable picks one
     * according to Config.isDebug().
     */
    private volatile boolean trackEnabled;
    private volatile boolean debugTrackEnabled;
    private volatile int nextLogCount;
    private volatile FlushTask flushTask;
    private volatile Timer flushTimer;

    private SdkCore() {}

    /** 初始化：保存参数后启动数据收集，完成后开启 SDK */
    public void initialize(Context context, String appkey, String distinctId, Config config, InitializeCallback callback) {
        // Runs the same attach step as pre-initialization, so values from an earlier
        // pre-initialization are simply overwritten.
        attach(context, appkey);
        this.config = config;
        this.callback = callback;
        // Type -1 is the same as UserInfo's default.
        userInfo.setDistinctId(distinctId, -1);
        DataCollationManager.getInstance().start();
        // initialized and the engine's enabled flag are set only after data collection has been
        // started.
        initialized = true;
        SolarEngine.getInstance().enabled = true;
    }

    /** 保存应用上下文与 appKey（预初始化也走这里） */
    void attach(Context context, String appkey) {
        // Keeps the application context, so the singleton doesn't retain an Activity passed in;
        // PreInitializer checks for a null context before calling this.
        this.context = context.getApplicationContext();
        this.appKey = appkey;
    }

    public Context getContext() { return context; }
    public String getAppKey() { return appKey; }
    public Config getConfig() { return config; }
    public SdkSettings getSettings() { return settings; }
    public UserInfo getUserInfo() { return userInfo; }
    public SdkLogger getLogger() { return logger; }
    /**
     * Delegates to EventTracker's own singleton instead of holding a field.
     */
    public EventTracker getEventTracker() { return EventTracker.getInstance(); }
    public FirstDayInfo getFirstDayInfo() { return firstDayInfo; }
    public SessionManager getSessionManager() { return sessionManager; }
    public LifecycleHelper getLifecycleHelper() { return lifecycleHelper; }
    public DeepLinkCallback getDeepLinkCallback() { return deepLinkCallback; }
    public AttributionListener getDelayDeepLinkCallback() { return delayDeepLinkCallback; }
    /** 初始化回调 */
    public InitializeCallback getInitializeCallback() { return callback; }
    public SdkSource getSdkSource() { return sdkSource; }
    public boolean isInitialized() { return initialized; }
    public boolean isTrackEnabled() { return trackEnabled; }
    public boolean isDebugTrackEnabled() { return debugTrackEnabled; }

    /** 通用属性，首次使用时按 context 创建 */
    public synchronized JsonPreference getSuperProperties(Context context) {
        // Built once from the first context passed in; later calls return that instance and ignore
        // their argument.
        if (superProperties == null) {
            superProperties = new JsonPreference(context.getApplicationContext());
        }
        return superProperties;
    }

    public void setDeepLinkCallback(DeepLinkCallback deepLinkCallback) { this.deepLinkCallback = deepLinkCallback; }
    public void setDelayDeepLinkCallback(AttributionListener listener) { this.delayDeepLinkCallback = listener; }
    public void setSdkSource(SdkSource sdkSource) { this.sdkSource = sdkSource; }
    public void setTrackEnabled(boolean trackEnabled) { this.trackEnabled = trackEnabled; }
    public void setDebugTrackEnabled(boolean debugTrackEnabled) { this.debugTrackEnabled = debugTrackEnabled; }
    public void setNextLogCount(int nextLogCount) { this.nextLogCount = nextLogCount; }
    public void setFlushTask(FlushTask flushTask) { this.flushTask = flushTask; }
    public void setFlushTimer(Timer flushTimer) { this.flushTimer = flushTimer; }
}
