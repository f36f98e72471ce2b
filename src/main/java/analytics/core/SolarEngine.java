/*
 * Acts as the app-facing entry point of an analytics SDK: a process-wide singleton whose methods
 * check their input, log, and forward work to SdkCore and other helper singletons. Typed event
 * models are turned into TrackEvent objects by Checks builder methods, and every event method
 * except trackEventModel funnels into track, which applies the isTrackable gate and hands the
 * event to SdkCore's event tracker. The enabled flag gates most getters and writers, while
 * initialized lets doInitialize take effect once. Synchronized methods share this instance's
 * monitor, so initialization, tracking and timer calls run one at a time, while getters,
 * super-property setters and callback setters are not synchronized.
 */
package analytics.core;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import tracking.TrackEvent;
import tracking.EventType;
import tracking.UserDeleteType;

import common.Checks;
import common.EventTimer;
import common.Preconditions;

import model.AdClickEventModel;
import model.AdImpressionEventModel;
import model.AttrEventModel;
import model.CustomEventModel;
import model.LoginEventModel;
import model.OrderEventModel;
import model.PresetEventType;
import model.PurchaseEventModel;
import model.RegisterEventModel;
import model.EventModel;

import utils.AttributionParser;
import utils.ErrorReporter;
import utils.PresetProperties;
import utils.ReportPolicy;

import request.DataFlusher;

/**
 * Keeps only the initialized and enabled flags as its own state and reaches everything else
 * through SdkCore.getInstance() and other singletons on each call.
 */
public final class SolarEngine {

    /**
     * The same tag is used both for android.util.Log calls, which write straight to the Android
     * log, and for calls through SdkCore's logger.
     */
    private static final String LOG_TAG = "SolarEngineSDK.SolarEngine";

    /**
     * Holder idiom: the JVM creates INSTANCE when this nested class is first initialized, which
     * happens on first use of INSTANCE or get(), and class initialization is thread-safe.
     */
    public static final class InstanceHolder {
        public static final SolarEngine INSTANCE = new SolarEngine();

        public static SolarEngine get() {
            return INSTANCE;
        }
    }

    /**
     * Flipped from false to true by compareAndSet in doInitialize; nothing in this class sets it
     * back, so the one-time init check holds for the life of the instance.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Volatile so that methods which read it without holding the monitor, such as the getters, see
     * the latest write; its value is passed to the Preconditions gates as a snapshot at call time.
     */
    public volatile boolean enabled = false;


    /**
     * Does no work; all setup happens in doInitialize.
     */
    public SolarEngine() {

    }

    /**
     * Returns the holder's INSTANCE, so every call yields the same object.
     */
    public static SolarEngine getInstance() {
        return SolarEngine.InstanceHolder.get();
    }

    /**
     * 初始化 SDK
     *
     * @param context application context
     * @param appkey  应用 appKey
     */
    public synchronized void initialize(Context context, String appkey, Config config) {
        // Example: initialize(ctx, "k", cfg) becomes doInitialize(ctx, "k", "", cfg, null), with
        // an empty distinctId and no callback.
        doInitialize(context, appkey, "", config, null);
    }

    /**
     * 初始化 SDK
     *
     * @param context application context
     * @param appkey  应用 appKey
     */
    public synchronized void initializeWithCallback(Context context, String appkey, Config config, InitializeCallback callback) {
        // Same as initialize but forwards the caller's callback to doInitialize.
        doInitialize(context, appkey, "", config, callback);
    }

    /**
     * 初始化 SDK
     *
     * @param context    application context
     * @param appkey     应用 appKey
     * @param distinctId 用户标识
     */
    public synchronized void initializeWithUserId(Context context, String appkey, String distinctId, Config config) {
        // Forwards the caller's distinctId instead of the empty string used by the other
        // initialize variants.
        doInitialize(context, appkey, distinctId, config, null);
    }


    /**
     * 预初始化 SDK
     *
     * @param context application context
     * @param appkey  应用 appKey
     */
    public synchronized void preInit(Context context, String appkey) {
        // Logged straight to the Android log with the appkey, whether or not the SDK is enabled.
        Log.d(LOG_TAG,"SolarEngineSDK Version:1.2.9.3,preInit: appkey = " + appkey);
        // Does not touch the initialized flag, so preInit does not use up the one allowed
        // doInitialize; run is invoked directly, inside this synchronized method.
        new PreInitializer(context, appkey).run();
    }

    /**
     * 设置渠道标识
     *
     * @param channel 渠道标识
     */
    public void setChannel(String channel) {
        // An invalid channel returns silently; there is no enabled check here, so the channel can
        // be set before the SDK is enabled.
        if (!Preconditions.isValidChannel(channel)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setChannel: channel = " + channel);
        SdkCore.getInstance().getUserInfo().setChannel(channel);
    }


    /**
     * 业务登录
     *
     * @param accountId 业务 backend 标识符
     */
    public void login(String accountId) {
        // Neither validated nor gated on enabled; accountId, including null, is passed straight to
        // the user info object.
        Log.d(LOG_TAG,"SolarEngineSDK Version:1.2.9.3,login: accountID = " + accountId);
        SdkCore.getInstance().getUserInfo().login(accountId);
    }

    /**
     * 业务登出
     */
    public void logout() {
        // Logout is ignored while the SDK is disabled.
        if (!Preconditions.isEnabled(enabled)) {
            return;
        }
        Log.d(LOG_TAG,"SolarEngineSDK Version:1.2.9.3,logout");
        SdkCore.getInstance().getUserInfo().logout();
    }

    /**
     * 获取账户标识 AccountId
     *
     * @return 账户标识 AccountId
     */
    public String getAccountId() {
        Log.d(LOG_TAG,"SolarEngineSDK Version:1.2.9.3,getAccountID");
        // A null result means either the SDK is disabled or the user info itself returned null;
        // callers cannot tell which.
        if (Preconditions.isEnabled(enabled)) {
            return SdkCore.getInstance().getUserInfo().getAccountId();
        }

        return null;
    }

    /**
     * 获取 distinctId
     *
     * @return distinctId
     */
    public String getDistinctId() {
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,getDistinctId!");

        // Same gate as getAccountId: null whenever the SDK is disabled.
        if (Preconditions.isEnabled(enabled)) {
            return SdkCore.getInstance().getUserInfo().getDistinctId();
        }

        return null;
    }

    /**
     * 获取预置属性
     *
     * @return 预置属性，为空时返回 null
     */
    public JSONObject getPresetProperties() {
        if (!Preconditions.isEnabled(enabled)) {
            return null;
        }

        // Properties are collected fresh on each call rather than cached here.
        JSONObject properties = PresetProperties.collect();

        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,getPresetProperties:" +
                "presetProperties =" + properties);
        // Logged before this check, so an empty result still shows in the log; both the disabled
        // case and the empty case return null.
        if (!Checks.isEmpty(properties)) {
            return properties;
        }

        return null;
    }

    /**
     * 获取广告归因结果
     *
     * @return 归因结果
     */
    public JSONObject getAttribution() {
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,getAttribution!");

        if (Preconditions.isEnabled(enabled)) {
            // Attribution is read from ErrorReporter, not from SdkCore.
            return ErrorReporter.getAttribution();
        }
        return null;
    }

    /**
     * 上报 deeplink,手动调用该方法传入deeplink提交归因数据
     *
     * @param uri deep link uri
     */
    public void handleDeeplink(Uri uri) {
        // A disabled SDK or a null uri ends the call before anything is logged or parsed.
        if (!Preconditions.isEnabled(enabled) || !Checks.isNotNull(uri)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,appDeeplinkOpenURI:uri =" + uri);
        // Parsing and any attribution submission are left to the DeepLinkParser singleton.
        DeepLinkParser.getInstance().parse(uri);
    }

    /**
     * 设置延迟深度链接回调 AttributionListener
     *
     * @param attributionListener attributionListener
     */
    public void setDelayDeepLinkCallback(AttributionListener attributionListener) {
        // A null listener returns before the registration call, so this method cannot be used to
        // clear a registered callback; it is also not gated on enabled.
        if (!Checks.isNotNull(attributionListener)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setDelayDeepLinkCallback!");
        SdkCore.getInstance().setDelayDeepLinkCallback(attributionListener);
    }

    /**
     * 设置即时深度链接回调 DeepLinkCallback
     *
     * @param deepLinkCallback deepLinkCallback
     */
    public void setDeepLinkCallback(DeepLinkCallback deepLinkCallback) {
        // Same rule as setDelayDeepLinkCallback: null is ignored and no enabled check is made.
        if (!Checks.isNotNull(deepLinkCallback)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setDeepLinkCallback!");
        SdkCore.getInstance().setDeepLinkCallback(deepLinkCallback);
    }

    /**
     * 设置是否为 GDPR 区域
     *
     * @param isGDPRArea isGDPRArea
     */
    public void setGdprArea(boolean isGDPRArea) {
        if (!Preconditions.isEnabled(enabled)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setGDPRArea: isGDPRArea = " + isGDPRArea);
        // Stored in SdkCore's settings only when enabled; while disabled the call has no effect.
        SdkCore.getInstance().getSettings().setGdprArea(isGDPRArea);
    }

    /**
     * 上报事件信息
     *
     * @param eventData 事件数据
     */
    public synchronized void trackEventData(TrackEvent eventData) {
        // Passes the caller's TrackEvent through unchanged, so the same gate and _appImp handling
        // in track apply.
        track(eventData);
    }

    /**
     * 自定义事件上报记录
     *
     * @param seCustomEventModel SECustomEventModel
     */
    public synchronized void trackCustomEvent(CustomEventModel seCustomEventModel) {
        // An invalid model returns before logging, so it leaves no trace in the log.
        if (!Preconditions.isValidModel(seCustomEventModel)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,track: seCustomEventModel = " + seCustomEventModel.toString());

        // Unlike the preset events below, a custom event keeps the model's own event name; in
        // every five-argument TrackEvent built here the third argument is null.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, seCustomEventModel.getEventName(), null, seCustomEventModel.getEventProperties(), seCustomEventModel.getCustomProperties());

        track(eventData);
    }

    /**
     * 注册成功事件上报记录
     *
     * @param seRegisterEventModel SERegisterEventModel
     */
    public synchronized void trackAppRegister(RegisterEventModel seRegisterEventModel) {
        if (!Preconditions.isValidModel(seRegisterEventModel)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,trackAppRegister: seRegisterEventModel = " + seRegisterEventModel.toString());

        // Preset events use an empty name because the EventType identifies them; buildRegister
        // turns the account id and method into event properties, and custom properties travel
        // separately.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER, "", null, Checks.buildRegister(seRegisterEventModel.getAccountId()
                , seRegisterEventModel.getRegisterMethod()), seRegisterEventModel.getCustomProperties());

        track(eventData);
    }

    /**
     * 登录事件上报记录
     *
     * @param seLoginEventModel SELoginEventModel
     */
    public synchronized void trackAppLogin(LoginEventModel seLoginEventModel) {
        if (!Preconditions.isValidModel(seLoginEventModel)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,trackAppLogin: seLoginEventModel = " + seLoginEventModel.toString());

        // This only records a login event; it does not call login on the user info, so the stored
        // account id is not changed by it.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_LOGIN, "", null, Checks.buildLogin(seLoginEventModel.getAccountId()
                , seLoginEventModel.getLoginMethod()), seLoginEventModel.getCustomProperties());

        track(eventData);
    }

    /**
     * 下单行为记录
     *
     * @param seOrderEventModel SEOrderEventModel
     */
    public synchronized void trackOrder(OrderEventModel seOrderEventModel) {
        if (!Preconditions.isValidModel(seOrderEventModel)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,trackOrder: seOrderEventModel = " + seOrderEventModel.toString());

        // The Checks builders take their values by position, so arguments must stay in the order
        // the builder expects or values land under the wrong keys.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_ORDER, "", null,
                Checks.buildOrder(seOrderEventModel.getOrderId(), seOrderEventModel.getProductName()
                        , seOrderEventModel.getAmount(), seOrderEventModel.getCurrency(), seOrderEventModel.getStatus()), seOrderEventModel.getCustomProperties());

        track(eventData);
    }

    /**
     * 支付行为记录
     *
     * @param sePurchaseEventModel SEPurchaseEventModel
     */
    public synchronized void trackPurchase(PurchaseEventModel sePurchaseEventModel) {
        if (!Preconditions.isValidModel(sePurchaseEventModel)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,trackPurchase: sePurchaseEventModel = " + sePurchaseEventModel.toString());

        // Nine purchase fields are passed positionally to buildPurchase; note that productName
        // comes last here, after payType.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_PURCHASE, "", null,
                Checks.buildPurchase(sePurchaseEventModel.getOrderId(), sePurchaseEventModel.getProductId()
                        , sePurchaseEventModel.getAmount(), sePurchaseEventModel.getCurrency()
                        , sePurchaseEventModel.getQuantity(), sePurchaseEventModel.getPrice(), sePurchaseEventModel.getStatus()
                        , sePurchaseEventModel.getPayType(), sePurchaseEventModel.getProductName()), sePurchaseEventModel.getCustomProperties());

        track(eventData);
    }

    /**
     * 广告展示记录
     *
     * @param seAdImpEventModel SEAdImpEventModel
     */
    public synchronized void trackAdImpression(AdImpressionEventModel seAdImpEventModel) {
        if (!Preconditions.isValidModel(seAdImpEventModel)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,trackAdImpression: seAdImpEventModel = " + seAdImpEventModel.toString());

        // The argument order differs from the ad click builder: here it is platform, unit id,
        // network, slot id, revenue, currency, precision, then ad type.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION, "", null,
                Checks.buildAdImpression(seAdImpEventModel.getAdPlatform(),
                        seAdImpEventModel.getAdUnitId(), seAdImpEventModel.getAdNetwork(),
                        seAdImpEventModel.getAdSlotId(), seAdImpEventModel.getRevenue(), seAdImpEventModel.getCurrency(), seAdImpEventModel.getPrecision(), seAdImpEventModel.getAdType()), seAdImpEventModel.getCustomProperties());

        track(eventData);
    }

    /**
     * 广告点击记录
     *
     * @param seAdClickEventModel SEAdClickEventModel
     */
    public synchronized void trackAdClick(AdClickEventModel seAdClickEventModel) {
        if (!Preconditions.isValidModel(seAdClickEventModel)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,trackAdClick: seAdClickEventModel = " + seAdClickEventModel.toString());

        // buildAdClick takes platform, ad type, network, then unit id, so its order is not the
        // same as buildAdImpression's.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_AD_CLICK, "", null,
                Checks.buildAdClick(seAdClickEventModel.getAdPlatform(), seAdClickEventModel.getAdType(),
                        seAdClickEventModel.getAdNetwork(), seAdClickEventModel.getAdUnitId()), seAdClickEventModel.getCustomProperties());

        track(eventData);
    }

    /**
     * 媒体归因事件记录
     *
     * @param seAttrEventModel SEAttrEventModel
     */
    public synchronized void trackAppAttr(AttrEventModel seAttrEventModel) {
        if (!Preconditions.isValidModel(seAttrEventModel)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,trackAttr: seAttrEventModel = " + seAttrEventModel.toString());

        // Eleven attribution fields are passed positionally to buildAttr, ending with the model's
        // extra value.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_APP_ATTR, "", null,
                Checks.buildAttr(seAttrEventModel.getMediaSource(),
                        seAttrEventModel.getCampaign(),
                        seAttrEventModel.getAdGroup(),
                        seAttrEventModel.getAd(),
                        seAttrEventModel.getKeyword(),
                        seAttrEventModel.getChannel(),
                        seAttrEventModel.getCost(),
                        seAttrEventModel.getCurrency(),
                        seAttrEventModel.getClickTime(),
                        seAttrEventModel.getInstallTime(),
                        seAttrEventModel.getExtra()), seAttrEventModel.getCustomProperties());

        track(eventData);
    }

    /**
     * 上报事件信息
     *
     * @param eventModel eventModel
     */
    public synchronized void trackEventModel(EventModel eventModel) {
        // Gated on isEnabled rather than isTrackable, and handled by a new EventModelTracker per
        // call, so this path does not pass through track or its _appImp step.
        if (!Preconditions.isEnabled(enabled))
            return;

        new EventModelTracker().track(eventModel);
    }

    /**
     * a/b test事件记录
     *
     * @param experimentId      实验 id
     * @param experimentGroupId 实验分组 id
     * @param layerId           实验层 id
     */
    public synchronized void trackAbTestingShunt(final String experimentId, final String experimentGroupId,
                                                 final int layerId) {
        // No gate of its own: the properties are built and track's isTrackable check decides
        // whether the event is sent.
        JSONObject properties = Checks.buildAbTesting(experimentId, experimentGroupId, layerId);
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_ABTESTING_SHUNT, "", null, properties, null);
        track(eventData);
    }

    /**
     * 上报事件
     *
     * @param eventData 事件数据
     */
    public synchronized void track(TrackEvent eventData) {
        // When isTrackable rejects the enabled snapshot, the whole method is a no-op and the event
        // is dropped.
        if (Preconditions.isTrackable(enabled)) {
            if (Checks.isNotNull(eventData)) {
                // An event named "_appImp" is first given to
                // AttributionParser.handleAppImpression, then the same object is passed on to the
                // event tracker below.
                if (eventData.getPayload().getName().equals("_appImp")) {
                    // _appImp 事件需额外处理
                    AttributionParser.handleAppImpression(eventData);
                }
            }
            // Final handoff: from here the event is SdkCore's event tracker's to process.
            SdkCore.getInstance().getEventTracker().track(eventData);
        }
    }

    /**
     * 开始自定义事件计时
     *
     * @param eventName 自定义事件名，将会根据该事件名来记录 duration
     */
    public synchronized void startEvent(String eventName) {
        // The name is checked before the enabled gate; an invalid name or a disabled SDK returns
        // without starting any timer.
        if (!Checks.isValidEventName(eventName) || !Preconditions.isEnabled(enabled)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,eventStart: eventName = " + eventName);

        // The timer is keyed by the event name, which finishEvent later passes back as the name of
        // the timer event.
        EventTimer.start(eventName);
    }


    /**
     * 完成自定义事件计时
     *
     * @param eventName        自定义事件名
     * @param customProperties 自定义事件属性
     */
    public synchronized void finishEvent(String eventName, JSONObject customProperties) {
        // Does no validation or enabled check itself; the timer event relies on track's
        // isTrackable gate, and it carries no event properties, only the name and custom
        // properties.
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,eventFinish: eventName = " + eventName + ","
                + "customProperties:" + customProperties);

        // track finish event
        TrackEvent trackEvent = new TrackEvent(EventType.TRACK_EVENT_TYPE_TIMER_EVENT, eventName, null, null, customProperties);
        track(trackEvent);
    }

    /**
     * 设置访客标识 visitorID
     *
     * @param visitorID 访客标识 visitorID
     */
    public void setVisitorId(String visitorID) {
        // Neither validated nor gated; the visitor id, including null, goes straight to user info.
        Log.d(LOG_TAG,"SolarEngineSDK Version:1.2.9.3,setVisitorID: visitorID = " + visitorID);

        SdkCore.getInstance().getUserInfo().setVisitorId(visitorID);
    }

    /**
     * 获取用户标识 visitorID
     *
     * @return 用户标识 visitorID
     */
    public String getVisitorId() {
        Log.d(LOG_TAG,"SolarEngineSDK Version:1.2.9.3,getVisitorID");

        // Returns null while disabled, like the other identity getters.
        if (Preconditions.isEnabled(enabled)) {
            return SdkCore.getInstance().getUserInfo().getVisitorId();
        }

        return null;
    }

    /**
     * 埋点自定义属性与预置属性沉淀
     *
     * @param presetEventType  presetEventType
     * @param customProperties customProperties
     */
    public synchronized void setPresetEventProperties(PresetEventType presetEventType, JSONObject customProperties) {
        // Not gated on enabled, so preset properties can be registered before the SDK is enabled.
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setPresetEventProperties: presetEventType = " + presetEventType + ","
                + "customProperties:" + customProperties
        );
        // Kept in the PresetEventRegistry singleton under the given preset event type.
        PresetEventRegistry.getInstance().setProperties(presetEventType, customProperties);
    }

    /**
     * 用户属性累加
     *
     * @param properties 需要存入的属性
     */
    public synchronized void userAdd(JSONObject properties) {
        if (!Preconditions.isEnabled(enabled)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,userAdd: properties = " + properties);
        // All user profile operations share the USER_SET type and differ only by the operation
        // name used as the event name, here "userAdd".
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_USER_SET, "userAdd", properties);

        track(eventData);
    }

    /**
     * 初始化用户属性
     *
     * @param properties 需要初始化的属性
     */
    public synchronized void userInit(JSONObject properties) {
        if (!Preconditions.isEnabled(enabled)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,userInit: properties = " + properties);
        // Same USER_SET event, with "userInit" as the operation name.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_USER_SET, "userInit", properties);
        track(eventData);
    }

    /**
     * 更新用户画像属性
     *
     * @param properties 需要更新的 properties
     */
    public synchronized void userUpdate(JSONObject properties) {
        if (!Preconditions.isEnabled(enabled)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,userUpdate: properties = " + properties);
        // Same USER_SET event, with "userUpdate" as the operation name.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_USER_SET, "userUpdate", properties);
        track(eventData);
    }

    /**
     * 追加用户画像属性
     *
     * @param properties 需要追加的 properties
     */
    public synchronized void userAppend(JSONObject properties) {
        if (!Preconditions.isEnabled(enabled)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,userAppend: properties = " + properties);
        // Same USER_SET event, with "userAppend" as the operation name.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_USER_SET, "userAppend", properties);
        track(eventData);
    }

    /**
     * 删除用户画像属性
     *
     * @param keys 用户要删除的 properties
     */
    public synchronized void userUnset(String... keys) {
        if (!Preconditions.isEnabled(enabled)) {
            return;
        }
        // Arrays.toString formats the varargs for the log, e.g. userUnset("a", "b") logs "keys =
        // [a, b]".
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,userUnset: keys = " + Arrays.toString(keys));
        // The key list is turned into a properties object by
        // AttributionParser.buildUnsetProperties before tracking.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_USER_SET, "userUnset", AttributionParser.buildUnsetProperties(keys));
        track(eventData);
    }

    /**
     * 删除用户画像
     *
     * @param seUserDeleteType seUserDeleteType用户删除类型
     */
    public synchronized void userDelete(UserDeleteType seUserDeleteType) {
        if (!Preconditions.isEnabled(enabled)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,userDelete: seUserDeleteType = " + seUserDeleteType);
        // Only DELETE_BY_ACCOUNTID chooses "userDeleteByAccountId"; any other value, null
        // included, chooses "userDeleteByVisitorId". No properties are sent.
        TrackEvent eventData = new TrackEvent(EventType.TRACK_EVENT_TYPE_USER_SET, seUserDeleteType == UserDeleteType.DELETE_BY_ACCOUNTID ?
                "userDeleteByAccountId" : "userDeleteByVisitorId", null);
        track(eventData);
    }

    /***
     * 设置通用属性
     */
    public void setSuperInt(Context context, String key, int value) {
        // Order of checks: the context first, then logging, then key validity, so an invalid key
        // is still logged but nothing is stored; the enabled flag is not consulted.
        if (!Preconditions.checkContext(context)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setSuperProperties: key = " + key + ",value:" + value);

        if (Preconditions.isValidKey(key)) {
            // The JsonPreference is fetched from SdkCore for the given context on each call.
            JsonPreference preference = SdkCore.getInstance().getSuperProperties(context);
            preference.putInt(key, value);
        }
    }

    /***
     * 设置通用属性
     */
    public void setSuperLong(Context context, String key, long value) {
        // Same check order as setSuperInt, storing a long value.
        if (!Preconditions.checkContext(context)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setSuperProperties: key = " + key + ",value:" + value);

        if (Preconditions.isValidKey(key)) {
            JsonPreference preference = SdkCore.getInstance().getSuperProperties(context);
            preference.putLong(key, value);
        }
    }

    /***
     * 设置通用属性
     */
    public void setSuperString(Context context, String key, String value) {
        // Same check order as setSuperInt, storing a String value.
        if (!Preconditions.checkContext(context)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setSuperProperties: key = " + key + ",value:" + value);

        if (Preconditions.isValidKey(key)) {
            JsonPreference preference = SdkCore.getInstance().getSuperProperties(context);
            preference.putString(key, value);
        }
    }

    /***
     * 设置通用属性
     */
    public void setSuperJsonArray(Context context, String key, JSONArray value) {
        // Same check order as setSuperInt, storing a JSONArray value.
        if (!Preconditions.checkContext(context)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setSuperProperties: key = " + key + ",value:" + value);

        if (Preconditions.isValidKey(key)) {
            JsonPreference preference = SdkCore.getInstance().getSuperProperties(context);
            preference.putJsonArray(key, value);
        }
    }

    /***
     * 设置通用属性
     */
    public void setSuperJsonObject(Context context, String key, JSONObject value) {
        // Same check order as setSuperInt, storing a JSONObject value.
        if (!Preconditions.checkContext(context)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setSuperProperties: key = " + key + ",value:" + value);

        if (Preconditions.isValidKey(key)) {
            JsonPreference preference = SdkCore.getInstance().getSuperProperties(context);
            preference.putJsonObject(key, value);
        }
    }

    /***
     * 设置通用属性
     */
    public void setSuperDouble(Context context, String key, double value) {
        // Same check order as setSuperInt, storing a double value.
        if (!Preconditions.checkContext(context)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setSuperProperties: key = " + key + ",value:" + value);

        if (Preconditions.isValidKey(key)) {
            JsonPreference preference = SdkCore.getInstance().getSuperProperties(context);
            preference.putDouble(key, value);
        }
    }

    /***
     * 设置通用属性
     */
    public void setSuperFloat(Context context, String key, float value) {
        // Same check order as setSuperInt, storing a float value.
        if (!Preconditions.checkContext(context)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setSuperProperties: key = " + key + ",value:" + value);

        if (Preconditions.isValidKey(key)) {
            JsonPreference preference = SdkCore.getInstance().getSuperProperties(context);
            preference.putFloat(key, value);
        }
    }

    /***
     * 设置通用属性
     */
    public void setSuperBoolean(Context context, String key, boolean value) {
        // Same check order as setSuperInt, storing a boolean value.
        if (!Preconditions.checkContext(context)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setSuperProperties: key = " + key + ",value:" + value);

        if (Preconditions.isValidKey(key)) {
            JsonPreference preference = SdkCore.getInstance().getSuperProperties(context);
            preference.putBoolean(key, value);
        }
    }

    /**
     * 此方法用于删除指定的公共属性
     *
     * @param key 需要删除的公共事件属性
     */
    public void unsetSuperProperty(Context context, String key) {
        if (!Preconditions.checkContext(context)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,unsetSuperProperty: key = " + key);

        // Unlike the setters, the key is not passed through isValidKey before removal.
        JsonPreference preference = SdkCore.getInstance().getSuperProperties(context);
        preference.remove(key);
    }

    /**
     * 此方法用于清除所有的公共属性
     */
    public void clearSuperProperties(Context context) {
        if (!Preconditions.checkContext(context)) {
            return;
        }
        SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,clearSuperProperties!");

        JsonPreference preference = SdkCore.getInstance().getSuperProperties(context);
        // Clears every entry in the super-property preference for this context.
        preference.clear();
    }

    /**
     * 强制立即上报事件数据
     */
    public void reportEventImmediately() {
        // Both the enabled gate and ReportPolicy.canReport must pass; otherwise nothing is logged
        // or flushed.
        if (Preconditions.isEnabled(enabled) && ReportPolicy.canReport()) {
            SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,reportEventImmediately!");
            DataFlusher.getInstance().flush(false);
        }
    }

    /**
     * 设置SdkSource
     *
     * @param sdkSource sdkSource
     */
    public void setSdkSource(SdkSource sdkSource) {

        // A null source is ignored, keeping whatever SdkCore already holds; there is no enabled
        // check.
        if (Checks.isNotNull(sdkSource)) {
            SdkCore.getInstance().getLogger().log(LOG_TAG, "SolarEngineSDK Version:1.2.9.3,setSeSdkSource:seSdkSource =" + sdkSource);

            SdkCore.getInstance().setSdkSource(sdkSource);
        }

    }

    /**
     * 初始化 SDK，只允许调用一次；未传配置时使用默认配置
     *
     * @param context    application context
     * @param appkey     应用 appKey
     * @param distinctId 用户标识
     */
    public synchronized void doInitialize(Context context, String appkey, String distinctId, Config config, InitializeCallback callback) {
        // Logged before the once-only check, so repeated calls still record their arguments.
        Log.d(LOG_TAG,"SolarEngineSDK Version:1.2.9.3,initialize: appKey = " + appkey
                + ",userId = " + distinctId);

        // The first caller sees false, sets true and proceeds; every later caller sees true and
        // takes the error branch. The flag is set before SdkCore.initialize runs, so a call that
        // fails inside it still counts as the one initialization.
        if (initialized.compareAndSet(false, true)) {
            // When Checks.isEmpty reports the config as empty, a fresh Config.Builder().build() is
            // passed instead of the caller's config.
            SdkCore.getInstance().initialize(context, appkey, distinctId, Checks.isEmpty(config) ? new Config.Builder().build() : config, callback);
        } else {
            // A repeated call only logs an error; its appkey, config and callback are not passed
            // on.
            Log.e(LOG_TAG, "Please do not call init repeatedly");
        }
    }
}
