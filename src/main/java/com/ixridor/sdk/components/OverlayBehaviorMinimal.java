/*
 * Builds a reduced overlay with only play, audio, fullscreen and skip buttons and a seek bar, and
 * no time labels or background. The controller inflates getOverlayLayout(), hands its root to
 * initComponents for view lookup and listener wiring, and takes show rules keyed by view id from
 * initShowRules. The handle methods swap icons from the OverlayDrawableMinimal set and move the
 * seek bar. Clicks and user seeks are routed to overlayListener, which is read only when an event
 * occurs.
 */
package com.ixridor.sdk.components;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.controllers.AbsOverlayController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.network.entities.AdformEnum;

/*
    A minimalistic overlay for MediaPlayer and Video ads
    Can be reused or replaced with your own layout
 */

public class OverlayBehaviorMinimal extends AbsOverlayBehavior {

    private ImageButton overlayPlayBtn;
    private ImageButton overlayAudioBtn;
    private ImageButton overlayFullscreenBtn;
    private Button overlaySkipBtn;
    private SeekBar overlaySeekBar;

    /**
     * Leaves playerType null.
     */
    public OverlayBehaviorMinimal() {
        super();
    }

    public OverlayBehaviorMinimal(AdformEnum.VideoPlayerType playerType) {
        super();
        this.playerType = playerType;
    }

    /**
     * This runs during base-class construction, before this class's listener fields exist, so it
     * must not use them.
     */
    @Override
    protected OverlayDrawableLocator initComponentDrawableLocator() {
        return new OverlayDrawableMinimal();
    }

    /**
     * parent must contain each id with the matching widget type; otherwise the cast throws or the
     * null view fails when its listener is set.
     */
    @Override
    public void initComponents(ViewGroup parent){
        overlaySkipBtn = (Button) parent.findViewById(R.id.player_overlay_button_skip);
        overlayAudioBtn = (ImageButton) parent.findViewById(R.id.player_overlay_audio);
        overlayFullscreenBtn = (ImageButton) parent.findViewById(R.id.player_overlay_fullscreen);
        overlayPlayBtn = (ImageButton) parent.findViewById(R.id.player_overlay_play);
        overlaySeekBar = (SeekBar) parent.findViewById(R.id.player_overlay_seekbar);

        overlaySkipBtn.setOnClickListener(clickListener);
        overlayAudioBtn.setOnClickListener(clickListener);
        overlayFullscreenBtn.setOnClickListener(clickListener);
        overlayPlayBtn.setOnClickListener(clickListener);
        overlaySeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // Consuming every touch with true keeps the SeekBar's own touch handling from running; the
        // event is only passed to optionalEventListener when one is set.
        overlaySeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(optionalEventListener != null){
                    optionalEventListener.onTouchEvent(event);
                }
                return true;
            }
        });

        /* setup overlay components */
        componentList = new View[]{
                overlayPlayBtn,
                overlayFullscreenBtn,
                overlaySeekBar,
                overlayAudioBtn,
                overlaySkipBtn
        };

    }

    /**
     * Has no background or time rules, because this layout has no such views.
     */
    @Override
    public void initShowRules(SparseArray<AbsOverlayController.ViewShowRule> viewRuleBind){
        /* Bind components with view show rules */
        viewRuleBind.put(R.id.player_overlay_audio, AbsOverlayController.ViewShowRule.AUDIO);
        viewRuleBind.put(R.id.player_overlay_fullscreen, AbsOverlayController.ViewShowRule.FULLSCREEN);
        viewRuleBind.put(R.id.player_overlay_seekbar, AbsOverlayController.ViewShowRule.SEEK);
        viewRuleBind.put(R.id.player_overlay_play, AbsOverlayController.ViewShowRule.PLAY);
        viewRuleBind.put(R.id.player_overlay_button_skip, AbsOverlayController.ViewShowRule.SKIP);
    }

    /**
     * Any other state keeps the current play icon.
     */
    @Override
    public void handleMediaControllerState(MediaPlayerController.MPState state){
        switch (state){
            case PLAYING:
                overlayPlayBtn.setBackgroundResource(componentLocator.pauseDrawableId());
                break;
            case PAUSED:
                overlayPlayBtn.setBackgroundResource(componentLocator.playDrawableId());
                break;
            case PLAYBACK_COMPLETE:
                overlayPlayBtn.setBackgroundResource(componentLocator.repeatDrawableId());
                break;
        }
    }

    @Override
    public void handleTime(long progressTime, long totalTime){
        // Without time labels, only the bar moves to the whole percentage done, for example 45000
        // of 180000 ms gives 25; a total of zero or less gives 0.
        long progressMax = totalTime > 0 ? (100 * progressTime) / totalTime : 0;
        overlaySeekBar.setProgress((int) progressMax);
    }

    @Override
    public void handleAudio(boolean enabled){
        overlayAudioBtn.setBackgroundResource(enabled ?
                componentLocator.audioOnDrawableId() :
                componentLocator.audioOffDrawableId());
    }

    /**
     * While fullscreen is enabled the button shows the "off" drawable, and otherwise the "on"
     * drawable.
     */
    @Override
    public void handleFullscreen(boolean enabled){
        overlayFullscreenBtn.setBackgroundResource(enabled ?
                componentLocator.fullscreenOffDrawableId() :
                componentLocator.fullscreenOnDrawableId());
    }

    /**
     * Stays null until initComponents builds the array.
     */
    @Override
    public View[] getComponentList() {
        return componentList;
    }

    @Override
    public int getOverlayLayout(){
        return R.layout.min_video_media_overlay;
    }

    /* This local click listener is used to receive listener callbacks from basic user interactions */
    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener, clicks are ignored.
            if(overlayListener == null){
                return;
            }

            int vid = v.getId();

            if(vid == R.id.player_overlay_fullscreen){
                overlayListener.onFullscreen();
            } else if(vid == R.id.player_overlay_play){
                overlayListener.onPlayPauseToggle();
            } else if(vid == R.id.player_overlay_audio){
                overlayListener.onAudioToggle();
            } else if (vid == R.id.player_overlay_button_skip){
                overlayListener.onSkipPress();
            }
        }
    };

    /* This local seekbar event listener is used to transmit user seek events to the overlay listener */
    final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignores programmatic changes from handleTime so that they are not echoed back as
            // seeks.
            if(overlayListener != null && fromUser){
                overlayListener.onSeekbarChange(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

}
