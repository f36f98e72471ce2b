/*
 * Checks the failure path when neither settings nor attribution can be fetched. The attribution
 * address points at a port that was opened and then closed, and the settings address at a socket
 * that accepts but never answers, so each settings request ends after setting_timeout. The test
 * expects code 1001, no attribution request at GatewayStub, a logged settings failure, the stored
 * flush_interval still in effect and a recorded first_request_attr_time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import analytics.core.Config;
import analytics.core.SdkCore;
import analytics.core.SolarEngine;

/** With the gateway unreachable or silent, the settings stay in force and the listener gets a failure code. */
@RunWith(RobolectricTestRunner.class)
public class AttributionFailureTest {

    @Test
    public void unreachableGatewayEndsInAttributionFail() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket right away leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String gateway = "localhost:" + closedPort;
        // The settings gateway takes the connection and never answers: each try ends after setting_timeout.
        ServerSocket silent = new ServerSocket(0);
        String settings = "{\"flush_interval\":9,\"setting_timeout\":1,\"setting_tcp_url\":\"localhost:" + silent.getLocalPort()
                + "\",\"attribution_tcp_url\":\"" + gateway + "\"}";
        GatewayStub stub = TestSupport.stub(settings, null);
        TestSupport.stored().putString("setting_data", settings).commit();
        AttributionTest.Recorder attribution = new AttributionTest.Recorder();
        SolarEngine.getInstance().initialize(TestSupport.app(), "fail-key", new Config.Builder().setAttributionCallback(attribution).build());

        TestSupport.flushUntil("attribution failure", () -> attribution.failure.get() != 0);
        assertEquals(1001, attribution.failure.get());
        assertNull(attribution.success.get());
        assertEquals(0, stub.attributionRequests);
        TestSupport.await("settings failure logged", () -> ShadowLog.getLogsForTag("EventLogger").stream()
                .anyMatch(log -> log.msg.contains("get setting failed")));
        silent.close();
        // 9 comes only from the stored settings, showing that the failed fetch did not replace
        // them.
        assertEquals(9, SdkCore.getInstance().getSettings().flushInterval);
        assertTrue(TestSupport.app().getSharedPreferences("analytics_core", 0).getLong("first_request_attr_time", 0) > 0);
    }
}
