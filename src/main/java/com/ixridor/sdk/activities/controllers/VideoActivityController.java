/*
 * The constructor builds the container and its listener, which toggles the fade overlay and sends
 * broadcasts keyed by uniqueId. A finish from the container goes through resetView, which cleans
 * up, sends one closing broadcast and then asks the activity to finish. The lifecycle overrides
 * only delegate to the base class.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.VideoActivityContainer;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;

/**
 * Controller for video interstitials: shows the VideoInnerContainer that the ad service holds in a
 * VideoActivityContainer, and reports start, finish or error by the interstitial broadcast.
 */
public class VideoActivityController extends BaseActivityController {

    public static final String WEB_EXTRA = "WEB_EXTRA";
    public static final String DIM_OVERLAY_ENABLED = "DIM_OVERLAY_ENABLED";

    private VideoActivityContainer videoActivityContainer;

    public VideoActivityController(Context context, Bundle extras, final ControllerListener controllerListener) {
        super(context, extras, controllerListener);

        // An absent extra leaves the dim overlay on.
        this.dimOverlayEnabled = extras.getBoolean(DIM_OVERLAY_ENABLED, true);

        // The container is created here, so getCoreContainer never returns null after
        // construction.
        this.videoActivityContainer = new VideoActivityContainer(context, new ActivityControllerListener() {
            @Override
            public void onStartAnim() {
                if(dimOverlayEnabled)
                    fadeAnimator.show(true);
                // The start broadcast goes out whether or not dimming is enabled; resetView later
                // sends the finish or error broadcast for the same uniqueId.
                controllerListener.sendControllerBroadcast(InterstitialBCReceiver.create(uniqueId, InterstitialBCReceiver.commandStart()));
            }

            @Override
            public void onEndAnim() {
                if(dimOverlayEnabled)
                    fadeAnimator.hide(true);
            }

            @Override
            public void onFinish(BaseInnerContainer baseInnerContainer, String errorMessage) {
                // A null errorMessage means a normal finish.
                resetView(errorMessage);
            }
        }, extras.getBundle(WEB_EXTRA));
    }

    @Override
    public ActivityContainer getCoreContainer() {
        return videoActivityContainer;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void resetView(String errorMessage) {
        // The container is cleaned up before anything is broadcast or the activity finishes.
        videoActivityContainer.detachAndCleanUp();
        // A null message selects the finish command; any non-null message selects the error
        // command carrying that text.
        if(errorMessage == null)
            controllerListener.sendControllerBroadcast(InterstitialBCReceiver.create(uniqueId, InterstitialBCReceiver.commandFinish()));
        else
            controllerListener.sendControllerBroadcast(InterstitialBCReceiver.create(uniqueId, InterstitialBCReceiver.commandError(errorMessage)));
        controllerListener.finishActivity();
    }

    @Override
    public void destroy() {
        // No broadcast is sent here; only resetView reports the end.
        this.videoActivityContainer.destroy();
    }
}
