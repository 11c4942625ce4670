/*
 * Maps media player states to overlay updates: for each state passed to handle, the Updater is
 * told whether the close button should show and which ViewShowRule set applies. Close visibility
 * comes from the settings' CloseButtonShowBehavior, and during playback the skip flag chooses
 * between showing all controls or all except skip.
 */
package com.ixridor.sdk.controllers;

import android.support.annotation.NonNull;

import com.ixridor.sdk.network.utils.Log;

import java.util.EnumSet;

/**
 * Controls state of the overlay by watching what state is media player.
 * Interrelates overlay controls to what buttons must be presented, and what button appearance
 * must be.
 */
public class VideoOverlayStateController{

    public static final boolean DEBUG = false;

    // At what state the visibility and buttons must be changed
    public enum State{NO_VIDEO, PREPARING, PLAYING, PLAYBACK_COMPLETE}


    final Updater updater;
    /**
     * Defaults to true, so PLAYING shows the skip control until setSkip(false) is called.
     */
    boolean skip = true;

    public VideoOverlayStateController(@NonNull Updater updater){
        // @NonNull is not enforced at runtime, so the null check is kept to fail early.
        if(updater == null) throw new IllegalArgumentException("Cannot function properly without a listener");
        this.updater = updater;
    }

    /**
     * Does what needed based on settings what state is in media player
     * @param settings
     * @param state
     */
    public void handle(VideoSettings settings, @NonNull State state){
        if(state == null)return;

        Log.debugError(DEBUG, "OverlayState:" + state.name() + "/" + settings);

        // With null settings the close button is hidden here, and no branch below sends a second
        // close update.
        if(settings == null){
            updater.onCloseUpdate(false);
        }

        switch (state){
            // Before and while preparing, the close button shows only for ALWAYS and the controls
            // are UNAVAILABLE.
            case NO_VIDEO:
                if(settings != null)
                    updater.onCloseUpdate(settings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.ALWAYS);

                updater.onRuleUpdate(AbsOverlayController.ViewShowRule.UNAVAILABLE);
                break;

            case PREPARING:
                if(settings != null) {
                    updater.onCloseUpdate(settings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.ALWAYS);
                }

                updater.onRuleUpdate(AbsOverlayController.ViewShowRule.UNAVAILABLE);
                break;

            case PLAYING:
                if(settings != null) {
                    updater.onCloseUpdate(settings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.ALWAYS);
                }

                // During playback the close button again shows only for ALWAYS; the controls
                // include skip only while isSkip() is true.
                updater.onRuleUpdate(isSkip() ? AbsOverlayController.ViewShowRule.ALL : AbsOverlayController.ViewShowRule.ALL_WO_SKIP);


                break;

            // After completion the close button shows for ALWAYS or AFTER_COMPLETE but stays
            // hidden for HIDE, and the controls are RESET.
            case PLAYBACK_COMPLETE:
                if(settings != null){
                    updater.onCloseUpdate(
                            settings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.ALWAYS
                            ||
                            settings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.AFTER_COMPLETE);
                }

                updater.onRuleUpdate(AbsOverlayController.ViewShowRule.RESET);
                break;
        }
    }

    public interface Updater{
        void onCloseUpdate(boolean show);
        void onRuleUpdate(@NonNull EnumSet<AbsOverlayController.ViewShowRule> rules);
    }

    public void setSkip(boolean skip){
        this.skip = skip;
    }

    public boolean isSkip(){
        return skip;
    }
}
