/*
 * Runs a resize ad inside its host activity and can switch it into up to two expanded states.
 * initView builds a resize view from the WEB_EXTRA bundle, and the callbacks of that view control
 * screen dimming, send start and end broadcasts tagged with uniqueId, and swap in expanded views.
 * coreView always points to the current main view, and expandTwoView may sit on top of it once
 * created. The lifecycle, position and rotation events reach both views, and initView must run
 * before those methods because they use coreView without a null check.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.ixridor.sdk.interfaces.AdErrorListener;
import com.ixridor.sdk.receivers.ResizeBannerBCReceiver;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.view.CoreExpandViewOne;
import com.ixridor.sdk.view.CoreExpandViewTwo;
import com.ixridor.sdk.view.CoreResizeView;
import com.ixridor.sdk.view.CoreTopView;
import com.ixridor.sdk.view.base.BaseCoreContainer;

public class ResizeActivityController extends BaseActivityController implements AdErrorListener {

    public static final String WEB_EXTRA = "WEB_EXTRA";
    private Bundle innerExtras;

    private CoreTopView coreView;
    private CoreExpandViewTwo expandTwoView;

    public ResizeActivityController(Context context, Bundle extras, ControllerListener controllerListener) {
        super(context, extras, controllerListener);
    }

    @Override
    public View initView() throws IllegalArgumentException {
        // The view's own settings are nested one bundle down, under WEB_EXTRA.
        innerExtras = extras.getBundle(WEB_EXTRA);

        coreView = new CoreResizeView(context, innerExtras);
        coreView.setTopListener(new CoreResizeView.ResizeViewListener() {
            @Override
            public void onStartAnim() {
                mDimmingAnimationManager.turnOn();
            }

            @Override
            public void onEndAnim() {
                mDimmingAnimationManager.turnOff();
            }

            @Override
            public void onFinish() {
                resetView();
            }

            @Override
            public void onReady() {
                // Tells receivers that the resize has started; resetView later sends the matching
                // end command with the same uniqueId.
                controllerListener.sendControllerBroadcast(ResizeBannerBCReceiver.create(uniqueId, ResizeBannerBCReceiver.commandStart()));
            }

            @Override
            public void onExpandOnePart(Bundle extras) {

                // The inner view is moved back to the origin before it is detached, so it does not
                // keep its offset inside the resize layout.
                coreView.getInnerView().setX(0);
                coreView.getInnerView().setY(0);

                coreView.detatchInnerView();
                ((AdApplicationService.ServiceListener) context.getApplicationContext()).getAdService().setInnerContainer(coreView.getInnerView());
                ((AdApplicationService.ServiceListener) context.getApplicationContext()).getAdService().setExpanded(true);
                // The resize view is paused, removed and destroyed before being replaced, so only
                // the new expanded view stays in the container and receives events.
                coreView.onPause();
                baseContainer.removeView(coreView);
                coreView.destroy();


                coreView = null;
                coreView = new CoreExpandViewOne(context, extras);
                coreView.setTopListener(new CoreExpandViewOne.ExpandViewListener() {
                    @Override
                    public void onStartAnim() {
                    }

                    @Override
                    public void onEndAnim() {
                        mDimmingAnimationManager.turnOff();
                    }

                    @Override
                    public void onFinish() {
                        resetView();
                    }

                    @Override
                    public void onReady() {
                    }
                });
                // Takes the place of the resize view, so getCoreContainer and the lifecycle
                // methods now act on this view.
                baseContainer.addView(coreView);
                coreView.onResume();
            }

            @Override
            public void onExpandTwoPart(Bundle extras) {
                // Added on top of coreView without removing it, so both views stay live until
                // destroy.
                expandTwoView = new CoreExpandViewTwo(context, extras);
                expandTwoView.setTopListener(new CoreExpandViewOne.ExpandViewListener() {
                    @Override
                    public void onStartAnim() {
                    }

                    @Override
                    public void onEndAnim() {
                        mDimmingAnimationManager.turnOff();
                    }

                    @Override
                    public void onFinish() {
                        resetView();
                    }

                    @Override
                    public void onReady() {
                    }
                });
                baseContainer.addView(expandTwoView);
                expandTwoView.onResume();
            }
        });

        return coreView;
    }

    @Override
    public BaseCoreContainer getCoreContainer() {
        return coreView;
    }

    @Override
    public void onPause() {
        super.onPause();
        coreView.onPause();
        if (expandTwoView != null)
            expandTwoView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        coreView.onResume();
        if (expandTwoView != null)
            expandTwoView.onResume();
    }

    @Override
    public void onBackgroundPositionUpdate(ViewCoords backCoords) {
        super.onBackgroundPositionUpdate(backCoords);
        coreView.onBackgroundPositionUpdate(backCoords);
        if (expandTwoView != null)
            expandTwoView.onBackgroundPositionUpdate(backCoords);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        coreView.onRotationChange();
        if (expandTwoView != null)
            expandTwoView.onRotationChange();
    }

    @Override
    public void resetView() {
        // The inner view is made visible again and detached before the activity closes, so it can
        // be shown elsewhere.
        coreView.getInnerView().setVisibility(View.VISIBLE);
        if (coreView != null) {
            coreView.detatchInnerView();
        }

        controllerListener.sendControllerBroadcast(ResizeBannerBCReceiver.create(uniqueId, ResizeBannerBCReceiver.commandEnd()));
        // The end broadcast is sent before the activity is asked to finish.
        controllerListener.finishActivity();
    }

    @Override
    public void onAdJavascriptFail(String failError) {
        // A script failure closes the ad the same way a normal finish does.
        resetView();
    }

    @Override
    public void destroy() {
        if (coreView != null) {
            coreView.destroy();
        }

        // expandTwoView exists only after onExpandTwoPart has run, so it is checked before use.
        if (expandTwoView != null) {
            expandTwoView.destroy();
        }
    }
}
