/*
 * Drives the interstitial window. It reads the dim-overlay flag from the extras and builds an
 * InterstitialContainer from the web bundle. Container start and finish callbacks become
 * broadcasts tagged with uniqueId, and the overlay fades with the animation. Unlike the expand
 * controller, a failure is reported with an error broadcast that carries the message, while
 * success sends a finish broadcast; the activity closes in both cases.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.InterstitialContainer;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;

public class InterstitialActivityController extends BaseActivityController {

    public static final String WEB_EXTRA = "WEB_EXTRA";
    public static final String DIM_OVERLAY_ENABLED = "DIM_OVERLAY_ENABLED";

    private InterstitialContainer interstitialContainer;

    /**
     * Bundle packet fill has to be done externally. Controller does not take care of packaging of the data, only unpacking.
     */
    public InterstitialActivityController(final Context context, Bundle extras, final ControllerListener controllerListener) {
        super(context, extras, controllerListener);

        // Read before getInitializedView uses it; a missing extra keeps the overlay on.
        this.dimOverlayEnabled = extras.getBoolean(DIM_OVERLAY_ENABLED, true);

        this.interstitialContainer = new InterstitialContainer(context, new ActivityControllerListener() {
            @Override
            public void onStartAnim() {
                // On animation start the overlay fades in if enabled, and a start broadcast is
                // sent.
                if(dimOverlayEnabled)
                    fadeAnimator.show(true);
                controllerListener.sendControllerBroadcast(InterstitialBCReceiver.create(uniqueId, InterstitialBCReceiver.commandStart()));
            }

            @Override
            public void onEndAnim() {
                if(dimOverlayEnabled)
                    fadeAnimator.hide(true);
            }

            @Override
            public void onFinish(BaseInnerContainer baseInnerContainer, String errorMessage) {
                // Finishing always goes through resetView, so cleanup, the result broadcast and
                // closing the activity happen in that order.
                resetView(errorMessage);
            }
        }, extras.getBundle(WEB_EXTRA));

    }

    @Override
    public ActivityContainer getCoreContainer() {
        return this.interstitialContainer;
    }

    @Override
    public void resetView(String errorMessage) {
        interstitialContainer.detachAndCleanUp();
        // A null message means success (finish broadcast); any other value is forwarded as an
        // error broadcast.
        if(errorMessage == null)
            controllerListener.sendControllerBroadcast(InterstitialBCReceiver.create(uniqueId, InterstitialBCReceiver.commandFinish()));
        else
            controllerListener.sendControllerBroadcast(InterstitialBCReceiver.create(uniqueId, InterstitialBCReceiver.commandError(errorMessage)));
        controllerListener.finishActivity();
    }

    @Override
    public void destroy() {
        this.interstitialContainer.destroy();
    }
}
