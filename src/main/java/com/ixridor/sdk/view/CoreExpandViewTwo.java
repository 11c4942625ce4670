package com.ixridor.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.builders.ExpandParameterBuilder;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.utils.managers.AdVisibilityUpdater;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.utils.managers.animation.SingleAnimationManager;
import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Two-part expanded ad. Unlike CoreExpandViewOne, it ignores the first background position update,
 * triggers content ready itself for non-MRAID content, and reports visible or hidden state to the
 * visibility updater.
 */
public class CoreExpandViewTwo extends CoreTopView implements CloseController.Listener {

    /**
     * The {@code CloseController} that is drawn on the two part expanded ad
     */
    private CloseController closeController;

    /**
     * Flag used to skip the first background position update
     */
    private boolean initialBoot = true;

    //------------------------------------------------------
    // Constructors
    //------------------------------------------------------
    public CoreExpandViewTwo(Context context, Bundle extraParams) {
        super(context, null, 0, null, extraParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A destroyed view must not start content handling again when it is reattached.
        if (isDestroyed) {
            return;
        }

        // For non-MRAID content onContentReady is triggered here after 300 ms. The runnable checks
        // isDestroyed again because the view can be destroyed during the delay.
        if (!getInnerView().getCurrentWebView().isMraid()) {
            // Fire the content ready callback on a 300 ms delay
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) {
                        return;
                    }
                    onContentReady();
                }
            }, 300);
        }
    }

    @Override
    protected void changeVisibility(boolean pShouldBeVisible) {
        super.changeVisibility(pShouldBeVisible);
    }

    @Override
    protected void onInnerViewInitialized() {
        super.onInnerViewInitialized();

        // Initialize the animation
        animationManager = new SingleAnimationManager(this,
            new SingleAnimationManager.AnimationProperties() {
                @Override
                public Animation getCollapseAnimation() {
                    // Slides by this view's height, read when the animation is built; for a height
                    // of 600 it moves from offset 0 to 600. setFillAfter keeps the end position.
                    TranslateAnimation hidingAnimation = new TranslateAnimation(0, 0, 0, getHeight());
                    hidingAnimation.setFillAfter(true);

                    return hidingAnimation;
                }

                @Override
                public Animation getExpandAnimation() {
                    TranslateAnimation showingAnimation = new TranslateAnimation(0, 0, getHeight(), 0);
                    showingAnimation.setFillAfter(true);

                    return showingAnimation;
                }

                @Override
                public int getAnimationDuration() {
                    return 500;
                }

                @Override
                public int getAnimationDelay() {
                    return 0;
                }

                @Override
                public View getViewToAnimate() {
                    return CoreExpandViewTwo.this.middleContainer;
                }

                @Override
                public void onPreOnRunnable() {
                    // Unlike CoreExpandViewOne, the view itself is made visible last, after the
                    // container, the inner view and the close flag.
                    CoreExpandViewTwo.this.middleContainer.setVisibility(VISIBLE);
                    CoreExpandViewTwo.this.getInnerView().setVisibility(VISIBLE);
                    CoreExpandViewTwo.this.onMraidUseCustomClose(CoreExpandViewTwo.this.getInnerView().getMraidBridge().useCustomClose());
                    CoreExpandViewTwo.this.setVisibility(VISIBLE);
                }

                @Override
                public void onPreOffRunnable() {
                    // Kept visible so the slide-out can be seen.
                    CoreExpandViewTwo.this.setVisibility(VISIBLE);
                }
            }
        );

        animationManager.setListenerCallbacks(this);

        // Reattach the web content
        getInnerView().reattachWebContent();

        // Update the default Position property
        ViewCoords coords = (ViewCoords) mExtraParams.get("INNER_DEFAULT_POSITION");
        // mExtraParams must hold a ViewCoords under "INNER_DEFAULT_POSITION", or this throws.
        getInnerView().getMraidBridge().changeDefaultPosition(coords.toPoint(), coords.toDimen());

        // Read the current Position property
        Point coordinates = (Point) mExtraParams.get("INNER_EXPANDED_CURRENT_POS");

        // Update this view's size for Mraid properties
        getInnerView().getMraidBridge().changeSize(new Dimen(getWidth(), getHeight()));

        // Reset the screen dimens and update the current position
        resetScreenDimens();
        // The position is read before resetScreenDimens but applied after it, so the max and
        // screen sizes below are read after the reset.
        getInnerView().getMraidBridge().changeCurrentPosition(coordinates);

        // Update new max sizes and screen sizes for MRAID properties
        getInnerView().getMraidBridge().changeMaxSize(getMaxSize());
        getInnerView().getMraidBridge().changeScreenSize(getFullScreenSize());

        // Change Placement type and state properties for Mraid
        getInnerView().getMraidBridge().setPlacementType(getDefaultPlacementType());
        getInnerView().getMraidBridge().changeState(getDefaultState());

        // Use custom close
        getInnerView().getMraidBridge().onMraidUseCustomClose(mExtraParams.getBoolean("INNER_EXTRA_USE_CUSTOM_CLOSE", false));

        // Set the Close Button position to the inner container
        getInnerView().setCloseLayout(getInnerView().getCloseController().getStandardLayoutParams());

        // Make sure the inner web container's close button is disabled
        getInnerView().setCloseEnabled(false);

        // Add a close button
        if (closeController == null) {
            // Created once and hidden until the slide-in applies the custom-close flag.
            closeController = new CloseController(this);
            middleContainer.addView(closeController.getCloseView(), closeController.getStandardLayoutParams());

            // Hide the close view initially
            closeController.getCloseView().setVisibility(INVISIBLE);
        }

        // Enable the close button
        closeController.setEnabled(true);

        // Force a settings update
        if (getInnerView().getCurrentWebView().isMraid()) {
            // Only MRAID content gets the full settings push; other content relies on the delayed
            // onContentReady.
            getInnerView().getMraidBridge().forceSettingUpdate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onContentRender(boolean isRestoring) {
        super.onContentRender(isRestoring);
    }

    @Override
    public void onContentReady() {
        if (mTopListener != null) {
            mTopListener.onReady();
        }

        // Start the expand animation
        if (!animationManager.isAnimating()) {
            animationManager.turnOn();
        }

        // Mark the view state as visible
        getAdVisibilityUpdater().setViewStateVisible();
    }

    @Override
    public AdformEnum.State getDefaultState() {
        return AdformEnum.State.EXPANDED;
    }

    @Override
    public AdformEnum.PlacementType getDefaultPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }

    @Override
    protected AdformEnum.CoreType getCoreType() {
        return AdformEnum.CoreType.EXPAND;
    }

    @Override
    public BaseInnerContainer getInnerView() {
        AdApplicationService.ServiceListener listener = (AdApplicationService.ServiceListener) mContext.getApplicationContext();

        // Initialize the container
        mInnerContainer = listener.getAdService().getInnerContainer();
        // Each call replaces mInnerContainer with the service's container and resets its core
        // type.
        mInnerContainer.setCoreType(getCoreType());

        // Return the inner container
        return mInnerContainer;
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        if (mExtraParams != null) {
            // Create layout params for the resized size
            mResizedDimen = mExtraParams.getParcelable("INNER_EXPANDED_SIZE");
            // Same key as CoreExpandViewOne.INNER_EXPANDED_SIZE. A missing value leaves
            // mResizedDimen null and throws here.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mResizedDimen.width, mResizedDimen.height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            return layoutParams;
        } else {
            // Fall back to full screen dimens
            return new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
    }

    @Override
    public void onBackgroundPositionUpdate(ViewCoords coords) {
        // The first update is skipped because onInnerViewInitialized has just set the position and
        // sizes. Every later update recomputes them.
        if (!initialBoot) {
            // Reset all screen dimens
            resetScreenDimens();

            // Recalculate Inner Container max size dimensions
            // Also update the maxSize MRAID property
            try {
                final Bundle params = ExpandParameterBuilder.start()
                        .addDimen("INNER_EXTRA_SCREEN_SIZE", getScreenSize())
                        .addDimen("INNER_EXTRA_MAX_SIZE", getMaxSize())
                        .addDimen("INNER_RESIZED_DIMEN", mResizedDimen)
                        .calculateMaxSizeOffset()
                        .calculateSize()
                        .calculateExpandCurrentPos()
                        .build();

                // Update the MRAID properties after a short delay
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Avoid the NullPointer
                        if (mInnerContainer == null) {
                            return;
                        }

                        // Update the current Position property
                        Point coordinates = (Point) params.get("INNER_EXPANDED_CURRENT_POS");
                        getInnerView().getMraidBridge().changeCurrentPosition(coordinates);

                        // Update new max sizes and screen sizes for MRAID properties
                        getInnerView().getMraidBridge().changeMaxSize(getMaxSize());
                        getInnerView().getMraidBridge().changeScreenSize(getFullScreenSize());

                        // Send a component size change event
                        getInnerView().getMraidBridge().forceSettingUpdate(0, 1, 3, 2, 7);
                    }
                }, 50);
            } catch (AdParameterException pEx) {
                // Here parameter failures are reported as a RESIZE error, not as EXPAND.
                getInnerView().getCurrentWebView().fireErrorEvent(
                        MraidCommandBuilder.MraidJavascriptCommand.RESIZE, pEx.getMessage()
                );
            }
        }

        // Cleared after the first call, whether or not that call did any work.
        initialBoot = false;
    }

    @Override
    public void onRotationChange() {
        super.onRotationChange();
    }

    @Override
    public void onSliderFinishedHiding() {
        super.onSliderFinishedHiding();

        // Fire the on finished callback
        if (mTopListener != null) {
            mTopListener.onFinish();
        }
    }

    @Override
    public void onMraidExpand(String pUrl, ExpandProperties pProperties) {
        // Inform the developer about the wrong call
        getInnerView().getCurrentWebView().fireErrorEvent(
                MraidCommandBuilder.MraidJavascriptCommand.EXPAND, "Ad can only be expanded from the default or resized states."
        );
    }

    @Override
    public void onMraidClose() {
        // Close the expanded ad
        if (!animationManager.isAnimating()) {
            animationManager.turnOff();
        }

        // Mark the view state as hidden
        getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.AppVisibilityState.APP_HIDDEN);
    }

    //------------------------------------------------------
    // MRAID Commands Events
    //------------------------------------------------------

    /**
     * Shows or Hides the custom close button of the two part expand ad
     *
     * @param pShouldUseCustomClose Custom close flag
     */
    @Override
    public void onMraidUseCustomClose(boolean pShouldUseCustomClose) {
        // This can be called before onInnerViewInitialized creates closeController; until then the
        // flag is ignored.
        if (closeController != null) {
            closeController.setUseCustomClose(pShouldUseCustomClose);
        }
    }

    @Override
    public void onCloseClick() {
        onMraidClose();
    }
}
