/*
 * Checks that an attribution first requested outside attribution_valid_days fails at once. Stored
 * settings give a two-day window, install_send is set and first_request_attr_time is three days
 * old, so the listener must get 1004, no success, and the gateway no attribution request.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.core.Config;
import analytics.core.SolarEngine;

/** An attribution first asked for longer ago than attributionValidDays ends in 1004, with no request. */
@RunWith(RobolectricTestRunner.class)
public class AttributionExpiredTest {

    @Test
    public void expiredAttributionEndsIn1004() throws Exception {
        GatewayStub stub = TestSupport.stub("{\"attribution_valid_days\":2}", null);
        TestSupport.stored().putString("setting_data", "{\"attribution_valid_days\":2}").putBoolean("install_send", true)
                .putLong("first_request_attr_time", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        AttributionTest.Recorder attribution = new AttributionTest.Recorder();
        SolarEngine.getInstance().initialize(TestSupport.app(), "old-key", new Config.Builder().setAttributionCallback(attribution).build());

        TestSupport.await("expiry", () -> attribution.failure.get() != 0);
        assertEquals(1004, attribution.failure.get());
        assertNull(attribution.success.get());
        assertEquals(0, stub.attributionRequests);
    }
}
