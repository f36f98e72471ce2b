/*
 * Checks each tracking and user call against the events the collector receives, with one
 * initialized engine shared by all tests. The @Before runs its setup once per JVM through a static
 * flag: it stores settings that filter the blocked event, sets install preset properties and
 * initializes with user id user-42. The tests cover typed events and timers, user property calls,
 * super properties and identity setters, and the inputs and switches that must send nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.core.SdkCore;
import analytics.core.SdkSource;
import analytics.core.SolarEngine;
import model.AdClickEventModel;
import model.AdImpressionEventModel;
import model.AttrEventModel;
import model.CustomEventModel;
import model.LoginEventModel;
import model.OrderEventModel;
import model.PresetEventType;
import model.PurchaseEventModel;
import model.RegisterEventModel;
import tracking.EventType;
import tracking.TrackEvent;
import tracking.UserDeleteType;

/** Every tracking and user call reaches the collector with its values; the rules that drop events. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Static so later test methods skip the setup and reuse the engine singleton initialized by
     * the first one.
     */
    private static boolean started;
    private final SolarEngine engine = SolarEngine.getInstance();

    @Before
    public void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        String settings = "{\"filter_events\":[\"blocked\"]}";
        TestSupport.stub(settings, null);
        TestSupport.stored().putString("setting_data", settings).commit();
        // Both are null before initialize, as no distinct id has been settled and no preset
        // properties have been collected yet.
        assertNull(engine.getDistinctId());
        assertNull(engine.getPresetProperties());
        // Set before initialize so the _appInstall sent during it carries campaign as a custom
        // property, checked in the identity test.
        engine.setPresetEventProperties(PresetEventType.APP_INSTALL, TestSupport.json("{\"campaign\":\"spring\"}"));
        // user-42 becomes the distinct id, which later events keep even after login.
        engine.initializeWithUserId(TestSupport.app(), "track-key", "user-42", null);
    }

    private static CustomEventModel custom(String name) {
        return new CustomEventModel(name, null, null);
    }

    private static JSONObject properties(String name) throws Exception {
        // Reads the oldest event of that name; _appOrder is sent twice below, and this returns the
        // first, with amount 9.5.
        return TestSupport.received(name).get(0).getJSONObject("_properties");
    }

    @Test
    public void typedCallsCarryTheirValues() throws Exception {
        engine.trackCustomEvent(new CustomEventModel("level_up", TestSupport.json("{\"level\":3}"), TestSupport.json("{\"hero\":\"ann\"}")));
        engine.trackAppRegister(new RegisterEventModel("acc-1", "email", null));
        engine.trackAppLogin(new LoginEventModel("acc-1", "phone", null));
        engine.trackOrder(new OrderEventModel("o-1", "gem", 9.5, "USD", "paid", null));
        engine.trackPurchase(new PurchaseEventModel("o-2", "p-2", 19.0, "EUR", 2, 9.5, "success", "card", "sword", null));
        engine.trackAdImpression(new AdImpressionEventModel("admob", "unit-1", "net", "slot-1", 0.02, "USD", "exact", 1, null));
        engine.trackAdClick(new AdClickEventModel("admob", 2, "net", "unit-2", null));
        engine.trackAppAttr(new AttrEventModel("fb", "camp", "grp", "ad", "kw", "ch", 1.5, "USD", 10L, 20L, "x", null));
        engine.trackAbTestingShunt("exp-1", "grp-A", 7);
        engine.trackEventModel(new OrderEventModel("o-model", "gem", 1.0, "USD", "paid", null));
        engine.trackEventData(new TrackEvent(EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, "raw_event", TestSupport.json("{\"k\":1}")));
        engine.startEvent("loading");
        // The 50 ms sleep between startEvent and finishEvent is the lower bound checked for
        // _duration.
        SystemClock.sleep(50);
        engine.finishEvent("loading", TestSupport.json("{\"screen\":\"home\"}"));

        // Only the timer event, tracked last, is flushed for; the reads below rely on the earlier
        // events reaching the collector no later than it.
        JSONObject timer = TestSupport.sent("loading");
        assertTrue(timer.getJSONObject("_properties").getLong("_duration") >= 50);
        assertEquals("home", timer.getJSONObject("_custom_properties").getString("screen"));
        assertEquals(3, properties("level_up").getInt("level"));
        assertEquals("ann", TestSupport.received("level_up").get(0).getJSONObject("_custom_properties").getString("hero"));
        assertEquals("email", properties("_appReg").getString("_register_method"));
        assertEquals("phone", properties("_appLogin").getString("_login_method"));
        assertEquals(9.5, properties("_appOrder").getDouble("_amount"), 0);
        // get(1) is the second _appOrder, the one sent through trackEventModel.
        assertEquals("o-model", TestSupport.received("_appOrder").get(1).getJSONObject("_properties").getString("_order_id"));
        assertEquals(2, properties("_appPur").getInt("_quantity"));
        assertEquals("slot-1", properties("_appImp").getString("_ad_slot_id"));
        assertEquals(2, properties("_appClick").getInt("_ad_type"));
        assertEquals("fb", properties("_appAttr").getString("_media_source"));
        assertEquals(7, properties("_appAbTestingShunt").getInt("_layer_id"));
        // trackEventData places the raw properties under _properties as given.
        assertEquals(1, properties("raw_event").getInt("k"));
    }

    @Test
    public void userCallsCarryTheirNames() throws Exception {
        engine.userAdd(TestSupport.json("{\"coins\":5}"));
        engine.userInit(TestSupport.json("{\"city\":\"Oslo\"}"));
        engine.userUpdate(TestSupport.json("{\"city\":\"Bergen\"}"));
        engine.userAppend(TestSupport.json("{\"tags\":[\"vip\"]}"));
        engine.userUnset("city", "coins");
        engine.userDelete(UserDeleteType.DELETE_BY_ACCOUNTID);
        engine.userDelete(UserDeleteType.DELETE_BY_VISITORID);

        // As above, only the last call's event is waited for before the others are read.
        TestSupport.sent("userDeleteByVisitorId");
        assertEquals(5, properties("userAdd").getInt("coins"));
        assertEquals("Oslo", properties("userInit").getString("city"));
        assertEquals("Bergen", properties("userUpdate").getString("city"));
        assertEquals("vip", properties("userAppend").getJSONArray("tags").getString(0));
        // userUnset sends each named key with a null value; isNull alone would also pass for a
        // missing key, hence the has check on city.
        assertTrue(properties("userUnset").isNull("coins"));
        assertTrue(properties("userUnset").has("city"));
        // DELETE_BY_ACCOUNTID maps to the event name userDeleteByAccountId, and exactly one such
        // event must arrive.
        assertEquals(1, TestSupport.received("userDeleteByAccountId").size());
    }

    @Test
    public void superPropertiesPresetsAndIdentityFollowTheCalls() throws Exception {
        Context context = TestSupport.app();
        engine.setSuperString(context, "tier", "gold");
        engine.setSuperInt(context, "lvl", 3);
        engine.login("acc-9");
        engine.setVisitorId("vis-9");
        engine.setChannel("store-x");
        engine.setSdkSource(SdkSource.UNITY);
        engine.setGdprArea(true);
        engine.trackCustomEvent(custom("with_super"));
        JSONObject event = TestSupport.sent("with_super");
        assertEquals("gold", event.getJSONObject("_custom_properties").getString("tier"));
        // Account id, visitor id, channel, SDK source and GDPR flag appear as top-level event
        // fields, not inside the properties.
        assertEquals("acc-9", event.getString("_account_id"));
        assertEquals("vis-9", event.getString("_visitor_id"));
        assertEquals("store-x", event.getString("_channel"));
        // The SdkSource enum is sent by its name.
        assertEquals("UNITY", event.getString("_sdk_source"));
        assertTrue(event.getBoolean("_is_gdpr_area"));
        // login changes only the account id; the distinct id given at initialize stays.
        assertEquals("user-42", event.getString("_distinct_id"));
        assertEquals("user-42", engine.getDistinctId());
        assertEquals("acc-9", engine.getAccountId());
        assertEquals("vis-9", engine.getVisitorId());
        // The install event was sent during the once-per-JVM setup, so this holds whichever test
        // ran first.
        assertEquals("spring", TestSupport.received("_appInstall").get(0).getJSONObject("_custom_properties").getString("campaign"));
        // robolectric is the device model the test runtime reports.
        assertEquals("robolectric", engine.getPresetProperties().getString("_device_model"));

        engine.unsetSuperProperty(context, "tier");
        engine.logout();
        engine.trackCustomEvent(custom("after_unset"));
        event = TestSupport.sent("after_unset");
        assertFalse(event.getJSONObject("_custom_properties").has("tier"));
        // lvl survives because unsetSuperProperty removes only the named key.
        assertEquals(3, event.getJSONObject("_custom_properties").getInt("lvl"));
        // After logout, later events drop _account_id and getAccountId returns null.
        assertFalse(event.has("_account_id"));
        assertNull(engine.getAccountId());

        engine.clearSuperProperties(context);
        engine.trackCustomEvent(custom("after_clear"));
        // custom() passes null custom properties, so after clearSuperProperties the event has none
        // left at all.
        assertEquals(0, TestSupport.sent("after_clear").getJSONObject("_custom_properties").length());
    }

    @Test
    public void invalidModelsFilteredNamesAndTheQuotaSendNothing() {
        // Null and empty-name models, a name listed in filter_events and finishing a timer never
        // started must each be dropped.
        engine.trackCustomEvent(null);
        engine.trackCustomEvent(custom(""));
        engine.trackEventModel(null);
        engine.trackCustomEvent(custom("blocked"));
        engine.finishEvent("never_started", null);
        // The event tracked while setTrackEnabled is false must be dropped; tracking is switched
        // back on before the marker.
        SdkCore.getInstance().setTrackEnabled(false);
        engine.trackCustomEvent(custom("over_quota"));
        SdkCore.getInstance().setTrackEnabled(true);
        engine.trackCustomEvent(custom("marker"));

        // marker is tracked last, so once it arrives any of the dropped events that had been sent
        // would already be there.
        TestSupport.sent("marker");
        // The list also checks _custom and _timer, so a dropped call must not turn up under those
        // names either.
        for (String name : new String[]{"", "_custom", "blocked", "never_started", "_timer", "over_quota"}) {
            assertTrue(name, TestSupport.received(name).isEmpty());
        }
    }
}
