/*
 * Builds the full overlay with play, audio, fullscreen and skip buttons, current and total time
 * labels, a seek bar and a background. The controller inflates getOverlayLayout(), passes its root
 * to initComponents to look up and wire the views, and registers their show rules by view id
 * through initShowRules. Playback updates then arrive through the handle methods, which swap icons
 * from the OverlayDrawableDefault set and update the time labels and seek bar. User clicks and
 * seek-bar drags go back out through overlayListener, which is read at event time and may
 * therefore be set before or after initComponents.
 */
package com.ixridor.sdk.components;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.controllers.AbsOverlayController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.network.entities.AdformEnum;

/*
    A default overlay for MediaPlayer and Video ads
    Can be reused or replaced with your own layout
 */

public class OverlayBehaviorDefault extends AbsOverlayBehavior {

    private View overlayBackground;
    private ImageButton overlayPlayBtn;
    private ImageButton overlayAudioBtn;
    private ImageButton overlayFullscreenBtn;
    private Button overlaySkipBtn;
    private TextView overlayLenghtTime;
    private TextView overlayCurrentTime;
    private SeekBar overlaySeekBar;

    /**
     * Leaves playerType null.
     */
    public OverlayBehaviorDefault() {
        super();
    }

    public OverlayBehaviorDefault(AdformEnum.VideoPlayerType playerType) {
        super();
        this.playerType = playerType;
    }

    /**
     * The base class calls this from its instance initializer, before this class's fields are
     * assigned, so it must not read any of them.
     */
    @Override
    protected OverlayDrawableLocator initComponentDrawableLocator() {
        return new OverlayDrawableDefault();
    }


    /**
     * Every id must exist under parent with the matching widget type; otherwise the cast throws or
     * the null view fails when its listener is set.
     */
    @Override
    public void initComponents(ViewGroup parent){
        overlayBackground = parent.findViewById(R.id.user_control_background);
        overlaySkipBtn = (Button) parent.findViewById(R.id.player_overlay_button_skip);
        overlayAudioBtn = (ImageButton) parent.findViewById(R.id.player_overlay_audio);
        overlayFullscreenBtn = (ImageButton) parent.findViewById(R.id.player_overlay_fullscreen);
        overlayPlayBtn = (ImageButton) parent.findViewById(R.id.player_overlay_play);
        overlayCurrentTime = (TextView) parent.findViewById(R.id.player_overlay_time);
        overlayLenghtTime = (TextView) parent.findViewById(R.id.player_overlay_length);
        overlaySeekBar = (SeekBar) parent.findViewById(R.id.player_overlay_seekbar);

        overlaySkipBtn.setOnClickListener(clickListener);
        overlayAudioBtn.setOnClickListener(clickListener);
        overlayFullscreenBtn.setOnClickListener(clickListener);
        overlayPlayBtn.setOnClickListener(clickListener);
        overlaySeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // Returning true marks each touch as consumed, so the SeekBar's own touch handling is
        // skipped and the event goes only to optionalEventListener, if one is set.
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
                overlayCurrentTime,
                overlayLenghtTime,
                overlaySeekBar,
                overlayAudioBtn,
                overlayBackground,
                overlaySkipBtn
        };

    }

    /**
     * Keys are the same view ids looked up in initComponents, so each component gets exactly one
     * rule.
     */
    @Override
    public void initShowRules(SparseArray<AbsOverlayController.ViewShowRule> viewRuleBind){
        /* Bind components with view show rules */
        viewRuleBind.put(R.id.user_control_background, AbsOverlayController.ViewShowRule.BACKGROUND);
        viewRuleBind.put(R.id.player_overlay_audio, AbsOverlayController.ViewShowRule.AUDIO);
        viewRuleBind.put(R.id.player_overlay_fullscreen, AbsOverlayController.ViewShowRule.FULLSCREEN);
        viewRuleBind.put(R.id.player_overlay_time, AbsOverlayController.ViewShowRule.START_TIME);
        viewRuleBind.put(R.id.player_overlay_length, AbsOverlayController.ViewShowRule.END_TIME);
        viewRuleBind.put(R.id.player_overlay_seekbar, AbsOverlayController.ViewShowRule.SEEK);
        viewRuleBind.put(R.id.player_overlay_play, AbsOverlayController.ViewShowRule.PLAY);
        viewRuleBind.put(R.id.player_overlay_button_skip, AbsOverlayController.ViewShowRule.SKIP);
    }

    /**
     * States other than the three below leave the play button icon as it is.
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
        String progressStr = millisToString(progressTime);
        String totalStr = millisToString(totalTime);
        // The bar position is a whole percentage of totalTime, for example 30000 of 120000 ms
        // gives 3000000 / 120000 = 25, with labels "00:30" and "02:00"; a zero or negative total
        // yields 0 and avoids a division by zero.
        long progressMax = totalTime > 0 ? (100 * progressTime) / totalTime : 0;
        overlaySeekBar.setProgress((int) progressMax);
        if (!TextUtils.isEmpty(progressStr))
            overlayCurrentTime.setText(progressStr);
        if(!TextUtils.isEmpty(totalStr))
            overlayLenghtTime.setText(totalStr);
    }

    @Override
    public void handleAudio(boolean enabled){
        overlayAudioBtn.setBackgroundResource(enabled ?
                componentLocator.audioOnDrawableId() :
                componentLocator.audioOffDrawableId());
    }

    /**
     * The mapping is inverted: while fullscreen is enabled the button shows the "off" drawable,
     * and otherwise the "on" drawable.
     */
    @Override
    public void handleFullscreen(boolean enabled){
        overlayFullscreenBtn.setBackgroundResource(enabled ?
                componentLocator.fullscreenOffDrawableId() :
                componentLocator.fullscreenOnDrawableId());
    }

    /**
     * Returns null until initComponents has run.
     */
    @Override
    public View[] getComponentList() {
        return componentList;
    }

    @Override
    public int getOverlayLayout(){
        return R.layout.default_video_media_overlay;
    }

    /* This local click listener is used to receive listener callbacks from basic user interactions */
    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are dropped while no overlay listener is set.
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
            // Only user-made changes are forwarded, so the setProgress calls in handleTime do not
            // come back as seek requests.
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
