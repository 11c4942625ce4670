/*
 * Combines the host lifecycle state (resumed or paused) with the container's own visibility and
 * tells a listener when the result changes. Each setter stores its input and calls update, which
 * works out the combined visibility and the visibility percentage. The listener is called only
 * when a value differs from the last one sent. The listener field is transient, so after
 * deserialization it is null until setListener is called.
 */
package com.ixridor.sdk.controllers;

import android.view.View;

import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

public class VisibilityStateController implements Serializable {
    private transient Listener listener;
    /**
     * It starts as UNDEFINED, so nothing counts as visible until onResume is called, even if the
     * container is visible.
     */
    private WorldState workState = WorldState.UNDEFINED;
    private boolean containerVisibility = false;
    private boolean visibility;
    private float lastVisibilityPercent;
    private float containerVisibilityPercent;

    public VisibilityStateController(Listener listener) {
        this.listener = listener;
    }

    public void onResume() {
        setWorkState(WorldState.ON_RESUME);
    }

    public void onPause() {
        setWorkState(WorldState.ON_PAUSE);
    }

    /**
     * After this, updates still change state but notify no one, unless setListener is called
     * again.
     */
    public void destroy() {
        listener = null;
    }

    public enum WorldState {
        UNDEFINED(-1), ON_RESUME(0), ON_PAUSE(1);

        private int value;

        WorldState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value other than 0 or 1, including -1, gives UNDEFINED.
         */
        public static WorldState parseType(int status) {
            switch (status) {
                case 0:
                    return ON_RESUME;
                case 1:
                    return ON_PAUSE;
            }
            return UNDEFINED;
        }
    }

    private void update() {
        // Visible only when the host is resumed and the container is visible; any other state is
        // not visible.
        boolean newVisibility = workState == WorldState.ON_RESUME && containerVisibility;
        if (visibility != newVisibility) {
            visibility = newVisibility;
            if (listener != null) {
                listener.onVisibilityChange(visibility);
            }
        }
        // When not resumed the stored percent is overwritten with 0. It stays 0 after a later
        // onResume until setContainerVisibilityPercent is called again: pausing at 0.8 reports 0,
        // and resuming reports nothing new.
        if (workState != WorldState.ON_RESUME) {
            containerVisibilityPercent = 0;
        }
        // The float is compared exactly, so any change at all, however small, is reported.
        if (lastVisibilityPercent != containerVisibilityPercent) {
            lastVisibilityPercent = containerVisibilityPercent;
            if (listener != null) {
                listener.onVisibilityPercentageChange(containerVisibilityPercent);
            }
        }
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setWorkState(WorldState workState) {
        this.workState = workState;
        update();
    }

    public void setContainerVisibility(boolean containerVisibility) {
        this.containerVisibility = containerVisibility;
        update();
    }

    public void setContainerVisibilityPercent(float containerVisibilityPercent) {
        this.containerVisibilityPercent = containerVisibilityPercent;
        update();
    }

    public boolean getVisibilityState() {
        return visibility;
    }

    public interface VisibilityParamsListener {
        View getView();

        Dimen screenSize();
    }

    public interface Listener {
        void onVisibilityChange(boolean visible);

        void onVisibilityPercentageChange(float percent);
    }
}
