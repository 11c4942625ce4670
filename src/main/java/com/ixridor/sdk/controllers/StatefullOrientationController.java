/*
 * Detects orientation changes across a pause: onResume stores the current orientation as the
 * baseline, and onPause notifies the listener when the base class reports a change.
 */
package com.ixridor.sdk.controllers;

import java.io.Serializable;

public class StatefullOrientationController extends AbsOrientationController implements Serializable {

    public StatefullOrientationController(Listener listener) {
        this.listener = listener;
    }

    public void onResume() {
        lastOrientation = getCurrentOrientation();
    }

    public void onPause() {
        if (listener == null) {
            return;
        }

        if (isOrientationChanging(listener.getContext())) {
            listener.onOrientationChange();
        }
    }

}
