/*
 * Runs settings and attribution against GatewayStub, which serves flush_interval 7,
 * setting_interval 3600 and a deferred deep link. The attribution listener must get a success
 * carrying the app key and distinct id after at least two requests, the deferred deep link
 * callback its URL, and getAttribution the same data. The fetched settings must apply and move
 * setting_request_time about an hour ahead, and a later ad impression must carry the cached
 * attribution under _attribution.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.core.AttributionListener;
import analytics.core.Config;
import analytics.core.SdkCore;
import analytics.core.SolarEngine;
import model.AdImpressionEventModel;

/** Settings and attribution over the gateway, the deferred deep link, and the cached result on _appImp. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    /** Records what an attribution listener is told. */
    static final class Recorder implements AttributionListener {
        /**
         * Atomic fields let the test thread read values written by callbacks that may run on other
         * threads.
         */
        final AtomicReference<JSONObject> success = new AtomicReference<>();
        /**
         * Stays 0 until a failure arrives, which is the condition the other attribution tests poll
         * on.
         */
        final AtomicInteger failure = new AtomicInteger();

        @Override
        public void onAttributionSuccess(JSONObject data) {
            success.set(data);
        }

        @Override
        public void onAttributionFail(int code) {
            failure.set(code);
        }
    }

    @Test
    public void attributionArrivesAfterNotReadyAndIsCached() throws Exception {
        GatewayStub stub = TestSupport.stub("{\"flush_interval\":7,\"setting_interval\":3600}", "myapp://promo");
        SolarEngine engine = SolarEngine.getInstance();
        Recorder attribution = new Recorder();
        Recorder deferred = new Recorder();
        engine.setDelayDeepLinkCallback(deferred);
        assertNull(engine.getAttribution());
        engine.initialize(TestSupport.app(), "attr-key", new Config.Builder().setAttributionCallback(attribution).build());

        TestSupport.flushUntil("attribution", () -> attribution.success.get() != null);
        JSONObject data = attribution.success.get();
        assertEquals("attr-key", data.getString("appkey"));
        assertEquals(engine.getDistinctId(), data.getString("distinct_id"));
        // At least two requests, because the first answer is not ready and success needs a later
        // poll.
        assertTrue(stub.attributionRequests >= 2);
        assertEquals("myapp://promo", deferred.success.get().getString("url"));
        assertEquals(data.toString(), engine.getAttribution().toString());
        assertEquals(0, attribution.failure.get());

        assertEquals(7, SdkCore.getInstance().getSettings().flushInterval);
        long next = TestSupport.app().getSharedPreferences("analytics_core", 0).getLong("setting_request_time", 0);
        // 3500 seconds rather than 3600 leaves room for the time between the settings fetch and
        // this check.
        assertTrue(next > System.currentTimeMillis() + 3500 * 1000L);

        engine.trackAdImpression(new AdImpressionEventModel("admob", "u", "n", "s", 0.1, "USD", "exact", 1, null));
        assertEquals("attr-key", TestSupport.sent("_appImp").getJSONObject("_properties").getJSONObject("_attribution").getString("appkey"));
    }
}
