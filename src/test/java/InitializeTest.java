/*
 * Checks the start-up sequence. preInit alone leaves the engine disabled, uninitialized and with
 * no stored events; initializeWithCallback then reports 0 and enables it. A second initialize with
 * another key and debug on is ignored, so the app key stays key-1. _appInstall and _appStart must
 * reach the collector with that key and the current distinct id, the track table must empty,
 * install_send must be stored, and the install event must arrive once with nothing in the debug
 * table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.core.Config;
import analytics.core.SdkCore;
import analytics.core.SolarEngine;
import database.LocalDatabase;

/** preInit, initialize and the path from the stored events to the collector. */
@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    @Test
    public void preInitThenInitializeSendsInstallAndStartOnce() throws Exception {
        GatewayStub stub = TestSupport.stub(null, null);
        SolarEngine engine = SolarEngine.getInstance();
        engine.preInit(TestSupport.app(), "pre-key");
        assertFalse(engine.enabled);
        assertFalse(SdkCore.getInstance().isInitialized());
        assertEquals(0, LocalDatabase.getInstance().getCount(LocalDatabase.TRACK_TABLE));

        AtomicInteger code = new AtomicInteger(-1);
        engine.initializeWithCallback(TestSupport.app(), "key-1", null, code::set);
        // The code is read right after the call without waiting, so the callback must already have
        // run by the time initializeWithCallback returns.
        assertEquals(0, code.get());
        assertTrue(engine.enabled);
        engine.initialize(TestSupport.app(), "key-2", new Config.Builder().setDebug(true).build());
        assertEquals("key-1", SdkCore.getInstance().getAppKey());

        String distinctId = engine.getDistinctId();
        for (String name : new String[]{"_appInstall", "_appStart"}) {
            assertEquals("key-1", TestSupport.sent(name).getString("_appkey"));
            assertEquals(distinctId, TestSupport.received(name).get(0).getString("_distinct_id"));
        }
        TestSupport.await("table emptied", () -> LocalDatabase.getInstance().getCount(LocalDatabase.TRACK_TABLE) == 0);
        TestSupport.await("install_send", () -> TestSupport.app().getSharedPreferences("analytics_core", 0).getBoolean("install_send", false));
        assertEquals(1, TestSupport.received("_appInstall").size());
        assertEquals(0, LocalDatabase.getInstance().getCount(LocalDatabase.DEBUG_TABLE));
    }
}
