/*
 * Checks that with max_poll_times at 1 the attribution poll stops after a single request: while
 * the gateway answers not ready, flushing until the listener fails must end in code 1002 with
 * exactly one attribution request recorded.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.core.Config;
import analytics.core.SolarEngine;

/** Past the poll limit the listener gets 1002. */
@RunWith(RobolectricTestRunner.class)
public class AttributionLimitsTest {

    @Test
    public void notReadyPastThePollLimitEndsIn1002() throws Exception {
        String settings = "{\"max_poll_times\":1}";
        GatewayStub stub = TestSupport.stub(settings, null);
        TestSupport.stored().putString("setting_data", settings).commit();
        AttributionTest.Recorder attribution = new AttributionTest.Recorder();
        SolarEngine.getInstance().initialize(TestSupport.app(), "poll-key", new Config.Builder().setAttributionCallback(attribution).build());

        TestSupport.flushUntil("poll limit", () -> attribution.failure.get() != 0);
        assertEquals(1002, attribution.failure.get());
        assertEquals(1, stub.attributionRequests);
    }
}
