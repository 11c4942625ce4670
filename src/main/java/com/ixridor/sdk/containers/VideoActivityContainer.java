/*
 * Runs a full-screen interstitial around a VideoInnerContainer taken from the application's ad
 * service. The constructor builds an InterstitialAnimator, marks the container fully visible, and
 * then prepares and shows the inner container. Closing takes one of three paths: an autoClose
 * playback completion or an inner close click calls listener.onFinish at once, while this
 * container's own close click hides with animation, and onFinish then comes from the end of the
 * hide animation. State and placement are fixed at DEFAULT and INTERSTITIAL.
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
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

public class VideoActivityContainer extends ActivityContainer<BaseInnerContainer> implements DelayUpdateController.Listener,
        CloseController.Listener, SurfaceController.MandatoryViewEvents {

    /**
     * Created on the first attachInnerContainer call and reused on later ones.
     */
    VideoInnerContainer.InnerListener innerListener;

    public VideoActivityContainer(Context context, ActivityControllerListener activityControllerListener, Bundle extras) {
        super(context, activityControllerListener);

        // The animation type comes from the OUTPUT_ANIMATION_TYPE extra, with FADE passed to
        // parseType as the fallback.
        viewAnimator = new InterstitialAnimator(getContext(), AdformEnum.AnimationType.parseType(
                extras.getInt("OUTPUT_ANIMATION_TYPE"), AdformEnum.AnimationType.FADE), getMaxSize(), animatorListener);
        addView(viewAnimator, centerRelativeParams);

        // The container is reported as visible and 100 percent visible from the start.
        visibilityStateController.setContainerVisibility(true);
        visibilityStateController.setContainerVisibilityPercent(100.0F);

        prepare(innerContainer);
        showBanner(innerContainer);
    }


    @Override
    protected BaseInnerContainer attachInnerContainer(Context context) {
        if (innerListener == null)
            innerListener = createInnerListener();

        VideoInnerContainer videoInnerContainer = null;

        // These casts require the application context to implement
        // AdApplicationService.ServiceListener and the service's inner container to be a
        // VideoInnerContainer; otherwise a ClassCastException is thrown.
        AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) context.getApplicationContext();
        videoInnerContainer = (VideoInnerContainer) serviceListener.getAdService().getInnerContainer();
        videoInnerContainer.setParamListener(this);
        videoInnerContainer.setInnerListener(innerListener);

        return videoInnerContainer;
    }

    private VideoInnerContainer.InnerListener createInnerListener(){
        return new VideoInnerContainer.InnerListener() {
            @Override
            public void onLoadComplete(BaseInnerContainer innerContainer) {

            }

            @Override
            public void onLoadFail(BaseInnerContainer innerContainer, String error) {

            }

            @Override
            public void onReady(BaseInnerContainer innerContainer) {

            }

            @Override
            public void onPlaybackStart() {

            }

            @Override
            public void onPlaybackComplete(boolean autoClose) {
                // Without autoClose the ad stays open after playback until it is closed.
                if (autoClose) {
                    if (listener != null) {
                        listener.onFinish(innerContainer, null);
                    }
                }
            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onPlaying() {

            }

            // A close from inside the video finishes immediately, with no hide animation, unlike
            // onCloseClick of this container.
            @Override
            public void onCloseClick(BaseInnerContainer innerContainer) {
                if (listener != null) {
                    listener.onFinish(VideoActivityContainer.this.innerContainer, null);
                }
            }
        };
    }

    @Override
    public void detachAndCleanUp() {
        // Viewability is zeroed before removal so the inner container stops counting as visible.
        // The container is detached but not destroyed, because the service owns it; its video is
        // paused so that it does not play on once the ad is closed.
        innerContainer.setViewablePercentage(0);
        innerContainer.setVisibleState(false);
        ((VideoInnerContainer) innerContainer).pause();
        middleContainer.removeView(innerContainer);
    }

    @Override
    public void updateParamInit(BaseInnerContainer videoInnerContainer) {
        // Places the inner container at the origin with the full screen size, then pushes the
        // parameters.
        videoInnerContainer.setCurrentPosition(new Point(0, 0));
        videoInnerContainer.setSize(getScreenSize());

        videoInnerContainer.updateParams();
    }

    @Override
    public void updateParamRotate(BaseInnerContainer videoInnerContainer) {
        // Screen dimensions are re-read first, so getScreenSize and getMaxSize below reflect the
        // new orientation; no parameter update is pushed here.
        resetScreenDimens();

        videoInnerContainer.setLayoutParams(getInnerViewLayoutParams());
        videoInnerContainer.setCurrentPosition(new Point(0, 0));
        videoInnerContainer.setSize(new Dimen(getScreenSize()));

        ((InterstitialAnimator) viewAnimator).setExpandHeight(getMaxSize());
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public AdformEnum.State getState() {
        return AdformEnum.State.DEFAULT;
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        return AdformEnum.PlacementType.INTERSTITIAL;
    }

    @Override
    public void onVisibilityReport(boolean isVisible) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onCloseClick() {
        // The isClosing guard stops a second tap from starting another hide.
        if(!isClosing()){
            hide(true);
        }
    }

    @Override
    protected void show(BaseInnerContainer baseInnerContainer, boolean animate) {
        super.show(baseInnerContainer, animate);

        // The inner container is added to middleContainer and given a software layer before the
        // animator shows middleContainer.
        middleContainer.addView(baseInnerContainer, getInnerViewLayoutParams());
        Utils.setLayerType(baseInnerContainer, View.LAYER_TYPE_SOFTWARE);
        viewAnimator.show(middleContainer, centerRelativeParams, animate);

    }


    @Override
    protected void hide(boolean animate) {
        super.hide(animate);
    }

    /**
     * On show start the container becomes visible before listeners are told. On hide end, onFinish
     * is called before the inner container's onHideAnimationEnd.
     */
    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {
        @Override
        public void onShowStart(View v, View ringFinalView) {
            setVisibility(View.VISIBLE);

            if (listener != null) {
                listener.onStartAnim();
            }
            innerContainer.onShowAnimationStart();
        }

        @Override
        public void onShowEnd(View v, View ringFinalView) {
            innerContainer.onShowAnimationEnd();
        }

        @Override
        public void onHideStart(View v, View ringFinalView) {
            if (listener != null) {
                listener.onEndAnim();
            }
            innerContainer.onHideAnimationStart();
        }

        @Override
        public void onHideEnd(View v, View ringFinalView) {
            if (listener != null) {
                listener.onFinish(innerContainer, null);
            }
            innerContainer.onHideAnimationEnd();
        }

        @Override
        public void alreadyHasParent(View view) {

        }
    };


}
