/*
 * Links media player events to an overlay behavior chosen by skin type. initBehavior returns
 * OverlayBehaviorMinimal for MINIMAL and OverlayBehaviorDefault for every other skin. The update
 * methods pass state, time, audio and fullscreen changes to that behavior. lock, showing,
 * overlayBehavior and the listener are inherited from AbsOverlayController.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ixridor.sdk.components.AbsOverlayBehavior;
import com.ixridor.sdk.components.OverlayBehaviorDefault;
import com.ixridor.sdk.components.OverlayBehaviorMinimal;
import com.ixridor.sdk.network.entities.AdformEnum;

public class VideoOverlayController extends AbsOverlayController
{
    public interface Listener {
        void onPlayPauseToggle();
        void onSeekbarChange(int progress);
        void onAudioToggle();
        void onFullscreen();
        void onSkipPress();
    }

    public VideoOverlayController(Context context, ViewGroup root, Listener listener,
                                  AdformEnum.VideoPlayerSkinType videoPlayerSkinType, AdformEnum.VideoPlayerType playerType) {
        super(context, root, listener, videoPlayerSkinType, playerType);
    }

    public void updateState(MediaPlayerController.MPState state) {
        // While lock is set, player state changes are dropped. Time, audio and fullscreen updates
        // still reach the behavior.
        if ( lock )
            return;

        overlayBehavior.handleMediaControllerState(state);
    }

    @Override
    public void updateTime(long currentTime, long fullTime) {
        // The superclass handles the time first, then the behavior gets the same values.
        super.updateTime(currentTime, fullTime);
        overlayBehavior.handleTime(currentTime, fullTime);
    }

    public void updateAudio(boolean isMuted) {
        overlayBehavior.handleAudio(isMuted);
    }

    public void updateFullscreen(boolean isOn) {
        overlayBehavior.handleFullscreen(isOn);
    }

    @Override
    protected AbsOverlayBehavior initBehavior() {
        // default sits beside DEFAULT, so any unlisted skin type falls through to the default
        // behavior.
        switch ( videoPlayerSkinType ) {
            default:
            case DEFAULT:
                return new OverlayBehaviorDefault(playerType);
            case MINIMAL:
                return new OverlayBehaviorMinimal(playerType);
        }
    }

    @Override
    public void restoreInstance(Bundle instance) {
        super.restoreInstance(instance);
        // Shows the overlay again if the restored state left it showing.
        if ( showing )
            show();
    }

    public void setListener(Listener listener) {
        // The behavior keeps its own listener reference, so both must be updated for button
        // callbacks to reach the new listener.
        this.listener = listener;
        overlayBehavior.setOverlayListener(listener);
    }
}
