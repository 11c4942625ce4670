/*
 * Tests how VastWrapperController follows VAST wrappers. load parses an in-memory wrapper whose
 * VASTAdTagURI is the given URL, passes it to loadWrapper, and polls the main looper until the
 * listener gets either the final root or a NetworkError. The first test checks how each wrapper
 * level's impressions and start tracking are merged into the inline ad.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixridor.sdk.entities.vast.VASTImpression;
import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VastWrapperControllerTest {

    private final AdServerStub server = AdServerStub.start();
    private VASTRoot response;
    private NetworkError error;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The in-memory document is the first wrapper; its URLs use host h, so they can be told apart
     * from URLs the stub serves.
     */
    private void load(String adTagUri) throws Exception {
        String xml = "<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI>" + adTagUri + "</VASTAdTagURI>"
                + "<Impression>http://h/first-impression</Impression><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">http://h/first-start</Tracking></TrackingEvents></Linear></Creative></Creatives>"
                + "</Wrapper></Ad></VAST>";
        VastWrapperController controller = new VastWrapperController();
        controller.setListener(new VastWrapperController.VastWrapperServiceListener() {
            @Override
            public void onVastWrapperResponse(VASTRoot root) {
                response = root;
            }

            @Override
            public void onVastWrapperError(NetworkError e) {
                error = e;
            }
        });
        // Parses the XML string into a VASTRoot and starts the chain from it.
        controller.loadWrapper(new XmlParser<>(VASTRoot.class).parse(XmlParser.wrapStringAsInputStream(xml)), true);
        // Stops at whichever of response or error arrives first, or after 500 rounds of 10 ms.
        for (int i = 0; i < 500 && response == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Two wrappers (the second served by the ad server) lead to the inline, which gets their impressions and tracking after its own. */
    @Test
    public void followsWrapperChainAndMergesIntoInline() throws Exception {
        load(server.url("vast/wrapper?mt=8"));

        assertNull(error);
        VASTInLine inLine = response.getAds().get(0).getInLine();
        List<String> impressions = new ArrayList<>();
        for (VASTImpression impression : inLine.getImpression()) impressions.add(impression.getText());
        // The order is the inline's own impression, then the in-memory wrapper's, then the stub
        // wrapper's.
        assertEquals(List.of(server.url("track/impression?mt=8"), "http://h/first-impression",
                server.url("track/wrapper-impression?mt=8")), impressions);
        List<String> starts = new ArrayList<>();
        // Only start events are collected, so other tracking types in the creative do not affect
        // the check.
        for (VASTTrackingEvents.VASTTracking tracking : inLine.getCreatives().getCreatives().get(0).getLinear().getTrackingEvents().getEvents()) {
            if ("start".equals(tracking.getEvent())) starts.add(tracking.getText());
        }
        assertEquals(List.of(server.url("track/vast?mt=8&event=start"), "http://h/first-start",
                server.url("track/wrapper-vast?mt=8&event=start")), starts);
    }

    /** A wrapper whose ad tag cannot be loaded ends in an error. */
    @Test
    public void unreachableAdTagGivesError() throws Exception {
        // The ad tag points at a path the stub does not serve as VAST; the listener gets an error
        // and never a root.
        load(server.url("missing"));

        assertNull(response);
        assertNotNull(error);
    }
}
