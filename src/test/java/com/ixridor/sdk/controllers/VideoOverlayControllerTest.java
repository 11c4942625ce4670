/*
 * Tests VideoOverlayController inside a bare FrameLayout. The controller adds its controls to root
 * according to the skin type, and its update calls change what the controls show. Clicks on the
 * controls reach the Listener, which records each call in calls as a string.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.network.entities.AdformEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The video overlay's controls: what they show for the player's state and time, and what pressing
 * them asks of the player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOverlayControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout root = new FrameLayout(context);
    /**
     * Each listener callback appends its name, so a test can check which callbacks ran and in what
     * order.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Overlays built here share root and calls; each test builds one.
     */
    private VideoOverlayController overlay(AdformEnum.VideoPlayerSkinType skin) {
        return new VideoOverlayController(context, root, new VideoOverlayController.Listener() {
            @Override public void onPlayPauseToggle() { calls.add("playPause"); }
            @Override public void onSeekbarChange(int progress) { calls.add("seek " + progress); }
            @Override public void onAudioToggle() { calls.add("audio"); }
            @Override public void onFullscreen() { calls.add("fullscreen"); }
            @Override public void onSkipPress() { calls.add("skip"); }
        }, skin, AdformEnum.VideoPlayerType.AD_PLAYER);
    }

    /** With a skip offset the skip button counts the seconds down, then offers to skip. */
    @Test
    public void skipCountsDownThenOffersSkip() {
        VideoOverlayController overlay = overlay(AdformEnum.VideoPlayerSkinType.DEFAULT);
        overlay.setSkipOffsetSeconds(5);
        overlay.setShowRules(AbsOverlayController.ViewShowRule.ALL, 5);
        TextView skip = root.findViewById(R.id.player_overlay_button_skip);
        // The skip button stays hidden until the first time update.
        assertEquals(View.GONE, skip.getVisibility());

        // Worked example at 2300 of 10000 ms: the skip offset of 5 s leaves 2.7 s, shown as "3";
        // the seek bar reads 23; elapsed time shows 00:02 and the length 00:10.
        overlay.updateTime(2300, 10000);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("3", skip.getText().toString());
        assertEquals(23, ((SeekBar) root.findViewById(R.id.player_overlay_seekbar)).getProgress());
        assertEquals("00:02", ((TextView) root.findViewById(R.id.player_overlay_time)).getText().toString());
        assertEquals("00:10", ((TextView) root.findViewById(R.id.player_overlay_length)).getText().toString());

        // At 5000 ms the skip offset is reached, so the countdown gives way to the skip label and
        // a click passes through to onSkipPress.
        overlay.updateTime(5000, 10000);
        assertEquals(context.getString(R.string.adform_skip), skip.getText().toString());
        skip.performClick();
        assertEquals(List.of("skip"), calls);
    }

    /** Each button shows what pressing it will do next and passes the press on. */
    @Test
    public void buttonsFollowPlayerStateAndReachPlayer() {
        VideoOverlayController overlay = overlay(AdformEnum.VideoPlayerSkinType.MINIMAL);
        View play = root.findViewById(R.id.player_overlay_play);
        View audio = root.findViewById(R.id.player_overlay_audio);
        View fullscreen = root.findViewById(R.id.player_overlay_fullscreen);
        // The MINIMAL skin has no time text, but it still has play, audio and fullscreen buttons.
        assertNull(root.findViewById(R.id.player_overlay_time));

        // The play button shows the pause drawable while playing and the repeat drawable once
        // playback is complete.
        overlay.updateState(MediaPlayerController.MPState.PLAYING);
        assertEquals(R.drawable.min_pause_circle, drawableOf(play));
        overlay.updateState(MediaPlayerController.MPState.PLAYBACK_COMPLETE);
        assertEquals(R.drawable.min_repeat_circle, drawableOf(play));
        // updateAudio(false) gives the audio-off drawable, and updateFullscreen(true) gives the
        // fullscreen-off drawable.
        overlay.updateAudio(false);
        assertEquals(R.drawable.min_audio_off_circle, drawableOf(audio));
        overlay.updateFullscreen(true);
        assertEquals(R.drawable.min_fullscreen_off_circle, drawableOf(fullscreen));

        play.performClick();
        audio.performClick();
        fullscreen.performClick();
        assertEquals(List.of("playPause", "audio", "fullscreen"), calls);
    }

    /**
     * Reads the resource id the view's background was created from, using Robolectric's Drawable
     * shadow.
     */
    private static int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
