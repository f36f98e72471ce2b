/*
 * Drives one engine through the activity lifecycle, network loss and a crash. Stopping the
 * activity must flush a stored event, and starting it again must open a session with a new
 * _session_id while the earlier event keeps the first one. With no active network
 * reportEventImmediately must send nothing, and restoring it and firing the network callbacks must
 * flush. A crash passed to the default handler must be logged under EventLogger and still reach
 * the handler set before initialize.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import analytics.core.SolarEngine;
import database.LocalDatabase;
import model.CustomEventModel;

/** Sessions follow the activities, stopping flushes, a returning network flushes, crashes are recorded. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private final SolarEngine engine = SolarEngine.getInstance();

    /**
     * Waits for an empty track table before tracking and for exactly one row after, so the event
     * is known to be stored and not yet sent before the next step.
     */
    private void trackAndStore(String name) {
        TestSupport.await("empty table", () -> LocalDatabase.getInstance().getCount(LocalDatabase.TRACK_TABLE) == 0);
        engine.trackCustomEvent(new CustomEventModel(name, null, null));
        TestSupport.await(name + " stored", () -> LocalDatabase.getInstance().getCount(LocalDatabase.TRACK_TABLE) == 1);
    }

    @Test
    public void lifecycleNetworkAndCrashes() throws Exception {
        TestSupport.stub(null, null);
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        // Set before initialize so the test can see the SDK's crash handling pass the exception on
        // to the handler it found.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        engine.initialize(TestSupport.app(), "life-key", null);
        JSONObject firstStart = TestSupport.sent("_appStart");
        assertTrue(firstStart.getBoolean("_is_first_day"));

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        trackAndStore("in_foreground");
        activity.stop();
        TestSupport.await("flush on stop", () -> !TestSupport.received("in_foreground").isEmpty());
        activity.start();
        TestSupport.flushUntil("second session", () -> TestSupport.received("_appStart").size() == 2);
        String session = firstStart.getString("_session_id");
        assertEquals(session, TestSupport.received("in_foreground").get(0).getString("_session_id"));
        assertNotEquals(session, TestSupport.received("_appStart").get(1).getString("_session_id"));

        ConnectivityManager connectivity = TestSupport.app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        trackAndStore("offline");
        engine.reportEventImmediately();
        // A fixed pause rather than an await, because the check is that nothing arrives during it.
        TestSupport.pause(500);
        assertTrue(TestSupport.received("offline").isEmpty());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        TestSupport.await("flush on network", () -> {
            // The registered network callbacks are fired by hand on each try, so the flush is
            // driven through onAvailable.
            shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(ShadowNetwork.newInstance(1)));
            TestSupport.pause(100);
            return !TestSupport.received("offline").isEmpty();
        });

        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertTrue(handedOn.contains(crash));
        assertTrue(ShadowLog.getLogsForTag("EventLogger").stream().anyMatch(log -> log.msg.contains("boom")));
    }
}
