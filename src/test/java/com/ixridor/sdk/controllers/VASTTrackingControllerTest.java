/*
 * Tests VAST loading and tracking against AdServerStub. VastTaskHelper loads an inline VAST
 * document from the stub, and VASTConfigController picks its media for a 1080x1920 screen. The
 * tracking controller from that config then sends error, start, click and impression requests back
 * to the stub. The load callback arrives through the main looper, so the test sleeps and idles the
 * looper until the root is set.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixridor.sdk.entities.VASTMediaObject;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VASTTrackingControllerTest {

    /**
     * The stub starts for each test instance, and tearDown stops it.
     */
    private final AdServerStub server = AdServerStub.start();
    private VASTRoot root;

    @After
    public void tearDown() {
        server.stop();
    }

    /** An inline served by the ad server is picked, and its tracking urls go out, the error one with its code filled. */
    @Test
    public void pickedInlineFiresTrackingWithMacrosFilled() throws Exception {
        // The query value mt=7 is echoed into the media and tracking URLs the stub serves, and the
        // assertions below check for it.
        VastTaskHelper.loadVASTUsingUrl(server.url("vast/inline?mt=7"), new SuccessListener<VASTRoot>() {
            @Override
            public void onSuccess(NetworkTask task, NetworkResponse<VASTRoot> response) {
                root = response.getEntity();
            }
        }, null);
        // Up to 500 rounds of a 10 ms sleep, each followed by running the main looper's queued
        // work, which is where the success callback runs.
        for (int i = 0; i < 500 && root == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        VASTConfigController config = new VASTConfigController(RuntimeEnvironment.getApplication(), new Dimen(1080, 1920), root);
        config.pickItems();
        VASTMediaObject media = config.getMediaObjects().get(0);
        assertEquals(server.url("media/video_7.mp4"), media.getUrl());
        assertEquals(10000, media.getDurationInMillis());

        VASTTrackingController tracking = config.getTrackingController();
        // "405" fills the error URL's code, so the stub sees the query "mt=7&code=405".
        tracking.fireErrors("405");
        tracking.fireTrackingEvents(media.getUrl(), VASTTrackingController.TYPE_START);
        tracking.fireClickEvents(media.getUrl());
        tracking.fireImpressions();
        assertEquals("mt=7&code=405", server.awaitRequest("/track/error", 1, 5000).query);
        assertEquals("mt=7&event=start", server.awaitRequest("/track/vast", 1, 5000).query);
        assertNotNull(server.awaitRequest("/track/click", 1, 5000));
        assertNotNull(server.awaitRequest("/track/impression", 1, 5000));
        // After a short wait, the check that only one start request arrived shows that the start
        // tracking went out once.
        Thread.sleep(200);
        assertEquals(1, server.getRequests("/track/vast").size());
    }
}
