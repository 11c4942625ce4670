package com.ixridor.sdk.components;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.controllers.AbsOverlayController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.controllers.VideoOverlayController;
import com.ixridor.sdk.network.entities.AdformEnum;

import java.util.concurrent.TimeUnit;

/*
    The overlay behavior abstract class
    Use to define your own overlay behavior for default MediaPlayer and Video Ad renderer
 */

public abstract class AbsOverlayBehavior {

    /* The listener used to receive callbacks from overlay actions */
    VideoOverlayController.Listener overlayListener;

    /* The listener used to receive callbacks from optional listener */
    OptionalEventListener optionalEventListener;

    /* All components that need to be initialised should be placed in this list */
    View[] componentList;

    OverlayDrawableLocator componentLocator;

    /* The player this overlay serves (ad or content); null when built without one */
    protected AdformEnum.VideoPlayerType playerType;

    {
        // This initializer runs inside the superclass constructor, before any subclass field
        // initializer or constructor body. An override of initComponentDrawableLocator must not
        // read subclass fields, because they are still unset at that point.
        componentLocator = initComponentDrawableLocator();
    }

    /*  Init images set of the default overlay.
    * Override it if you have your own images pack
     */
    protected abstract OverlayDrawableLocator initComponentDrawableLocator();

    /* This is a part of initialisation. Place here your components initialisation
     * @param parent is a root view of controller overlay
     */
    public abstract void initComponents(ViewGroup parent);

    /* A part of initialisation. Place here your binding for components show rules */
    public abstract void initShowRules(SparseArray<AbsOverlayController.ViewShowRule> viewRuleBind);

    /* Will be called when MediaPlayer changes its state. Expected to set the correct state of overlay */
    public abstract void handleMediaControllerState(MediaPlayerController.MPState state);

    /* Will be called when playback time changes. Expected to change visuals of playback time indication */
    public abstract void handleTime(long current, long length);

    /* Will be called when audio has been disabled/enabled. Expected to change icon of audio button */
    public abstract void handleAudio(boolean enabled);

    /* Will be called when overlay fullscreen has been toggled. Expected to change icon of fullscreen button */
    public abstract void handleFullscreen(boolean enabled);

    /* Needs to be used to request the list of overlay components */
    public View[] getComponentList(){
        // Stays null until a subclass's initComponents assigns it. The array itself is returned,
        // not a copy.
        return componentList;
    }

    /* A part of initialisation. Implement and return a layout resource id which will be used as overlay base */
    public abstract int getOverlayLayout();

    /* The setter for the optional external event listener */
    public void setOptionalEventListener(OptionalEventListener listener){
        optionalEventListener = listener;
    }

    public void setOverlayListener(VideoOverlayController.Listener listener){
        overlayListener = listener;
    }

    /* Default time parser */
    String millisToString(long millis) {
        // The fields are split by modulo, for example 3,725,000 ms gives 1 h, 2 min and 5 s, shown
        // as "01:02:05". Anything under an hour prints as "MM:SS", so 65,000 ms gives "01:05".
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        long hours = (millis / (1000 * 60 * 60)) % 24;
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        // Hours were taken modulo 24, so whole days are added back here. For example, 90,000,000
        // ms is 1 day plus 1 hour, which prints as "25:00:00" rather than "01:00:00".
        if (days > 0) hours += days * 24;

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Receives raw touch events on the seek bar, on top of the overlay listener callbacks.
     */
    public interface OptionalEventListener {
        void onTouchEvent(MotionEvent ev);
    }
}
