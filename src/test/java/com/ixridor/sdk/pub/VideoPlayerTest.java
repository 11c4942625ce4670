/*
 * Plays a 6 s content video through VideoPlayer in a FrameLayout and checks that the AdServerStub
 * is asked for each roll and that each roll plays. On resume the player asks for the mid-roll
 * schedule, then for the pre-roll, the mid-roll at the 3 s cue point and the post-roll at the end.
 * Progress is judged only from the server's recorded requests: the master_tag_id in contract
 * bodies and the VAST tracking queries. await moves the main looper's clock and brings up each new
 * surface, and build must come before onResume and playContent.
 */
package com.ixridor.sdk.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.entities.CuePoint;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.stubs.AdServerStub;

import org.json.JSONObject;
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
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Content video with a pre-roll, a mid-roll at a cue point and a post-roll, each loaded from its
 * own master tag at the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * A separate tag for each roll, so every contract and tracking request names the roll it
     * belongs to.
     */
    private static final int PRE_ROLL = 41;
    private static final int MID_ROLL = 42;
    private static final int POST_ROLL = 43;

    private final AdServerStub server = AdServerStub.start();
    private Activity activity;
    private FrameLayout container;
    private VideoPlayer player;

    @Before
    public void setUp() {
        server.useForSdk();
        server.setVideoMasterTags(PRE_ROLL, MID_ROLL, POST_ROLL);
        // The mid-roll's schedule: show at the cue point with identifier 7.
        server.setMidRollSchedule(MID_ROLL, "cuePoint", 7);
        // The stand-in's media are a few bytes; the platform player is told their lengths.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("media/content.mp4")),
                new ShadowMediaPlayer.MediaInfo(6000, 100));
        // Each ad is 2 s long, and the second MediaInfo argument is Robolectric's preparation
        // delay, here 100 ms; the timeline is pre-roll 2 s, content to 3 s, mid-roll 2 s, content
        // to 6 s, post-roll 2 s.
        for (int masterTag : new int[]{PRE_ROLL, MID_ROLL, POST_ROLL}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("media/video_" + masterTag + ".mp4")),
                    new ShadowMediaPlayer.MediaInfo(2000, 100));
        }
        // The container is the Activity's content view, so views the player adds are attached to a
        // window and can be reached by surfacesUp.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private void build(int preRoll, int midRoll, int postRoll) {
        LinkedList<CuePoint> cuePoints = new LinkedList<>();
        // Identifier 7 matches the mid-roll schedule set in setUp; 3 is the 3 s mark the content
        // is expected to reach.
        cuePoints.add(new CuePoint(7, 3));
        player = new VideoPlayer.Builder()
                .setContext(activity)
                .setContainer(container)
                .setVideoUrl(server.url("media/content.mp4"))
                .setPreRollMasterTag(preRoll)
                .setMidRollMasterTag(midRoll)
                .setPostRollMasterTag(postRoll)
                .setCuePoints(cuePoints)
                .build();
    }

    @After
    public void tearDown() {
        // Null when a test failed before build ran.
        if (player != null) player.onDestroy();
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    @Test
    public void contentPlaysWithPreMidAndPostRoll() throws Exception {
        build(PRE_ROLL, MID_ROLL, POST_ROLL);
        player.onResume();
        // The mid-roll schedule is asked for first.
        await(() -> requestedMasterTags().size() == 1);

        player.playContent();
        await(() -> completed(PRE_ROLL));
        // The active roll still reads PREROLL once its complete has been tracked.
        assertEquals(VideoPlayer.RollType.PREROLL, player.getActiveRoll());

        // Content comes back and reaches its cue point at 3 s.
        await(() -> completed(MID_ROLL));
        assertEquals(VideoPlayer.RollType.MIDROLL, player.getActiveRoll());

        // Content plays on to its end at 6 s.
        await(() -> completed(POST_ROLL));
        assertEquals(VideoPlayer.RollType.POSTROLL, player.getActiveRoll());

        // MID_ROLL appears twice: once for the schedule asked for on resume, and once for the
        // mid-roll ad itself.
        assertEquals(List.of(MID_ROLL, PRE_ROLL, MID_ROLL, POST_ROLL), requestedMasterTags());
        for (int masterTag : new int[]{PRE_ROLL, MID_ROLL, POST_ROLL}) {
            assertTrue(tracked(masterTag, "start"));
        }
    }

    /** A pre-roll that fails to load leaves the content to play on, here to its post-roll. */
    @Test
    public void contentPlaysOnWhenPreRollFails() throws Exception {
        // MASTER_TAG_SERVER_ERROR makes the pre-roll load fail, and -1 as the mid-roll tag brings
        // no schedule request, as the two-tag list below shows.
        build(AdServerStub.MASTER_TAG_SERVER_ERROR, -1, POST_ROLL);
        player.onResume();
        player.playContent();

        await(() -> completed(POST_ROLL));
        assertEquals(List.of(AdServerStub.MASTER_TAG_SERVER_ERROR, POST_ROLL), requestedMasterTags());
    }

    private boolean completed(int masterTag) {
        return tracked(masterTag, "complete");
    }

    /**
     * Exact query match, e.g. mt=41&event=complete for the pre-roll; a query with any extra
     * parameter does not count.
     */
    private boolean tracked(int masterTag, String event) {
        for (AdServerStub.Request request : server.getRequests("/track/vast")) {
            if (request.query.equals("mt=" + masterTag + "&event=" + event)) return true;
        }
        return false;
    }

    private List<Integer> requestedMasterTags() {
        List<Integer> masterTags = new ArrayList<>();
        // Every contract body must be JSON with master_tag_id; anything else fails the test with
        // the body as the message.
        for (AdServerStub.Request request : server.getRequests(AdServerStub.CONTRACT_PATH)) {
            try {
                masterTags.add(new JSONObject(request.body).getInt("master_tag_id"));
            } catch (Exception e) {
                throw new AssertionError(request.body, e);
            }
        }
        return masterTags;
    }

    /**
     * Runs the main looper's clock on in small steps (doing the platform's part of bringing up the
     * players' surfaces) until the condition holds.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 50 ms, which is 50 s of fake clock, well above the 12 s of
        // content and ads plus the preparation delays.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Surfaces are brought up every round because each roll may add a new SurfaceView to
            // the container.
            surfacesUp(container);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void surfacesUp(View view) {
        if (view instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) view;
            // Callbacks are copied before the loop so a callback that adds or removes callbacks
            // cannot disturb it; surfaces still in the tree get surfaceCreated again on every
            // round.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(surfaceView.getHolder());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                surfacesUp(group.getChildAt(i));
            }
        }
    }
}
