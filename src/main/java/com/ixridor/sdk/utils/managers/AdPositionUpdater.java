package com.ixridor.sdk.utils.managers;

/**
 * Position updater of the older AdView line: it follows where the ad stands on the screen and tells
 * a {@link VisibilityListener} whether the ad is on screen. Only the listener is built here, the one
 * part that the classes in the build use (AdVisibilityUpdater implements it).
 */
public class AdPositionUpdater {

    /**
     * Told of each position check.
     */
    public interface VisibilityListener {
        /**
         * @param onScreen true while the ad is on the screen, false when it is off it
         */
        void onPositionUpdate(boolean onScreen);
    }
}
