package com.ixridor.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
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
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.utils.builders.ExpandParameterBuilder;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.utils.managers.animation.SingleAnimationManager;
import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Expanded ad shown as one view that slides its middle container in from the bottom and back out.
 * It reports the EXPANDED state and INLINE placement, and draws its own close button over the ad.
 */
public class CoreExpandViewOne extends CoreTopView implements CloseController.Listener {

    /**
     * The {@code CloseController} that is drawn on the one part expanded ad
     */
    private CloseController closeController;

    /**
     * The {@code Bundle} key for the current position of the Ad in the expanded state.
     */
    public static final String INNER_EXPANDED_CURRENT_POS = "INNER_EXPANDED_CURRENT_POS";

    /**
     * The {@code Bundle} key for the size of the Ad in the expanded state.
     */
    public static final String INNER_EXPANDED_SIZE = "INNER_EXPANDED_SIZE";

    //------------------------------------------------------
    // Constructors
    //------------------------------------------------------
    public CoreExpandViewOne(Context context, Bundle extraParams) {
        // Uses no XML attributes, no default style and no initial inner container; the layout and
        // MRAID values all come from extraParams.
        this(context, null, 0, null, extraParams);
    }

    public CoreExpandViewOne(Context context, AttributeSet attrs, int defStyle, BaseInnerContainer initialInnerContainer, Bundle extraParams) {
        super(context, attrs, defStyle, initialInnerContainer, extraParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onInnerViewInitialized() {
        super.onInnerViewInitialized();
        // Both animations move the middle container by this view's height, read when the animation
        // is built. For a height of 600 the container moves from offset 0 to 600, or back. A
        // height of 0 before layout would give no visible movement. setFillAfter keeps the
        // container at the end position after the animation.
        animationManager = new SingleAnimationManager(this,
            new SingleAnimationManager.AnimationProperties() {
                @Override
                public Animation getCollapseAnimation() {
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
                    return CoreExpandViewOne.this.middleContainer;
                }

                @Override
                public void onPreOnRunnable() {
                    // Everything must be visible before the slide-in starts. The custom-close flag
                    // is reapplied from the bridge so the close button matches the ad's current
                    // request.
                    CoreExpandViewOne.this.setVisibility(VISIBLE);
                    CoreExpandViewOne.this.middleContainer.setVisibility(VISIBLE);
                    CoreExpandViewOne.this.getInnerView().setVisibility(VISIBLE);
                    CoreExpandViewOne.this.onMraidUseCustomClose(CoreExpandViewOne.this.getInnerView().getMraidBridge().useCustomClose());
                }

                @Override
                public void onPreOffRunnable() {
                    // Kept visible so the slide-out can be seen; the finish callback comes later
                    // from onSliderFinishedHiding.
                    CoreExpandViewOne.this.setVisibility(VISIBLE);
                }
            }
        );

        animationManager.setListenerCallbacks(this);

        // Reattach the web content
        getInnerView().reattachWebContent();

        // Update the default Position property
        ViewCoords coords = (ViewCoords) mExtraParams.get("INNER_DEFAULT_POSITION");
        // mExtraParams must hold a ViewCoords under "INNER_DEFAULT_POSITION"; a null bundle or a
        // missing key throws here.
        getInnerView().getMraidBridge().changeDefaultPosition(coords.toPoint(), coords.toDimen());

        // Update the current Position property
        Point coordinates = (Point) mExtraParams.get(INNER_EXPANDED_CURRENT_POS);
        // Passed on unchecked; a missing key sends a null position to the bridge.
        getInnerView().getMraidBridge().changeCurrentPosition(coordinates);

        // Update this view's size for Mraid properties
        getInnerView().getMraidBridge().changeSize(new Dimen(getWidth(), getHeight()));

        // Change Placement type and state properties for Mraid
        getInnerView().getMraidBridge().setPlacementType(getDefaultPlacementType());
        // Placement type is set before the state, and both are set before the full update below.
        getInnerView().getMraidBridge().changeState(getDefaultState());

        // Update new max sizes and screen sizes for MRAID properties
        getInnerView().getMraidBridge().changeMaxSize(getMaxSize());
        getInnerView().getMraidBridge().changeScreenSize(getFullScreenSize());

        // Force the mraid interface to update all its data
        getInnerView().getMraidBridge().forceSettingUpdate(MraidBridge.getDefaultSettingsWithAppend(7));

        // Set the Close Button position to the inner container
        getInnerView().setCloseLayout(getInnerView().getCloseController().getStandardLayoutParams());

        // Make sure the inner web container's close button is disabled
        getInnerView().setCloseEnabled(false);

        // Add a close button
        if (closeController == null) {
            // Created only once, so a repeated initialization does not add a second close view to
            // middleContainer. It stays invisible until onPreOnRunnable applies the custom-close
            // flag.
            closeController = new CloseController(this);
            middleContainer.addView(closeController.getCloseView(), closeController.getStandardLayoutParams());

            // Hide the close view initially
            closeController.getCloseView().setVisibility(INVISIBLE);
        }

        // Enable the close button
        closeController.setEnabled(true);
    }

    @Override
    public void onContentReady() {
        if (mTopListener != null) {
            mTopListener.onReady();
        }

        // Start the expand animation
        if (!animationManager.isAnimating()) {
            // A second ready call during the slide-in does not restart the animation.
            animationManager.turnOn();
        }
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
        // Each call fetches the container from the application's ad service again and overwrites
        // mInnerContainer. The application context must implement ServiceListener, or this cast
        // throws.
        AdApplicationService.ServiceListener listener = (AdApplicationService.ServiceListener) mContext.getApplicationContext();

        // Initialize the container
        mInnerContainer = listener.getAdService().getInnerContainer();
        mInnerContainer.setCoreType(getCoreType());

        // Return the inner container
        return mInnerContainer;
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        if (mExtraParams != null) {
            // Create layout params for the resized size
            mResizedDimen = mExtraParams.getParcelable(INNER_EXPANDED_SIZE);
            // mResizedDimen is also kept for onBackgroundPositionUpdate. If the bundle lacks
            // INNER_EXPANDED_SIZE, it is null and this line throws.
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
        // Reset all screen dimens
        resetScreenDimens();

        // Recalculate Inner Container max size dimensions
        // Also update the maxSize MRAID property
        try {
            // Recomputes the expanded position from the current screen and max sizes, using the
            // same calculation steps in the same order as buildExpandProperties.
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
                    Point coordinates = (Point) params.get(INNER_EXPANDED_CURRENT_POS);
                    getInnerView().getMraidBridge().changeCurrentPosition(coordinates);

                    // Update new max sizes and screen sizes for MRAID properties
                    getInnerView().getMraidBridge().changeMaxSize(getMaxSize());
                    getInnerView().getMraidBridge().changeScreenSize(getFullScreenSize());

                    // Send a component size change event
                    getInnerView().getMraidBridge().forceSettingUpdate(0, 1, 3, 2, 7);
                }
            }, 50);
        } catch (AdParameterException pEx) {
            // Parameter failures are reported to the ad as an EXPAND error.
            getInnerView().getCurrentWebView().fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.EXPAND, pEx.getMessage());
        }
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
            // Fires only after the hide animation has finished, not when close is requested.
            mTopListener.onFinish();
        }
    }

    @Override
    public void onMraidExpand(String pUrl, ExpandProperties pProperties) {
        // Inform the developer about the wrong call
        getInnerView().getCurrentWebView().fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.EXPAND, "Ad can only be expanded from the default or resized states.");
    }

    @Override
    public void onMraidClose() {
        // Close the expanded ad
        if (!animationManager.isAnimating()) {
            animationManager.turnOff();
        }
    }

    //------------------------------------------------------
    // Build method
    //------------------------------------------------------
    public static Bundle buildExpandProperties(ExpandProperties expandProperties, String pUrl, Point initialPosition, Dimen unResizedDimen, Dimen screenSize, Dimen maxSize)
            throws AdParameterException
    {
        // A null URL selects ONE_PART and any URL selects TWO_PART. The resized size comes from
        // the expand properties. Builder failures propagate as AdParameterException.
        ExpandParameterBuilder builder = ExpandParameterBuilder.start()
                .addExpandState(AdformEnum.State.EXPANDED)
                .addExpandType(pUrl == null ? AdformEnum.ExpandType.ONE_PART : AdformEnum.ExpandType.TWO_PART)
                .addDimen("INNER_EXTRA_SCREEN_SIZE", screenSize)
                .addDimen("INNER_EXTRA_MAX_SIZE", maxSize)
                .addDimen("INNER_RESIZED_DIMEN", new Dimen(expandProperties.getWidth(), expandProperties.getHeight()))
                .addDimen("INNER_UNRESIZED_DIMEN", unResizedDimen)
                .addCurrentLocation(initialPosition)
                .addBoolean("INNER_EXTRA_USE_CUSTOM_CLOSE", expandProperties.useCustomClose())
                .calculateMaxSizeOffset()
                .calculateSize()
                .calculateExpandCurrentPos();

        return builder.build();
    }

    /**
     * Shows or Hides the custom close button of the one part expand ad
     *
     * @param pShouldUseCustomClose Custom close flag
     */
    @Override
    public void onMraidUseCustomClose(boolean pShouldUseCustomClose) {
        // Requires onInnerViewInitialized to have created closeController first.
        closeController.setUseCustomClose(pShouldUseCustomClose);
    }

    @Override
    public void onCloseClick() {
        // The close button uses the same path as an MRAID close, so the animation guard applies.
        onMraidClose();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    //------------------------------------------------------
    // Callback interface
    //------------------------------------------------------
    /**
     * The callback for the main app to know when the ExpandView is performing a callback from a UI interaction.
     */
    public interface ExpandViewListener extends BaseTopViewListener {
        // Nothing new here, used for semantics
    }
}
