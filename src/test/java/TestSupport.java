import static org.junit.Assert.fail;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import analytics.core.SolarEngine;

/** What the tests share: the stand-in server, stored state from an "earlier run", and bounded waits. */
final class TestSupport {

    static GatewayStub stub;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in once per JVM and points the library's one address setting at it. */
    static GatewayStub stub(String settings, String deeplink) throws IOException {
        if (stub == null) {
            stub = new GatewayStub(0, settings, deeplink);
            System.setProperty("analytics.server", "localhost:" + stub.port());
        }
        return stub;
    }

    /** The library's stored values, as an earlier run would have left them. */
    static SharedPreferences.Editor stored() {
        return app().getSharedPreferences("analytics_core", 0).edit();
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(100);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Events of that name the collector has received, oldest first. */
    static List<JSONObject> received(String name) {
        List<JSONObject> events = new ArrayList<>();
        synchronized (stub.events) {
            for (String event : stub.events) {
                JSONObject json = json(event);
                if (name.equals(json.optString("_event_name"))) {
                    events.add(json);
                }
            }
        }
        return events;
    }

    /** Asks the library to send now, again and again, until the condition holds. */
    static void flushUntil(String what, BooleanSupplier condition) {
        await(what, () -> {
            SolarEngine.getInstance().reportEventImmediately();
            pause(100);
            return condition.getAsBoolean();
        });
    }

    /** Asks the library to send now until the collector has an event of that name; returns the newest. */
    static JSONObject sent(String name) {
        flushUntil(name, () -> !received(name).isEmpty());
        List<JSONObject> events = received(name);
        return events.get(events.size() - 1);
    }
}
