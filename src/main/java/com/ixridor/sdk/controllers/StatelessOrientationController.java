/*
 * On a configuration change, the listener is notified if the base class reports an orientation
 * change, and only then is the baseline updated, so the check compares against the previous value.
 */
package com.ixridor.sdk.controllers;

import java.io.Serializable;

public class StatelessOrientationController extends AbsOrientationController implements Serializable {

  public StatelessOrientationController(Listener listener) {
     this.listener = listener;
  }

  public void onConfigurationChanged() {
    if (listener != null && isOrientationChanging(listener.getContext())) {
      listener.onOrientationChange();
    }
    lastOrientation = getCurrentOrientation();
  }

}
