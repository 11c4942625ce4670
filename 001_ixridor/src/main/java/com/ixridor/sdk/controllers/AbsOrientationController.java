package com.ixridor.sdk.controllers;

import android.content.Context;
import android.content.res.Configuration;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

/**
 * The type Abs orientation controller.
 */
public abstract class AbsOrientationController implements Serializable {

    /**
     * The Last orientation.
     */
    protected AdformEnum.OrientationType lastOrientation = AdformEnum.OrientationType.UNDEFINED;
    /**
     * The Listener.
     */
    protected transient Listener listener;

    /**
     * Gets last orientation.
     *
     * @return the last orientation
     */
    public AdformEnum.OrientationType getLastOrientation() {
        return lastOrientation;
    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Is orientation changing boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public boolean isOrientationChanging(Context context) {
        // A null context counts as "not changing".
        if (context == null) {
            return false;
        }
        int newOrientation = context.getResources().getConfiguration().orientation;

        // Only a flip between a known portrait and a known landscape counts. An UNDEFINED last
        // orientation, or any other configuration value, returns false.
        if (Configuration.ORIENTATION_LANDSCAPE == newOrientation && lastOrientation == AdformEnum.OrientationType.PORTRAIT) {
            return true;
        } else if (Configuration.ORIENTATION_PORTRAIT == newOrientation && lastOrientation == AdformEnum.OrientationType.LANDSCAPE) {
            return true;
        }

        return false;
    }

    /**
     * Gets current device orientation.
     *
     * @return the current orientation
     */
    protected AdformEnum.OrientationType getCurrentOrientation() {
        // Needs a listener to be set. Orientation comes from the view size: 1920x1080 gives
        // LANDSCAPE, and equal sides give PORTRAIT.
        Dimen size = listener.getScreenSize();
        if (size.width > size.height) {
            return AdformEnum.OrientationType.LANDSCAPE;
        }
        return AdformEnum.OrientationType.PORTRAIT;
    }

    /**
     * The Listener.
     */
    public interface Listener {

        /**
         * Get current view size.
         *
         * @return the screen size
         */
        Dimen getScreenSize();

        /**
         * Perform on orientation change.
         */
        void onOrientationChange();

        /**
         * Get activity's or view context.
         *
         * @return the context
         */
        Context getContext();
    }

}
