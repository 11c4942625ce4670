/*
 * Plays a VAST ad end to end under Robolectric. setUp loads a VAST document from the local ad
 * server and gives its media file a 10 s duration in the shadow media player. It then shows the ad
 * in a VideoInnerContainer with a fullscreen controller, starts playback, raises the SurfaceView's
 * surface and requires the player to be PLAYING. Tests advance the main looper clock and sleep so
 * the player's real-time position ticks arrive. They press skip or close, then compare the
 * listener's events with the /track/vast requests the server received, all tied together by one
 * master tag number.
 */
package com.ixridor.sdk.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.MediaPlayerController.MPState;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A VAST ad from the ad server playing in the ad player container with its overlay: the tracking
 * the ad names reaches the server as playback goes on, and skip and close end it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInnerContainerTest {

    /**
     * Master tag id put in the VAST request; it shows up in the media file name and as the mt=
     * prefix of every tracking query, which trackedEvents checks.
     */
    private static final int MASTER_TAG = 31;

    /**
     * Started when the test instance is built, so each test gets its own server; tearDown stops
     * it.
     */
    private final AdServerStub server = AdServerStub.start();
    /**
     * Playback callbacks in arrival order, compared whole by the tests.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private VideoInnerContainer container;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stand-in's media is a few bytes; the platform player is told it is a 10 s video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("media/video_" + MASTER_TAG + ".mp4")),
                new ShadowMediaPlayer.MediaInfo(10000, 100));
        container = new VideoInnerContainer(activity, listener, paramListener,
                AdformEnum.VideoPlayerSkinType.DEFAULT, AdformEnum.VideoPlayerType.AD_PLAYER, true);
        // The controller's lambda hands it this container.
        container.setFullscreenController(new FullscreenController(activity, () -> container, 0));
        activity.setContentView(container);
        container.onResume();

        VideoSettings settings = new VideoSettings();
        // Closing on completion releases the player, which the tests see as a null media player
        // controller.
        settings.setCloseOnComplete(true);
        // The close button shows from the start, so closeIsTrackedAndReported can press it at
        // once.
        settings.setCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior.ALWAYS);
        settings.setBannerSize(new Dimen(640, 360));
        container.showContent(settings, loadVast());
        // Playback is requested before the surface exists; createSurface then supplies the
        // surface, and idle lets the player prepare and start.
        container.startPlaying();
        createSurface();
        idle(200);
        assertEquals(MPState.PLAYING, container.getMediaPlayerController().getState());
    }

    @After
    public void tearDown() {
        // Stops a player still playing (after close), with its position timer.
        if (container.getMediaPlayerController() != null) container.getMediaPlayerController().pause();
        // destroyWhilePlaying has already destroyed the container, so destroy must also cope with
        // a second call.
        container.destroy();
        server.stop();
    }

    @Test
    public void adPlaysToItsEndWithQuartileAndCompletionTracking() throws Exception {
        assertEquals(View.VISIBLE, container.findViewById(R.id.player_overlay_seekbar).getVisibility());
        // Waits for the first impression request, with the same 5000 ms limit trackedEvents uses.
        assertNotNull(server.awaitRequest("/track/impression", 1, 5000));
        assertEquals(List.of("start"), trackedEvents(1));

        // At 8 s the next position tick passes all three quartile points; then the video ends.
        idle(7800);
        // Quartiles of the 10 s media fall at 2.5, 5 and 7.5 s; all three can go out from one
        // tick, so their order is not asserted.
        assertEquals(Set.of("start", "firstQuartile", "midpoint", "thirdQuartile"), new HashSet<>(trackedEvents(4)));
        // 2.5 s more takes playback past the 10 s end.
        idle(2500);

        // complete is the fifth request, after start and the three quartiles.
        assertEquals("complete", trackedEvents(5).get(4));
        assertEquals(List.of("start", "playing", "complete closeOnComplete=true"), events);
        assertNull(container.getMediaPlayerController());
    }

    @Test
    public void skipEndsTheAd() throws Exception {
        // Skip ends playback through the completion path, so the listener sees complete and not
        // close.
        container.findViewById(R.id.player_overlay_button_skip).performClick();

        assertEquals(List.of("start", "playing", "complete closeOnComplete=true"), events);
        // skip and complete go out on their own requests, in either order
        assertTrue(trackedEvents(3).contains("skip"));
        assertNull(container.getMediaPlayerController());
    }

    @Test
    public void closeIsTrackedAndReported() throws Exception {
        // The close button is found by type among the container's direct children, not by id.
        container.getChildAt(indexOfClose()).performClick();

        // Close reports onCloseClick and tracks close, with no complete event or tracking.
        assertEquals(List.of("start", "playing", "close"), events);
        assertEquals(List.of("start", "close"), trackedEvents(2));
    }

    @Test
    public void destroyWhilePlayingReleasesThePlayerWithoutCompletingTheAd() throws Exception {
        assertEquals(List.of("start"), trackedEvents(1));

        container.destroy();
        // The idle gives any late completion or tracking a chance to appear before the assertions.
        idle(200);

        assertNull(container.getMediaPlayerController());
        // Torn down, not played to its end: no complete tracking, no playback-complete event.
        assertEquals(List.of("start", "playing"), events);
        assertEquals(List.of("start"), trackedEvents(1));
    }

    private int indexOfClose() {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof com.ixridor.sdk.resources.CloseImageButton) return i;
        }
        throw new AssertionError("no close button");
    }

    /** The VAST events of this ad the server got, once it has count of them. */
    private List<String> trackedEvents(int count) throws InterruptedException {
        // Waits until count requests have arrived, then returns all received, so the list has at
        // least count entries.
        assertNotNull(server.awaitRequest("/track/vast", count, 5000));
        List<String> tracked = new ArrayList<>();
        for (AdServerStub.Request request : server.getRequests("/track/vast")) {
            assertTrue(request.query, request.query.startsWith("mt=" + MASTER_TAG + "&event="));
            // Keeps everything after event=; for example mt=31&event=midpoint yields midpoint, and
            // any later parameter would stay attached.
            tracked.add(request.query.substring(request.query.indexOf("event=") + 6));
        }
        return tracked;
    }

    private VASTRoot loadVast() throws Exception {
        // A one-element array lets the anonymous listener hand back the result.
        final VASTRoot[] root = new VASTRoot[1];
        VastTaskHelper.loadVASTUsingUrl(server.url("vast/inline?mt=" + MASTER_TAG), new SuccessListener<VASTRoot>() {
            @Override
            public void onSuccess(NetworkTask task, NetworkResponse<VASTRoot> response) {
                root[0] = response.getEntity();
            }
        }, null);
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so a result
        // delivered there is set; returns null if none came.
        for (int i = 0; i < 500 && root[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return root[0];
    }

    /** The platform's part: the surface the container added comes up. */
    private void createSurface() {
        SurfaceView surfaceView = findSurface(container);
        // Calls each surfaceCreated callback registered on the holder, as the platform does when a
        // surface comes up.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
    }

    /**
     * Depth-first search; returns the first SurfaceView found, or null.
     */
    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurface(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the main looper's clock run on, and the player's position ticks (real time) come. */
    private static void idle(long millis) throws InterruptedException {
        // Advancing the clock runs timed messages at once; the 1.1 s sleep lets the player's
        // real-time ticks arrive, and the last idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only playback, close and failure callbacks are logged; load, ready and prepared are ignored.
     */
    private final VideoInnerContainer.InnerListener listener = new VideoInnerContainer.InnerListener() {
        @Override public void onLoadComplete(BaseInnerContainer container) { }
        @Override public void onLoadFail(BaseInnerContainer container, String error) { events.add("fail " + error); }
        @Override public void onReady(BaseInnerContainer container) { }
        @Override public void onPlaybackStart() { events.add("start"); }
        @Override public void onPlaybackComplete(boolean closeOnComplete) { events.add("complete closeOnComplete=" + closeOnComplete); }
        @Override public void onPrepared() { }
        @Override public void onPlaying() { events.add("playing"); }
        @Override public void onCloseClick(BaseInnerContainer container) { events.add("close"); }
    };

    /**
     * Interstitial placement whose maximum and full-screen sizes are both 1080x1920.
     */
    private final InnerParamListener paramListener = new InnerParamListener() {
        @Override public AdformEnum.State getState() { return AdformEnum.State.DEFAULT; }
        @Override public AdformEnum.PlacementType getPlacementType() { return AdformEnum.PlacementType.INTERSTITIAL; }
        @Override public Dimen getMaxSize() { return new Dimen(1080, 1920); }
        @Override public Dimen getFullScreenSize() { return new Dimen(1080, 1920); }
        @Override public void onVisibilityReport(boolean isVisible) { }
    };
}
