/*
 * Drives the video player overlay through a behavior object chosen by skin type, forwarding player
 * state, time, audio and fullscreen updates to it. The lock, showing, listener, overlayBehavior
 * and videoPlayerSkinType fields used here come from AbsOverlayController, and initBehavior is the
 * factory hook that supplies overlayBehavior.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ixridor.sdk.components.AbsOverlayBehavior;
import com.ixridor.sdk.components.OverlayBehaviorDefault;
import com.ixridor.sdk.components.OverlayBehaviorMinimal;
import com.ixridor.sdk.network.entities.AdformEnum;

public class VideoOverlayController extends AbsOverlayController {

    public interface Listener{
        void onSkipPress();
        void onAudioToggle();
        void onPlayPauseToggle();
        void onFullscreen();
        void onSeekbarChange(int progress);
    }

    public VideoOverlayController(Context context, ViewGroup container, Listener listener, AdformEnum.VideoPlayerSkinType videoPlayerSkinType) {
        super(context, container, listener, videoPlayerSkinType);
    }

    // External API
    //----------------------------------------------------------------------------------------------

    /**
     * Updates view based on current state
     * @param state
     */
    public void updateState(MediaPlayerController.MPState state){
        // Player state updates are dropped while lock is set; the time, audio and fullscreen
        // updates below do not check lock.
        if(lock) return;

        overlayBehavior.handleMediaControllerState(state);
    }

    public void updateTime(long currentTimeMs, long totalTimeMs){
        overlayBehavior.handleTime(currentTimeMs, totalTimeMs);
    }

    public void updateAudio(boolean isMuted){
        overlayBehavior.handleAudio(isMuted);
    }

    public void updateFullscreen(boolean isFullscreen){
        overlayBehavior.handleFullscreen(isFullscreen);
    }

    @Override
    protected AbsOverlayBehavior initBehavior(){
        // MINIMAL gets the minimal behavior; DEFAULT and any other skin type get the default one.
        switch (videoPlayerSkinType){
            case DEFAULT:
                return new OverlayBehaviorDefault();

            case MINIMAL:
                return new OverlayBehaviorMinimal();

            default:
                return new OverlayBehaviorDefault();
        }
    }

    @Override
    public void restoreInstance(Bundle saveInstance){
        // After the superclass restores its state, show() is called again when showing is true, so
        // the overlay reappears after restore.
        super.restoreInstance(saveInstance);
        if(showing){
            show();
        }
    }

    /**
     * Stores the listener here and also hands it to the behavior, so both refer to the same
     * object.
     */
    public void setListener(Listener listener){
        this.listener = listener;
        overlayBehavior.setOverlayListener(listener);
    }
}
