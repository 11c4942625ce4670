/*
 * Base for orientation tracking. It keeps the last known orientation and a listener that supplies
 * the context, the screen size and a change callback. isOrientationChanging compares the
 * configuration orientation with lastOrientation, and getCurrentOrientation derives an orientation
 * from the listener's screen size. lastOrientation stays UNDEFINED unless a subclass changes it.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.content.res.Configuration;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

public abstract class AbsOrientationController implements Serializable {

    protected transient Listener listener;
    protected AdformEnum.OrientationType lastOrientation = AdformEnum.OrientationType.UNDEFINED;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Only a switch between portrait and landscape counts. While lastOrientation is UNDEFINED, or
     * the configuration reports another value, the result is false.
     */
    public boolean isOrientationChanging(Context context) {
        if (context == null) {
            return false;
        }
        boolean isChanging;
        int orientation = context.getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation && lastOrientation == AdformEnum.OrientationType.PORTRAIT) {
            isChanging = true;
        } else if (Configuration.ORIENTATION_PORTRAIT == orientation && lastOrientation == AdformEnum.OrientationType.LANDSCAPE) {
            isChanging = true;
        } else {
            isChanging = false;
        }
        return isChanging;
    }

    public AdformEnum.OrientationType getLastOrientation() {
        return lastOrientation;
    }

    /**
     * Needs a listener. A square screen counts as portrait, because only a width strictly greater
     * than the height gives landscape.
     */
    protected AdformEnum.OrientationType getCurrentOrientation() {
        Dimen displaySize = listener.getScreenSize();

        if (displaySize.width > displaySize.height) {
            return AdformEnum.OrientationType.LANDSCAPE;
        } else {
            return AdformEnum.OrientationType.PORTRAIT;
        }
    }

    public interface Listener {
        Context getContext();

        Dimen getScreenSize();

        void onOrientationChange();
    }

}
