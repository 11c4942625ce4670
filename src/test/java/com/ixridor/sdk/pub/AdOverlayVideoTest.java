/*
 * Drives a video interstitial end to end under Robolectric. An AdOverlay for master tag 55 asks
 * the AdServerStub for its contract, reports loaded, and starts AdActivity with the video
 * controller type. The test brings up AdActivity's SurfaceView by hand so that playback and VAST
 * tracking begin. Listener callbacks land in the shared events list in arrival order, and the
 * tests assert on that list and on the requests the server recorded. Each test must call
 * showVideo, since it creates the overlay that tearDown destroys.
 */
package com.ixridor.sdk.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.resources.CloseImageButton;
import com.ixridor.sdk.stubs.AdServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A video interstitial: the ad server answers the overlay's contract with VAST, the video plays in
 * AdActivity, and its VAST tracking reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdOverlayVideoTest {

    /**
     * Master tag the overlay requests; it also names the media URL registered in setUp and is
     * expected as mt=55 in every VAST tracking query.
     */
    private static final int MASTER_TAG = 55;

    /**
     * A new server for each test, since JUnit creates one instance per test method, so recorded
     * requests never carry over between tests.
     */
    private final AdServerStub server = AdServerStub.start();
    private final List<String> events = new ArrayList<>();
    private AdOverlay overlay;

    @Before
    public void setUp() {
        server.useForSdk();
        server.setVideoMasterTags(MASTER_TAG);
        // Makes AsyncTask work run at once on the calling thread instead of on an executor, so SDK
        // tasks finish inside the looper steps the test controls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The stand-in's media is a few bytes; the platform player is told it is a 10 s video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("media/video_" + MASTER_TAG + ".mp4")),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void tearDown() {
        // Releases the overlay made in showVideo; the remaining lines restore static SDK state
        // (network settings and AdActivity.VISIBLE) so later tests start from defaults.
        overlay.destroy();
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
        AdActivity.VISIBLE = false;
    }

    @Test
    public void vastContractPlaysInAdActivityAndIsTracked() throws Exception {
        // By the time showVideo returns, the load, the AdActivity intent, the shown callback, the
        // impression and the start event have all been asserted.
        ActivityController<AdActivity> adActivity = showVideo();

        adActivity.get().onBackPressed();
        waitFor("closed", () -> events.contains("closed"));
        // Finishes AdActivity's lifecycle so it is torn down before tearDown destroys the overlay.
        adActivity.pause().stop().destroy();
    }

    /** Closed 3 s in, the video stops: none of its later quartiles, nor its complete, is tracked. */
    @Test
    public void closedVideoStopsPlaying() throws Exception {
        ActivityController<AdActivity> adActivity = showVideo();
        // Three seconds into the 10 s video is past the first quartile at 2.5 s but short of the
        // midpoint at 5 s; the real sleep lets tracking already sent reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1100);

        find(adActivity.get().getWindow().getDecorView(), CloseImageButton.class).performClick();
        waitFor("closed", () -> events.contains("closed"));
        // Another 8 s would take playback to 11 s, past the midpoint (5 s), third quartile (7.5 s)
        // and complete (10 s) had the video kept playing; the sleep and the last idle let any such
        // request arrive before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        // No tracking query may end in one of those three events; the query itself is the failure
        // message.
        for (AdServerStub.Request request : server.getRequests("/track/vast")) {
            assertFalse(request.query, request.query.matches(".*event=(midpoint|thirdQuartile|complete)"));
        }
    }

    /** The overlay loads the VAST contract and shows it in AdActivity, where the video starts. */
    private ActivityController<AdActivity> showVideo() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        overlay = AdOverlay.createInstance(host);
        overlay.setListener(new AdOverlay.OverlayLoaderListener() {
            @Override
            public void onLoadSuccess() {
                events.add("loaded");
            }

            @Override
            public void onLoadError(String errorMessage) {
                events.add("load error " + errorMessage);
            }

            @Override
            public void onShowError(String errorMessage) {
                events.add("show error " + errorMessage);
            }
        });
        overlay.setStateListener(new AdOverlay.OverlayStateListener() {
            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdClose() {
                events.add("closed");
            }
        });
        overlay.setMasterTagId(MASTER_TAG);
        overlay.onResume();
        overlay.showAd();

        // One-element array so the lambda can keep the Intent it finds; getNextStartedActivity
        // removes the Intent from Robolectric's queue, so it must be kept on the poll that returns
        // it.
        Intent[] started = new Intent[1];
        waitFor("AdActivity started", () -> (started[0] = shadowOf(host.getApplication()).getNextStartedActivity()) != null);
        // Exactly one event so far: the load succeeded, and nothing has failed or been shown yet.
        assertEquals(List.of("loaded"), events);
        assertEquals(MASTER_TAG, new JSONObject(server.getRequests(AdServerStub.CONTRACT_PATH).get(0).body).getInt("master_tag_id"));
        assertEquals(AdActivity.class.getName(), started[0].getComponent().getClassName());
        // A missing extra reads as -1 and so fails the match with the video controller type.
        assertEquals(BaseActivityController.Type.VIDEO.getValue(), started[0].getIntExtra(AdActivity.CONTROLLER_TYPE, -1));

        ActivityController<AdActivity> adActivity = Robolectric.buildActivity(AdActivity.class, started[0]).setup();
        // The platform's part: the video surface comes up.
        SurfaceView surface = find(adActivity.get().getWindow().getDecorView(), SurfaceView.class);
        assertNotNull("a video surface in AdActivity", surface);
        // Every callback registered on the fake holder is told the surface exists, which lets
        // playback start and the shown event follow.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        waitFor("shown", () -> events.contains("shown"));

        assertNotNull(server.awaitRequest("/track/impression", 1, 10000));
        assertNotNull(server.awaitRequest("/track/vast", 1, 10000));
        // The first VAST event must be start, here mt=55&event=start.
        assertEquals("mt=" + MASTER_TAG + "&event=start", server.getRequests("/track/vast").get(0).query);
        return adActivity;
    }

    /**
     * Depth-first search that checks the view itself first, then its children in order; returns
     * the first match, or null if the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the main looper's clock run (and the server answer) until the condition holds. */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Real-time deadline of 30 s; each round moves the fake clock 20 ms and sleeps 10 ms, so
        // at most about 3000 rounds, roughly 60 s of fake clock, run.
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (System.nanoTime() < end) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        fail("no " + what + "; events " + events + "; requests " + server.getRequests().size());
    }
}
