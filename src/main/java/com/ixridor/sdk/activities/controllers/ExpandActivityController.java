/*
 * Drives the expanded-ad window. It reads the expand type and the dim-overlay flag from the
 * extras, then builds an ExpandContainer from the web bundle. Container animation and finish
 * callbacks, and MRAID click and leave-app events, become broadcasts tagged with uniqueId, so the
 * banner that started the activity can match them. resetView cleans up the container, sends a
 * finish broadcast only on success and always closes the activity.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.ExpandContainer;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.receivers.ExpandBCReceiver;

public class ExpandActivityController extends BaseActivityController {

    public static final String WEB_EXTRA = "WEB_EXTRA";
    public static final String EXPAND_TYPE = "EXPAND_TYPE";
    public static final String DIM_OVERLAY_ENABLED = "DIM_OVERLAY_ENABLED";

    private ExpandContainer expandContainer;
    private AdformEnum.ExpandType expandType;

    public ExpandActivityController(final Context context, Bundle extras, final ControllerListener controllerListener) {
        super(context, extras, controllerListener);

        // A missing EXPAND_TYPE extra passes -1 to parseType.
        this.expandType = AdformEnum.ExpandType.parseType(extras.getInt(EXPAND_TYPE, -1));
        // This is set after the base constructor but before getInitializedView reads it, so the
        // extras decide whether the fade overlay is added; the default is true.
        this.dimOverlayEnabled = extras.getBoolean(DIM_OVERLAY_ENABLED, true);

        this.expandContainer = new ExpandContainer(context, expandType, new ActivityControllerListener() {
            @Override
            public void onStartAnim() {
                // When the expand animation starts, the overlay fades in if enabled, and a start
                // broadcast carries the expand type.
                if(dimOverlayEnabled)
                    fadeAnimator.show(true);
                controllerListener.sendControllerBroadcast(ExpandBCReceiver.create(uniqueId, ExpandBCReceiver.commandStart(expandType)));
            }

            @Override
            public void onEndAnim() {
                if(dimOverlayEnabled)
                    fadeAnimator.hide(true);
            }

            @Override
            public void onFinish(BaseInnerContainer baseInnerContainer, String errorMessage) {
                // The container argument is ignored; every finish goes through resetView, which
                // also closes the activity.
                resetView(errorMessage);
            }
        }, extras.getBundle(WEB_EXTRA));
        // Clicks and leaving the app in the expanded ad reach the banner's listener by broadcast.
        this.expandContainer.setMraidEventListener(new MraidController.EventListener() {
            @Override
            public void onClickEvent() {
                controllerListener.sendControllerBroadcast(ExpandBCReceiver.create(uniqueId, ExpandBCReceiver.commandClick()));
            }

            @Override
            public void onAdLeftApplicationEvent() {
                controllerListener.sendControllerBroadcast(ExpandBCReceiver.create(uniqueId, ExpandBCReceiver.commandLeft()));
            }
        });
    }

    @Override
    public ActivityContainer getCoreContainer() {
        return this.expandContainer;
    }

    @Override
    public void resetView(String errorMessage) {
        // The container is detached before anything is broadcast. An error message leads to no
        // broadcast at all, only to the activity closing.
        expandContainer.detachAndCleanUp();
        if(errorMessage == null)
            controllerListener.sendControllerBroadcast(ExpandBCReceiver.create(uniqueId, ExpandBCReceiver.commandFinish(expandType)));
        controllerListener.finishActivity();
    }

    @Override
    public void destroy() {
        this.expandContainer.destroy();
    }
}
