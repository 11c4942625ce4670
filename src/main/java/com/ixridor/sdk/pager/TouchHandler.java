/*
 * Lets a pager ask whether an ad is ready and pass touch events to it while it is.
 */
package com.ixridor.sdk.pager;

import android.view.MotionEvent;

public interface TouchHandler {

    boolean handleTouch(MotionEvent ev);

    boolean isAdReady();
}
