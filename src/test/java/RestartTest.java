/*
 * Simulates a later start from stored state: settings with flush_interval 1, a next settings fetch
 * an hour ahead, a generated distinct id, install_send, a cached attribution and a first-day
 * window. Initialize must report 0, keep stored-id and hand the cached attribution to the listener
 * and getAttribution. A tracked event must flush on the interval without reportEventImmediately,
 * _appStart must carry _is_first_day false with no _appInstall, is_frist_day must be stored false,
 * and no settings or attribution request may be made.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.core.Config;
import analytics.core.SolarEngine;
import model.CustomEventModel;

/** A later start reads back its stored id, settings, cached attribution and first-day window. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    @Test
    public void laterStartReadsBackWhatWasStored() throws Exception {
        GatewayStub stub = TestSupport.stub(null, null);
        long firstDay = 1577836800000L;
        // setting_request_time in the future keeps the settings fetch from running, and
        // distinct_id_type 1 is TYPE_GENERATED.
        TestSupport.stored().putString("setting_data", "{\"flush_interval\":1}")
                .putLong("setting_request_time", System.currentTimeMillis() + 3600000L).putString("distinct_id", "stored-id").putInt("distinct_id_type", 1).putBoolean("install_send", true)
                .putString("attribution_cache", "{\"channel\":\"cached\"}").putString("frist_day_start_time", "2020-01-01")
                .putLong("first_day_start_time_interval", firstDay - 24 * 3600000L)
                .putLong("first_day_end_time_interval", firstDay + 25 * 3600000L).commit();
        AttributionTest.Recorder attribution = new AttributionTest.Recorder();
        AtomicInteger code = new AtomicInteger(-1);
        SolarEngine engine = SolarEngine.getInstance();
        engine.initializeWithCallback(TestSupport.app(), "again-key", new Config.Builder().setAttributionCallback(attribution).build(), code::set);

        assertEquals(0, code.get());
        assertEquals("stored-id", engine.getDistinctId());
        TestSupport.await("cached attribution", () -> attribution.success.get() != null);
        assertEquals("cached", attribution.success.get().getString("channel"));
        assertEquals("cached", engine.getAttribution().getString("channel"));

        engine.trackCustomEvent(new CustomEventModel("periodic", null, null));
        TestSupport.await("periodic flush", () -> !TestSupport.received("periodic").isEmpty());
        JSONObject start = TestSupport.received("_appStart").get(0);
        assertEquals("stored-id", start.getString("_distinct_id"));
        assertFalse(start.getBoolean("_is_first_day"));
        assertTrue(TestSupport.received("_appInstall").isEmpty());
        assertFalse(TestSupport.app().getSharedPreferences("analytics_core", 0).getBoolean("is_frist_day", true));
        assertEquals(0, stub.attributionRequests + stub.settingsRequests);
    }
}
