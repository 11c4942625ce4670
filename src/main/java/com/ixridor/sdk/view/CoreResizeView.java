/*
 * Shows an MRAID ad in its resized state in a top-level view, placing the inner web container at a
 * computed point and animating it between the banner rectangle and the resized rectangle. Geometry
 * arrives as a Bundle built by buildResizeProperties, and calculateLayout turns it into expand and
 * collapse flex entities that the animation controller reads back through getExpandFlex and
 * getCollapseFlex. Background position updates and MRAID resize calls both rebuild that bundle and
 * rerun calculateLayout, while close plays the collapse animation before notifying the listener.
 * onResume creates the animation controller and registers the receiver, so the layout, close and
 * resize handlers expect it to have run first. Broadcasts to ResizeBannerBCReceiver add or remove
 * a bitmap mock of the banner.
 */
package com.ixridor.sdk.view;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.receivers.ResizeActivityReceiver;
import com.ixridor.sdk.receivers.ResizeBannerBCReceiver;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.utils.builders.ResizeParameterBuilder;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.utils.entities.ResizeFlexEntity;
import com.ixridor.sdk.utils.entities.ResizeProperties;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.utils.managers.AdVisibilityUpdater;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.utils.managers.ResizeAnimationController;
import com.ixridor.sdk.containers.BaseInnerContainer;

public class CoreResizeView extends CoreTopView implements ResizeAnimationController.Listener {

    /**
     * Bundle keys shared by buildResizeProperties, calculateLayout and getCloseButtonLayoutByType;
     * calculateLayout subtracts the max-size offset from the unresized point to get a start point.
     */
    public static final String INNER_MAX_SIZE_OFFSET = "INNER_MAX_SIZE_OFFSET";
    public static final String INNER_RESIZED_OFFSET = "INNER_RESIZED_OFFSET";
    public static final String INNER_RESIZED_CUSTOM_BUTTON_POSITION = "INNER_RESIZED_CUSTOM_BUTTON_POSITION";
    public static final String INNER_EXTRA_OVER_EXTEND = "INNER_EXTRA_OVER_EXTEND";
    public static final String INNER_EXTRA_CLOSE_OVEREXTEND = "INNER_EXTRA_CLOSE_OVEREXTEND";
    public static final String INNER_EXTRA_CLOSE_RESIZED_OVEREXTEND = "INNER_EXTRA_CLOSE_RESIZED_OVEREXTEND";
    public static final String INNER_EXTRA_ALLOW_OFFSCREEN = "INNER_EXTRA_ALLOW_OFFSCREEN";
    public static final String INNER_RESIZED_PROPERTIES = "INNER_RESIZED_PROPERTIES";

    /**
     * Taken from the launch extras in getInnerViewLayoutParams and replaced in onMraidResize only
     * after the new bundle was built without an exception; onBackgroundPositionUpdate reuses it to
     * rebuild the layout.
     */
    private ResizeProperties mResizeProperties;
    /**
     * Banner (unresized) rectangle, set by background updates and by calculateLayout;
     * onMraidResize reads it, so it expects one of those to have run.
     */
    private ViewCoords mBackCoords;
    /**
     * When non-null, onMeasure enlarges this view beyond the screen by the absolute size of this
     * value.
     */
    private Dimen mOverExtendDimen;
    //flex's
    private ResizeFlexEntity mExpandFlexEntity;
    /**
     * Collapse path: the reverse of the expand path, with its end replaced by the banner
     * rectangle.
     */
    private ResizeFlexEntity mCollapseFlexEntity;

    /**
     * End point and size of the previous expand, so a second resize animates from where the last
     * one stopped rather than from the banner.
     */
    private Point mLastEndPoint;
    private Dimen mLastEndDimen;
    private ResizeActivityReceiver mResizeActivityReceiver;
    private ResizeAnimationController mResizeAnimationController;
    /**
     * Set by onRotationChange and cleared at the end of the next background update; while true,
     * onMraidClose skips the collapse animation.
     */
    private boolean isRotating = false;

    /**
     * expandToTop casts mTopListener to this type, so the top listener must implement it.
     */
    public interface ResizeViewListener extends BaseTopViewListener {

        void onExpandOnePart(Bundle bundle);

        void onExpandTwoPart(Bundle bundle);
    }

    public CoreResizeView(Context context, Bundle bundle) {
        this(context, null, 0, null, bundle);
    }

    public CoreResizeView(Context context, AttributeSet attrs, int defStyle, BaseInnerContainer innerContainer, Bundle bundle) {
        super(context, attrs, defStyle, innerContainer, bundle);
    }

    @Override
    protected void onInnerViewInitialized() {
        super.onInnerViewInitialized();
        getInnerView().reattachWebContent();
        // Reports the resized point from the launch extras as the current position before any
        // layout pass has run.
        getInnerView().getMraidBridge().changeCurrentPosition((Point) mExtraParams.getParcelable("INNER_RESIZED_POINT"));
        getInnerView().getMraidBridge().setPlacementType(getDefaultPlacementType());
        getInnerView().getMraidBridge().changeState(getDefaultState());
        getInnerView().getMraidBridge().forceSettingUpdate(MraidBridge.getDefaultSettingsWithAppend(7));
    }

    @Override
    protected AdformEnum.CoreType getCoreType() {
        return AdformEnum.CoreType.RESIZE;
    }

    @Override
    public AdformEnum.State getDefaultState() {
        return AdformEnum.State.RESIZED;
    }

    @Override
    public AdformEnum.PlacementType getDefaultPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        // Caches the resize properties as a side effect; the inner view starts at the requested
        // width and height.
        mResizeProperties = (ResizeProperties) mExtraParams.getSerializable(INNER_RESIZED_PROPERTIES);
        return new RelativeLayout.LayoutParams(mResizeProperties.getWidth(), mResizeProperties.getHeight());
    }

    @Override
    public void onContentReady() {
        if (mTopListener != null) {
            mTopListener.onReady();
        }
        // Lays out from the launch extras, runs the expand animation, then tells the banner to
        // drop its mock now that this view shows the ad.
        calculateLayout(mExtraParams);
        mResizeAnimationController.animateResize(false, this, ResizeAnimationController.AnimationType.EXPAND, null);
        mContext.sendBroadcast(ResizeBannerBCReceiver.create(uniqueId, ResizeBannerBCReceiver.commandRemoveMock()));
    }

    @Override
    public BaseInnerContainer getInnerView() {
        // Fetched from the application-wide ad service on every call, so the application context
        // must implement AdApplicationService.ServiceListener or the cast throws
        // ClassCastException.
        mInnerContainer = ((AdApplicationService.ServiceListener) mContext.getApplicationContext()).getAdService().getInnerContainer();
        mInnerContainer.setCoreType(getCoreType());
        return mInnerContainer;
    }

    @Override
    public void onRotationChange() {
        // Stops any running animation; the layout is redone when the next background position
        // update arrives.
        mResizeAnimationController.clearAnimation();
        isRotating = true;
    }

    @Override
    public void onResume() {
        // When the background attaches after a close, finish the view; this covers closes during
        // rotation, where no collapse animation ran to call onFinish.
        mResizeActivityReceiver = new ResizeActivityReceiver(new ResizeActivityReceiver.ResizeActivityBCListener() {
            @Override
            public void onBackgroundAttach() {
                if (mResizeAnimationController != null && isClosed) {
                    mTopListener.onFinish();
                }
            }

            @Override
            public String getUniqueId() {
                return uniqueId;
            }
        });
        mContext.registerReceiver(mResizeActivityReceiver, new IntentFilter("com.ixridor.app.RESIZE_ACTIVITY_RECEIVER"));
        // A new controller is created on each resume, after the receiver.
        mResizeAnimationController = new ResizeAnimationController(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mContext.unregisterReceiver(mResizeActivityReceiver);
        super.onPause();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size becomes the screen size plus the absolute over-extension in each axis,
        // e.g. a 1080 wide screen with width -40 measures 1120 wide.
        if (mOverExtendDimen != null) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getScreenSize().width +
                    (mOverExtendDimen.width > 0 ? mOverExtendDimen.width : -mOverExtendDimen.width), MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(getScreenSize().height
                    + (mOverExtendDimen.height > 0 ? mOverExtendDimen.height : -mOverExtendDimen.height), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onBackgroundPositionUpdate(ViewCoords backgroundCoords) {
        super.onBackgroundPositionUpdate(backgroundCoords);
        mBackCoords = backgroundCoords;
        resetScreenDimens();

        // Rebuilt without validation; if the builder throws, an MRAID error event is fired, the
        // bundle stays null and calculateLayout returns early, yet viewport, screen and max size
        // are still pushed.
        Bundle bundle = null;
        try {
            bundle = buildResizeProperties(mResizeProperties, new Point(mBackCoords.getX(), mBackCoords.getY()), new Dimen(mBackCoords.getWidth(), mBackCoords.getHeight()),
                    getScreenSize(), getMaxSize(), false);

        } catch (AdParameterException e) {
            getInnerView().getCurrentWebView().fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.RESIZE, e.getMessage());
        }

        calculateLayout(bundle);
        updateViewPort(mBackCoords.getWidth(), mBackCoords.getHeight());
        getInnerView().getMraidBridge().changeScreenSize(getScreenSize());
        getInnerView().getMraidBridge().changeMaxSize(getMaxSize());
        getInnerView().getMraidBridge().forceSettingUpdate(0, 1, 2, 3, 7);
        getInnerView().setVisibility(View.VISIBLE);
        // Runs only after the new layout is in place, then rotation is considered finished.
        mResizeAnimationController.clearScrap();
        isRotating = false;
    }

    private RelativeLayout.LayoutParams getCloseButtonLayoutByType() {
        // Close position stored in the current extras, defaulting to 0 when absent.
        AdformEnum.ResizeCloseType currentType = AdformEnum.ResizeCloseType.parseType(mExtraParams.getInt(INNER_RESIZED_CUSTOM_BUTTON_POSITION, 0));
        CloseController closeController = getInnerView().getCloseController();
        switch (currentType) {
            // UNDEFINED falls through to top-left, not to the standard top-right layout.
            case UNDEFINED:
            case TOP_LEFT:
                return closeController.getCustomLayoutParams(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT);
            case TOP_RIGHT:
                return closeController.getStandardLayoutParams();
            case TOP_CENTER:
                return closeController.getCustomLayoutParams(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL);
            case BOTTOM_LEFT:
                return closeController.getCustomLayoutParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT);
            case BOTTOM_RIGHT:
                return closeController.getCustomLayoutParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT);
            case BOTTOM_CENTER:
                return closeController.getCustomLayoutParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
            case CENTER:
                return closeController.getCustomLayoutParams(RelativeLayout.CENTER_VERTICAL, RelativeLayout.CENTER_HORIZONTAL);
            default:
                return closeController.getStandardLayoutParams();
        }
    }


    @Override
    public void onMraidClose() {
        isClosed = true;
        // During rotation only the flag is set; the receiver's onBackgroundAttach then finishes
        // the view.
        if (!isRotating) {
            // Collapse starts from the collapse flex start, which is the end of the last expand.
            mResizeAnimationController.prepareAnimation(mCollapseFlexEntity.getStartPoint(), mCollapseFlexEntity.getStartDimen(), false);
            mResizeAnimationController.animateResize(false, this, ResizeAnimationController.AnimationType.COLLAPSE, new Runnable() {
                @Override
                public void run() {
                    if (mTopListener != null) {
                        mTopListener.onFinish();
                    }
                }
            });
        }
    }

    @Override
    public void onMraidUseCustomClose(boolean enable) {
        getInnerView().onUseCustomClose(enable);
    }

    @Override
    public void onMraidResize(ResizeProperties resizeProperties) throws AdParameterException {
        // Resize requests after a close are ignored.
        if (isClosed) {
            return;
        }
        // Validated build: offscreen and close-button over-extension checks run, and an
        // AdParameterException propagates before any field is changed.
        Bundle extras = buildResizeProperties(resizeProperties, new Point(mBackCoords.getX(), mBackCoords.getY()), new Dimen(mBackCoords.getWidth(), mBackCoords.getHeight()),
                getScreenSize(), getMaxSize(), true);
        mResizeProperties = resizeProperties;

        calculateLayout(extras);
        // Animation is prepared from the expand start, which is the previous end point after the
        // first resize.
        mResizeAnimationController.prepareAnimation(mExpandFlexEntity.getStartPoint(), mExpandFlexEntity.getStartDimen(), true);
        updateViewPort(mBackCoords.getWidth(), mBackCoords.getHeight());

        // Starts the expand 200 ms later; the null check covers destroy having run in between.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mResizeAnimationController == null) {
                    return;
                }
                mResizeAnimationController.animateResize(true, CoreResizeView.this, ResizeAnimationController.AnimationType.EXPAND, new Runnable() {
                    @Override
                    public void run() {
                        // After the expand finishes, forces a settings update to the bridge.
                        getInnerView().getMraidBridge().forceSettingUpdate(0, 2, 3, 7, 6);
                    }
                });
            }
        }, 200);
    }

    @Override
    public void onMraidExpand(String url, ExpandProperties expandProperties) {
        super.onMraidExpand(url, expandProperties);
    }

    @Override
    protected void expandToTop(Bundle bundle, BaseActivityController.Type type, BaseInnerContainer baseInnerContainer) {
        // Passes the default position and size from the bridge along to the expanded view.
        bundle.putSerializable("INNER_DEFAULT_POSITION",
                ViewCoords.createViewCoord(getInnerView().getMraidBridge().getDefaultPosition(), getInnerView().getMraidBridge().getDefaultDimen()));
        mCurrentExpandType = AdformEnum.ExpandType.parseType(bundle.getInt("INNER_EXPAND_TYPE", AdformEnum.ExpandType.UNDEFINED.getValue()));
        // Only ONE_PART takes the one-part path; UNDEFINED and every other type go to
        // onExpandTwoPart.
        if (AdformEnum.ExpandType.parseType(bundle.getInt("INNER_EXPAND_TYPE", AdformEnum.ExpandType.UNDEFINED.getValue())) == AdformEnum.ExpandType.ONE_PART) {
            ((ResizeViewListener) mTopListener).onExpandOnePart(bundle);
        } else {
            ((ResizeViewListener) mTopListener).onExpandTwoPart(bundle);
        }
    }

    @Override
    public void onSliderFinishedHiding() {
        super.onSliderFinishedHiding();
        if (mInnerContainer != null) {
            // Snapshot is sized to the collapse end dimension, the banner size, so the mock fits
            // the banner slot.
            mContext.sendBroadcast(ResizeBannerBCReceiver.create(uniqueId,
                    ResizeBannerBCReceiver.commandAddMock(BaseInnerContainer.loadBitmapFromView(getInnerView(),
                            mCollapseFlexEntity.getEndDimen().width, mCollapseFlexEntity.getEndDimen().height))));
        }
    }

    @Override
    public void onSliderFinishedShowing() {
        super.onSliderFinishedShowing();
        getInnerView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onSliderStartedHiding() {
        super.onSliderStartedHiding();
        // Hidden while sliding away, and the mock is reset at the start of hiding and of showing.
        getInnerView().setVisibility(View.INVISIBLE);
        mResizeAnimationController.normalizeMock();
    }

    @Override
    public void onSliderStartedShowing() {
        super.onSliderStartedShowing();
        getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.OnScreenState.ON_SCREEN);
        mResizeAnimationController.normalizeMock();
    }

    //======================CALCULATE VIEW POSITION FOR EXPAND/COLLAPSE========================

    private void calculateLayout(Bundle bundle) {
        // A null bundle leaves every field and the current layout unchanged.
        if (bundle == null) {
            return;
        }
        // Replaces the extras, so later reads such as the close-button position use this bundle.
        mExtraParams = bundle;
        getInnerView().setCloseLayout(getCloseButtonLayoutByType());
        mResizedDimen = (Dimen) mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        //get parameter of current unresized dimen and point
        Dimen backDimen = (Dimen) bundle.getParcelable("INNER_UNRESIZED_DIMEN");
        Point backPoint = (Point) bundle.getParcelable("INNER_UNRESIZED_POINT");
        mBackCoords = ViewCoords.createViewCoord(backPoint.x, backPoint.y,
                backDimen.width, backDimen.height);
        //set resize point
        Point resizeOffset = (Point) bundle.getParcelable(INNER_MAX_SIZE_OFFSET);
        mOverExtendDimen = (Dimen) bundle.getParcelable(INNER_EXTRA_OVER_EXTEND);
        if (mLastEndDimen == null) {
            mLastEndDimen = backDimen;
        }
        // First pass: banner point (100,300) with max-size offset (20,50) gives a start of
        // (80,250); later passes start from the last end point.
        Point modifedPoint = mLastEndPoint != null ? mLastEndPoint :
                new Point(backPoint.x - resizeOffset.x, backPoint.y - resizeOffset.y);

        Point currentResizePoint = (Point) mExtraParams.getParcelable("INNER_RESIZED_POINT");
        mExpandFlexEntity = ResizeFlexEntity.createWithStartEndParams(modifedPoint,
                new Dimen(mLastEndDimen.width, mLastEndDimen.height), currentResizePoint,
                new Dimen(mResizedDimen.width, mResizedDimen.height)
        );
        // Collapse mirrors the expand path, then its end is moved to the banner rectangle minus
        // the same offset.
        mCollapseFlexEntity = ResizeFlexEntity.createWithReverseFlexEntity(mExpandFlexEntity);

        modifedPoint = new Point(mBackCoords.getX() - resizeOffset.x, mBackCoords.getY() - resizeOffset.y);
        mCollapseFlexEntity.setEndPoint(modifedPoint);
        mCollapseFlexEntity.setEndDimen(mBackCoords.toDimen());
        //set last Resize point and dimen
        mLastEndPoint = new Point(currentResizePoint);
        mLastEndDimen = new Dimen(mResizedDimen);
        //View Visual Setup
        ViewGroup.LayoutParams layoutParams = getInnerView().getLayoutParams();
        layoutParams.width = mResizedDimen.width;
        layoutParams.height = mResizedDimen.height;
        getInnerView().setLayoutParams(layoutParams);
        getInnerView().forceLayout();
        // The view is placed at the expand end point, and that point is reported to the bridge as
        // the current position.
        getInnerView().setX(mExpandFlexEntity.getEndPoint().x);
        getInnerView().setY(mExpandFlexEntity.getEndPoint().y);
        getInnerView().getMraidBridge().changeCurrentPosition(new Point(mExpandFlexEntity.getEndPoint().x, mExpandFlexEntity.getEndPoint().y));
        requestLayout();
        invalidate();
        // Left invisible; onBackgroundPositionUpdate and onSliderFinishedShowing make it visible
        // again.
        getInnerView().setVisibility(INVISIBLE);
    }

    @Override
    public ResizeFlexEntity getExpandFlex() {
        return mExpandFlexEntity;
    }

    @Override
    public ResizeFlexEntity getCollapseFlex() {
        return mCollapseFlexEntity;
    }


    @Override
    public void destroy() {
        if (mResizeAnimationController != null) {
            mResizeAnimationController.destroy();
        }
        // Cleared so the delayed resize runnable sees null and does nothing.
        mResizeAnimationController = null;
        super.destroy();
    }

    /**
     * Builds the resize bundle: the inputs go in first, then the max-size offset, container and
     * close over-extension, resized point and close offset are computed in this fixed order;
     * custom close is always set true, and the checks that can throw AdParameterException run only
     * when isValidate is true.
     */
    public static Bundle buildResizeProperties(ResizeProperties resizeProperties, Point currentPoint, Dimen currentDimen, Dimen screenDimen,
                                               Dimen maxSizeDimen, boolean isValidate) throws AdParameterException {

        ResizeParameterBuilder resizeParameterBuilder = ResizeParameterBuilder.start()
                .addBoolean("INNER_EXTRA_USE_CUSTOM_CLOSE", true)
                .addDimen("INNER_RESIZED_DIMEN", new Dimen(resizeProperties.getWidth(), resizeProperties.getHeight()))
                .addPoint(INNER_RESIZED_OFFSET, new Point(resizeProperties.getOffsetX(), resizeProperties.getOffsetY()))
                .addCurrentLocation(currentPoint)
                .addInt(INNER_RESIZED_CUSTOM_BUTTON_POSITION, resizeProperties.getCloseType().getValue())
                .addBoolean(INNER_EXTRA_ALLOW_OFFSCREEN, resizeProperties.isAllowOffscreen())
                .addDimen("INNER_UNRESIZED_DIMEN", currentDimen)
                .addDimen("INNER_EXTRA_SCREEN_SIZE", screenDimen)
                .addDimen("INNER_EXTRA_MAX_SIZE", maxSizeDimen)
                .calculateMaxSizeOffset()
                .calculateContainerOverextend()
                .calculateCloseOverextend(resizeProperties.getCloseType())
                .calculateResizedPoint()
                .calculateCloseResizedOverextend(resizeProperties.getCloseType())
                .modifyResizedPointWithCloseOffsest();

        if (isValidate) {
            resizeParameterBuilder
                    .validateOffscreenFlag()
                    .validateCloseButtonOverExtend();
        }

        return resizeParameterBuilder
                .build();
    }
}
