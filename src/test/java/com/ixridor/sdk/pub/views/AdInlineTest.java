/*
 * Runs an inline banner end to end against the local AdServerStub. The first test loads master tag
 * 4242 with a 2 s server refresh interval and plays the page. It then checks load success,
 * display, the visibility report, one refresh request, none while paused, one after resume and
 * none after destroy. The second test checks that a tag with no ad reports only a failure.
 * Listener callbacks are recorded as strings in a shared list and polled with waitFor, and the
 * stub's log of contract requests is the measure of refreshes.
 */
package com.ixridor.sdk.pub.views;

import static com.ixridor.sdk.pub.views.AdInlineDriver.idle;
import static com.ixridor.sdk.pub.views.AdInlineDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An inline banner as an app places it: loads by master tag from the ad server, shows the ad's
 * page, reports to its listeners, refreshes on the server's interval and stops on pause and destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class AdInlineTest {

    /**
     * Each test instance starts its own stub and points the SDK at it; tearDown stops it and
     * restores the network defaults so later tests are not sent here.
     */
    private final AdServerStub server = AdServerStub.start().useForSdk();
    /**
     * A copy-on-write list, so adds made by listener callbacks cannot disturb waitFor conditions
     * that are iterating over it at the same time.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    @Test
    public void loadsShowsReportsRefreshesAndStops() {
        server.setRefreshInterval(2);
        AdInline adInline = load(4242);

        SingleInnerContainer banner = AdInlineDriver.loadingBanner(adInline);
        assertTrue(AdInlineDriver.page(banner).contains("Ad for master tag 4242"));
        AdInlineDriver.playPage(banner);
        // Waits for the success callback, then for the banner to be the shown child, then for the
        // visibility report.
        waitFor("success", () -> events.contains("success"));
        waitFor("banner shown", () -> adInline.viewAnimator.getShown() == banner);
        waitFor("visibility report", () -> events.contains("visible true"));

        // The server asked for the next ad in 2 s.
        waitFor("refresh", () -> contractRequests() == 2);

        adInline.onPause();
        // Takes the count at pause; idling 5 s covers more than two 2 s intervals, yet the count
        // must not move.
        int paused = contractRequests();
        idle(5000);
        assertEquals(paused, contractRequests());

        adInline.onResume();
        // Resume must send exactly one more contract request.
        waitFor("request after resume", () -> contractRequests() == paused + 1);
        adInline.destroy();
        // After destroy, the same 5 s wait must again add no requests.
        int destroyed = contractRequests();
        idle(5000);
        assertEquals(destroyed, contractRequests());
    }

    @Test
    public void tagWithoutAdIsReportedAsFailure() {
        load(AdServerStub.MASTER_TAG_NO_AD);

        // The failure event carries the error text, so only its prefix is matched; if a success
        // slipped in, the assertion message prints every event.
        waitFor("failure", () -> events.stream().anyMatch(e -> e.startsWith("fail")));
        assertFalse(events.toString(), events.contains("success"));
    }

    /**
     * Places a banner for the tag, wires both listeners so that every callback appends a label to
     * events, then starts the load.
     */
    private AdInline load(int masterTag) {
        AdInline adInline = AdInlineDriver.place(masterTag);
        adInline.setListener(new AdListener() {
            @Override
            public void onAdLoadSuccess(AdInline ad) {
                events.add("success");
            }

            @Override
            public void onAdLoadFail(AdInline ad, String error) {
                events.add("fail " + error);
            }
        });
        adInline.setStateListener(new AdStateListener() {
            @Override
            public void onAdVisibilityChange(AdInline ad, boolean isVisible) {
                events.add("visible " + isVisible);
            }

            @Override
            public void onAdOpen(AdInline ad) {
                events.add("open");
            }

            @Override
            public void onAdClose(AdInline ad) {
                events.add("close");
            }
        });
        adInline.loadAd();
        return adInline;
    }

    /**
     * Counts every contract request the stub has received so far: the first load plus each
     * refresh.
     */
    private int contractRequests() {
        return server.getRequests(AdServerStub.CONTRACT_PATH).size();
    }
}
