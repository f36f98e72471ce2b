/*
 * Feeds handleDeeplink a series of URIs and checks the codes and DeepLinkData that reach the
 * callback, plus the _appReEngagement events sent for valid links. A link handled before
 * initialize reaches nothing. After it, a URL-scheme link and a link on the expected host succeed
 * with code 0, and the five bad inputs that follow, empty, missing se_from, missing turl_id,
 * foreign host and null, must together yield exactly 1, 2, 2, 2 in that order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.core.SolarEngine;
import model.DeepLinkData;

/** handleDeeplink reaches the callback with its code and data, and valid links send the re-engagement event. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void linksReachTheCallbackAndTheCollector() throws Exception {
        TestSupport.stub(null, null);
        SolarEngine engine = SolarEngine.getInstance();
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        List<DeepLinkData> links = Collections.synchronizedList(new ArrayList<>());
        engine.setDeepLinkCallback((code, data) -> {
            codes.add(code);
            links.add(data);
        });
        engine.handleDeeplink(Uri.parse("myapp://open?se_from=urlscheme&sedp_link=early&turl_id=t0"));
        // The early link is neither reported nor delivered later, since the first data after
        // initialize is the abc link.
        assertTrue(codes.isEmpty());

        engine.initialize(TestSupport.app(), "link-key", null);
        engine.handleDeeplink(Uri.parse("myapp://open?se_from=urlscheme&sedp_link=abc&turl_id=t1&promo=spring"));
        engine.handleDeeplink(Uri.parse("https://go.link.solar-engine.com/p?sedp_link=def&turl_id=t2&se_from=links"));
        engine.handleDeeplink(Uri.parse(""));
        engine.handleDeeplink(Uri.parse("myapp://open?sedp_link=abc&turl_id=t1"));
        engine.handleDeeplink(Uri.parse("myapp://open?se_from=urlscheme&sedp_link=abc"));
        engine.handleDeeplink(Uri.parse("https://elsewhere.example/p?sedp_link=def&turl_id=t2&se_from=links"));
        engine.handleDeeplink(null);

        assertEquals(List.of(0, 0, 1, 2, 2, 2), codes);
        HashMap<String, Object> params = new HashMap<>();
        params.put("promo", "spring");
        // getParams holds only promo, so the se_from, sedp_link and turl_id keys are kept out of
        // the extra parameters.
        assertEquals(List.of("abc", "t1", "urlscheme", params),
                List.of(links.get(0).getSedpLink(), links.get(0).getTurlId(), links.get(0).getFrom(), links.get(0).getParams()));
        assertEquals(List.of("def", "t2", "links"), List.of(links.get(1).getSedpLink(), links.get(1).getTurlId(), links.get(1).getFrom()));

        // sent() flushes until the first re-engagement arrives; the await then allows for the
        // second.
        TestSupport.sent("_appReEngagement");
        TestSupport.await("both re-engagements", () -> TestSupport.received("_appReEngagement").size() == 2);
        assertEquals("abc", TestSupport.received("_appReEngagement").get(0).getJSONObject("_properties").getString("_sedp_link"));
        assertEquals("t2", TestSupport.received("_appReEngagement").get(1).getJSONObject("_properties").getString("_turl_id"));
    }
}
