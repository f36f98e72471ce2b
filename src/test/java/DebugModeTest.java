/*
 * Checks debug mode: after initialize with setDebug(true), a custom event must reach the collector
 * without reportEventImmediately, the debug table must empty again and the track table must stay
 * empty.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.core.Config;
import analytics.core.SolarEngine;
import database.LocalDatabase;
import model.CustomEventModel;

/** In debug mode events go to the debug table and each is sent at once, with no flush asked for. */
@RunWith(RobolectricTestRunner.class)
public class DebugModeTest {

    @Test
    public void debugEventsAreSentAtOnce() throws Exception {
        TestSupport.stub(null, null);
        SolarEngine engine = SolarEngine.getInstance();
        engine.initialize(TestSupport.app(), "debug-key", new Config.Builder().setDebug(true).build());
        // Waiting for _appInstall first ensures initialization has finished before the debug event
        // is tracked.
        TestSupport.await("install", () -> !TestSupport.received("_appInstall").isEmpty());

        engine.trackCustomEvent(new CustomEventModel("debug_event", TestSupport.json("{\"n\":1}"), null));
        TestSupport.await("debug_event", () -> !TestSupport.received("debug_event").isEmpty());
        TestSupport.await("debug table emptied", () -> LocalDatabase.getInstance().getCount(LocalDatabase.DEBUG_TABLE) == 0);
        assertEquals(0, LocalDatabase.getInstance().getCount(LocalDatabase.TRACK_TABLE));
    }
}
