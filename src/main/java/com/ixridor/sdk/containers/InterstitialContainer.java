/*
 * Shows an interstitial ad full screen inside an activity, reusing the SingleInnerContainer kept
 * by the application's ad service. The constructor builds the animator from the animation type in
 * the bundle and routes the ad's mraid requests (orientation, close, custom close, screenshot and
 * save picture) to this container. It then adds the close button and loads and prepares the inner
 * container. As the InnerParamListener, it reports a DEFAULT state and interstitial placement, and
 * it gives the inner container a screen-sized frame at (0, 0) that is refreshed on rotation. A
 * close runs through onCloseClick into an animated hide, and the end of that animation reports
 * onFinish with the inner container.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.animators.InterstitialAnimator;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.DelayUpdateController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

/**
 * The core logic for displaying Interstitial Banner
 */
public class InterstitialContainer extends ActivityContainer<SingleInnerContainer> implements DelayUpdateController.Listener, CloseController.Listener {

    /**
     * Bundle key for the animation type; the constructor gives parseType FADE as the fallback.
     */
    public static final String OUTPUT_ANIMATION_TYPE = "OUTPUT_ANIMATION_TYPE";

    protected CloseController closeController;
    /**
     * Field initializers run after the super constructor returns, so this field and the listener
     * fields below are all set before the constructor body uses them.
     */
    private final SingleInnerContainer singleInnerContainer = innerContainer; // set by the super constructor


    public InterstitialContainer(Context context, ActivityControllerListener listener, Bundle data) {
        super(context, listener);

        AdformEnum.AnimationType type = AdformEnum.AnimationType
                .parseType(data.getInt(OUTPUT_ANIMATION_TYPE), AdformEnum.AnimationType.FADE);
        // getMaxSize gives the animator the height it may expand to; updateParamRotate sets it
        // again after a rotation.
        viewAnimator = new InterstitialAnimator(getContext(), type, getMaxSize(), animatorListener);
        addView(viewAnimator, centerRelativeParams);

        mraidController.setOrientationListener(mraidOrientationListener);
        mraidController.setCloseListener(mraidCloseListener);
        mraidController.setUseCustomCloseListener(mraidUseCustomCloseListener);
        mraidController.setScreenshotListener(mraidScreenshotListener);
        mraidController.setSavePictureListener(mraidSavePictureListener);

        // The close button starts enabled with the standard view and stays that way until the ad
        // asks for a custom close.
        closeController = new CloseController(this);
        middleContainer.addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
        closeController.setEnabled(true);
        closeController.setUseCustomClose(false);


        visibilityStateController.setContainerVisibility(true);
        loadImpression(singleInnerContainer);
        prepare(singleInnerContainer);
    }


    @Override
    protected SingleInnerContainer attachInnerContainer(Context context) {
        // The application context must implement ServiceListener, or the cast throws; the service
        // hands out an inner container that already exists.
        AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener)(context.getApplicationContext());
        SingleInnerContainer result = (SingleInnerContainer)serviceListener.getAdService().getInnerContainer();

        // The reused container is connected to this interstitial each time it is attached: mraid
        // calls, load events and parameter queries.
        result.setMraidListener(mraidController);
        result.setLoaderListener(loaderListener);
        result.setParamListener(this);

        return result;
    }


    @Override
    public void detachAndCleanUp() {
        // The forced state must be set before updateParams, which reads it. Only the state
        // property is pushed, so the page sees HIDDEN.
        singleInnerContainer.setForcedState(AdformEnum.State.HIDDEN);
        singleInnerContainer.updateParams(MraidBridge.UPDATE_STATE);
        singleInnerContainer.setVisibleState(false);
        middleContainer.removeView(singleInnerContainer); //removing BaseInnerContainer from view to allow reuse it later
    }


    @Override
    public void updateParamInit(BaseInnerContainer container) {
        // An interstitial fills the screen, so its frame is (0, 0) at screen size, and every
        // property is pushed.
        container.setCurrentPosition(new Point(0, 0));
        container.setSize(new Dimen(getScreenSize()));
        container.updateParams();
    }

    @Override
    public void updateParamRotate(SingleInnerContainer container) {
        // Screen sizes are recomputed first, because every step below reads them.
        resetScreenDimens();

        container.setLayoutParams(getInnerViewLayoutParams());
        container.setCurrentPosition(new Point(0, 0));
        container.setSize(new Dimen(getScreenSize()));
        // The new frame becomes the default position before it is pushed with UPDATE_DEFAULT_POS.
        container.renewDefaultByCurrentPosition();

        container.updateParams(MraidBridge.UPDATE_SCREEN_SIZE, MraidBridge.UPDATE_MAX_SIZE, MraidBridge.UPDATE_CUR_POS, MraidBridge.UPDATE_DEFAULT_POS, MraidBridge.UPDATE_SIZE);

        ((InterstitialAnimator)viewAnimator).setExpandHeight(getMaxSize());
    }


    @Override
    protected void show(BaseInnerContainer container, boolean animated) {
        super.show(container, animated);

        middleContainer.addView(container, getInnerViewLayoutParams());
        // The close view was added in the constructor, before the ad, so it must be raised to stay
        // on top of it.
        middleContainer.bringChildToFront(closeController.getCloseView());
        Utils.setLayerType(container, View.LAYER_TYPE_SOFTWARE);

        viewAnimator.show(middleContainer, centerRelativeParams, animated);
    }

    @Override
    protected void hide(boolean animated) {
        super.hide(animated);
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        delayVisibilityController.execOnResume(visibilityStateController);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!isClosing())
            delayVisibilityController.execOnPause(visibilityStateController);
    }

    @Override
    public AdformEnum.State getState() {
        // Constant for an interstitial; SingleInnerContainer.updateParams uses it unless a forced
        // state is set.
        return AdformEnum.State.DEFAULT;
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        return AdformEnum.PlacementType.INTERSTITIAL;
    }

    @Override
    public void onVisibilityReport(boolean isVisible) {
        //nothing to do
    }

    @Override
    public View getView() {
        return this;
    }


    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {
        @Override
        public void alreadyHasParent(View newView) {
        }

        @Override
        public void onShowStart(View currentView, View showingView) {
            // The container becomes visible only when the show animation starts.
            setVisibility(VISIBLE);
            if(listener != null)
                listener.onStartAnim();
        }

        @Override
        public void onShowEnd(View currentView, View showingView) {
        }

        @Override
        public void onHideStart(View currentView, View showingView) {
            if(listener != null)
                listener.onEndAnim();
        }

        @Override
        public void onHideEnd(View currentView, View showingView) {
            // The end of the hide animation is where the host learns that the interstitial has
            // finished.
            if(listener != null)
                listener.onFinish(singleInnerContainer, null);
        }
    };


    private MraidController.CloseListener mraidCloseListener = new MraidController.CloseListener() {
        @Override
        public void onClose() {
            // A close requested by the ad goes through the close view's click, the same path as a
            // tap.
            closeController.getCloseView().performClick();
        }
    };

    private MraidController.OrientationListener mraidOrientationListener = new MraidController.OrientationListener() {
        @Override
        public void setOrientation(int orientation) {
            InterstitialContainer.this.setOrientation(orientation);
        }

        @Override
        public AdformEnum.OrientationType getLastOrientation() {
            return orientationController.getLastOrientation();
        }
    };

    private MraidController.UseCustomCloseListener mraidUseCustomCloseListener = new MraidController.UseCustomCloseListener() {
        @Override
        public void onUseCustomClose(boolean isCustomClose) {
            // When the ad draws its own close button, the close controller switches to custom
            // mode.
            closeController.setUseCustomClose(isCustomClose);
        }
    };

    private MraidController.ScreenshotListener mraidScreenshotListener = new MraidController.ScreenshotListener() {
        @Override
        public View getView() {
            return InterstitialContainer.this;
        }
    };

    private MraidController.SavePictureListener mraidSavePictureListener = new MraidController.SavePictureListener() {
        @Override
        public AdWebView getWebView() {
            return singleInnerContainer.getWebView();
        }
    };


    @Override
    public void onCloseClick() {
        // Repeated clicks are ignored once a close is under way.
        if(!isClosing()) {
            hide(true);
        }
    }


}
