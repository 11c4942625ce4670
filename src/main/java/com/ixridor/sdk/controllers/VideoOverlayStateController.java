/*
 * Converts a player state plus optional video settings into calls on an Updater: one close-button
 * update and one overlay rule update per handled state. The flags skip and showFullScreenButton,
 * set through setters beforehand, choose which rule set is sent. skipSeconds is passed unchanged
 * with every rule update. The controller keeps no player state of its own, so callers must call
 * handle again on each transition.
 */
package com.ixridor.sdk.controllers;

import androidx.annotation.NonNull;

import com.ixridor.sdk.network.utils.Log;

import java.util.EnumSet;

public class VideoOverlayStateController {
    public static final boolean DEBUG = false;
    final Updater updater;
    /**
     * Read only in the PLAYING case, through isSkip; it defaults to true, so a skip control is
     * offered while playing unless turned off.
     */
    boolean skip = true;
    boolean showFullScreenButton = true;
    private long skipSeconds;

    /**
     * The updater is required because every handled state reports through it; a null argument
     * fails at once rather than on the first state change.
     */
    public VideoOverlayStateController(@NonNull Updater updater) {
        if (updater == null)
            throw new IllegalArgumentException("Cannot function properly without a listener");
        this.updater = updater;
    }

    /**
     * @param videoSettings videoSettings that are used to determine UI
     * @param state         Player States. Preparing, Playing...
     */
    public void handle(VideoSettings videoSettings, @NonNull State state) {
        // A null state is ignored completely, so no close or rule update is sent.
        if (state == null) {
            return;
        }
        Log.debugError(DEBUG, "OverlayState:" + state.name() + "/" + videoSettings);
        // Without settings the close button is hidden here, and each case below skips its own
        // close update; either way exactly one close update is sent.
        if (videoSettings == null) {
            updater.onCloseUpdate(false);
        }
        switch (state) {
            // Before playback and with no video the overlay controls are marked unavailable, and
            // the close button shows only for ALWAYS.
            case PREPARING:
                if (videoSettings != null) {
                    updater.onCloseUpdate(videoSettings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.ALWAYS);
                }
                updater.onRuleUpdate(AbsOverlayController.ViewShowRule.UNAVAILABLE, skipSeconds);
                break;
            case NO_VIDEO:
                if (videoSettings != null) {
                    updater.onCloseUpdate(videoSettings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.ALWAYS);
                }
                updater.onRuleUpdate(AbsOverlayController.ViewShowRule.UNAVAILABLE, skipSeconds);
                break;
            case PAUSED:
                if (videoSettings != null) {
                    updater.onCloseUpdate(videoSettings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.ALWAYS);
                }
                // A paused player never offers skip, even when skip is enabled.
                updater.onRuleUpdate(getNoSkipShowRulesSet(), skipSeconds);
                break;
            case PLAYING:
                if (videoSettings != null) {
                    updater.onCloseUpdate(videoSettings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.ALWAYS);
                }
                // Example: skip true with showFullScreenButton false gives ALL_WO_FULLSCREEN; skip
                // false with showFullScreenButton true gives ALL_WO_SKIP.
                updater.onRuleUpdate(isSkip() ? getAllShowRulesSet() : getNoSkipShowRulesSet(), skipSeconds);
                break;
            case PLAYBACK_COMPLETE:
                if (videoSettings != null) {
                    // After completion the close button also appears for AFTER_COMPLETE; HIDE
                    // keeps it hidden.
                    boolean show = videoSettings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.ALWAYS ||
                            videoSettings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.AFTER_COMPLETE;
                    updater.onCloseUpdate(show);
                }
                updater.onRuleUpdate(AbsOverlayController.ViewShowRule.RESET, skipSeconds);
                break;
        }
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public void setShowFullScreenButton(boolean show) {
        showFullScreenButton = show;
    }

    public boolean isSkip() {
        return skip;
    }

    /**
     * Only the full-screen flag is checked here; the skip choice is made by the caller.
     */
    public EnumSet<AbsOverlayController.ViewShowRule> getAllShowRulesSet() {
        if (showFullScreenButton) {
            return AbsOverlayController.ViewShowRule.ALL;
        } else {
            return AbsOverlayController.ViewShowRule.ALL_WO_FULLSCREEN;
        }
    }

    public EnumSet<AbsOverlayController.ViewShowRule> getNoSkipShowRulesSet() {
        if (showFullScreenButton) {
            return AbsOverlayController.ViewShowRule.ALL_WO_SKIP;
        } else {
            return AbsOverlayController.ViewShowRule.ALL_WO_SKIP_FULLSCREEN;
        }
    }

    public enum State {
        NO_VIDEO,
        PREPARING,
        PAUSED,
        PLAYING,
        PLAYBACK_COMPLETE
    }

    public interface Updater {
        /**
         * The second argument receives the controller's skipSeconds value.
         */
        void onRuleUpdate(@NonNull EnumSet<AbsOverlayController.ViewShowRule> addToVisibleRules, long allSkipVisibility);

        void onCloseUpdate(boolean showCloseButton);

    }

    public void setSkipSeconds(long skipSeconds) {
        this.skipSeconds = skipSeconds;
    }

    public long getSkipSeconds() {
        return skipSeconds;
    }
}
