/*
 * Surface controller without a bottom margin or player type, whose handle(true) tears the surface
 * down and whose handle(false) leaves it in place.
 */
package com.ixridor.sdk.controllers;

import android.graphics.Color;

public class SurfaceFlickerController extends SurfaceController {

    public SurfaceFlickerController(MandatoryViewEvents mandatoryViewEvents) {
        super(mandatoryViewEvents, null);
    }

    @Override
    protected int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    public void handle(boolean available) {
        if (available) {
            destroy();
        }
    }
}
