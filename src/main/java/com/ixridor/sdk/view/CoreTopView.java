/*
 * An abstract container that hosts the inner ad view inside a hidden RelativeLayout, registers
 * itself as that view's listeners, and reveals the content once the slider animation finishes.
 * Attaching to a window triggers attachInnerView, which rebuilds middleContainer and then calls
 * onInnerViewInitialized to apply the status bar and custom close extras. Slider callbacks notify
 * a BaseTopViewListener, and lifecycle calls push app visibility states to the
 * AdVisibilityUpdater, skipping most of that work once isClosed is set. getMaxSize uses
 * isStatusBarVisible to decide whether the status bar height is taken off the usable screen
 * height.
 */
package com.ixridor.sdk.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.utils.managers.AdVisibilityUpdater;
import com.ixridor.sdk.utils.managers.animation.BaseAnimationManager;
import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;

public abstract class CoreTopView extends BaseCoreContainer implements
        BaseAnimationManager.AnimatingWidgetProperties,
        BaseAnimationManager.AnimatingWidgetCallbacks {

    public static final String INNER_EXPAND_STATE = "INNER_EXPAND_STATE";
    public static final String INNER_EXPAND_TYPE = "INNER_EXPAND_TYPE";

    public static final String INNER_RESIZED_POINT = "INNER_RESIZED_POINT";
    public static final String INNER_RESIZED_DIMEN = "INNER_RESIZED_DIMEN";
    public static final String INNER_EXTRA_SCREEN_SIZE = "INNER_EXTRA_SCREEN_SIZE";
    public static final String INNER_EXTRA_MAX_SIZE = "INNER_EXTRA_MAX_SIZE";
    public static final String INNER_UNRESIZED_POINT = "INNER_UNRESIZED_POINT";
    public static final String INNER_UNRESIZED_DIMEN = "INNER_UNRESIZED_DIMEN";
    public static final String INNER_DEFAULT_POSITION = "INNER_DEFAULT_POSITION";
    /**
     * Keys for the extras Bundle; only INNER_STATUSBAR_VISIBILITY is read in this class.
     */
    public static final String INNER_STATUSBAR_VISIBILITY = "INNER_STATUSBAR_VISIBILITY";
    // container holding the inner view
    protected RelativeLayout middleContainer;
    // anim
    protected BaseAnimationManager animationManager;
    /**
     * Set from the extras in onInnerViewInitialized; getMaxSize reads it to decide the usable
     * height.
     */
    protected boolean isStatusBarVisible = false;
    /**
     * When true, onResume stops after super.onResume and onPause skips super.onPause.
     */
    protected boolean isClosed = false;
    // listener
    protected BaseTopViewListener mTopListener;
    protected Dimen mResizedDimen;

    public CoreTopView(Context context, AttributeSet attrs, int defStyle, BaseInnerContainer innerContainer, Bundle mExtras) {
        super(context, attrs, defStyle, innerContainer, mExtras);
    }

    @Override
    public void attachInnerView() {
        // A View can have only one parent, so addView below would throw IllegalStateException if
        // the inner view were still attached elsewhere.
        if (getInnerView() != null && getInnerView().getParent() != null) {
            ((ViewGroup) getInnerView().getParent()).removeView(getInnerView());
        }
        getInnerView().setErrorListener(mErrorListener);
        getInnerView().setBaseListener(this);
        getInnerView().getMraidBridge().setMraidListener(this);
        getInnerView().getMraidBridge().setCoreBridgeListener(this);
        middleContainer = new RelativeLayout(mContext);
        // Index 0 places the inner view beneath any other children of middleContainer.
        middleContainer.addView(getInnerView(), 0, getInnerViewLayoutParams());
        // The container starts hidden; it and the inner container are made visible once the
        // slider finishes showing.
        middleContainer.setVisibility(View.INVISIBLE);
        addView(middleContainer, new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // Called after the inner view is attached to its parent
        onInnerViewInitialized();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on each attach to a window, so a new middleContainer is built every time.
        attachInnerView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Once closed, resuming no longer reports the ad as on screen and visible.
        if (isClosed) return;

        getAdVisibilityUpdater().
                setViewState(AdVisibilityUpdater.GeneralState.LOAD_SUCCESSFUL,
                        AdVisibilityUpdater.OnScreenState.ON_SCREEN,
                        AdVisibilityUpdater.AppVisibilityState.APP_VISIBLE);

    }

    @Override
    public void onPause() {

        // The hidden state is reported before the isClosed check, so it is sent even for a closed
        // view.
        getAdVisibilityUpdater().
                setViewState(AdVisibilityUpdater.AppVisibilityState.APP_HIDDEN);

        if (isClosed) return;
        super.onPause();
    }

    public void onRotationChange() {


    }


    /**
     * Updates the default position of the inner container from the background view coordinates.
     */
    public void onBackgroundPositionUpdate(ViewCoords backCoords) {
        // Refreshes the screen dimensions first so getScreenGap below reflects the current screen.
        resetScreenDimens();
        if (mInnerContainer != null && mInnerContainer.getMraidBridge() != null) {
            // Converts background coordinates into the inner container's frame by subtracting the
            // screen gap; background at (100, 300) with a gap of (0, 50) gives a default position
            // of (100, 250).
            mInnerContainer.getMraidBridge().changeDefaultPosition(new Point(backCoords.getX() - getScreenGap().width, backCoords.getY() - getScreenGap().height)
                    , backCoords.toDimen());
        }
    }

    @Override
    public void onSliderStartedShowing() {
        if (mTopListener != null) {
            mTopListener.onStartAnim();
        }
    }

    @Override
    public void onSliderFinishedShowing() {

        if (middleContainer != null) {
            // Reveals the container that attachInnerView left INVISIBLE.
            middleContainer.setVisibility(VISIBLE);
        }
        if (mInnerContainer != null) {
            mInnerContainer.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSliderStartedHiding() {

        if (mTopListener != null) {
            mTopListener.onEndAnim();
        }
    }

    @Override
    public void onSliderFinishedHiding() {

    }

    @Override
    protected void onInnerViewInitialized() {

        // Defaults to false when the extra is absent, so the full screen height is used.
        isStatusBarVisible = mExtraParams.getBoolean(INNER_STATUSBAR_VISIBILITY, false);
        Log.debugSilent("isStatusBarVisible:" + isStatusBarVisible);

        getInnerView().setBaseListener(this);
        getInnerView().getMraidBridge().setMraidListener(this);
        getInnerView().getMraidBridge().setCoreBridgeListener(this);
        getInnerView().setCloseEnabled(true);
        // Custom close defaults to false when the extra is missing.
        getInnerView().onUseCustomClose(mExtraParams.getBoolean("INNER_EXTRA_USE_CUSTOM_CLOSE", false));
    }

    protected void updateViewPort(int width, int height) {
        // evaluateJavascript exists only from API 19 (KITKAT); on older devices the viewport is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pixel sizes are converted with Utils.pxToDp before being written into the page's
            // viewport meta tag; the null callback means the script's result is ignored.
            getInnerView().getCurrentWebView().evaluateJavascript(String.format("document.querySelector('meta[name=viewport]').setAttribute('content', 'width=%d, height=%d, user-scalable=no', false);",
                    Utils.pxToDp(width), Utils.pxToDp(height)), null);
        }
    }

    @Override
    public void onContentRender(boolean isRestoring) {
        super.onContentRender(isRestoring);

        // Load success is reported only after the base class has handled the render.
        if (mListener != null) {
            mListener.onAdLoadSuccess();
        }
    }

    @Override
    public Dimen getMaxSize() {
        if (isStatusBarVisible) {
            // Stores the result in maxSize as well as returning it; a 1080x1920 screen with a 72
            // px status bar gives 1080x1848.
            maxSize = new Dimen(getScreenSize().width, getScreenSize().height - Utils.getStatusBarHeight(getContext()));
        } else {
            maxSize = new Dimen(getScreenSize());
        }
        return maxSize;
    }

    public void setTopListener(BaseTopViewListener topListener) {
        mTopListener = topListener;
    }

    public Dimen getResizedDimen() {
        return mResizedDimen;
    }

    @Override
    public void destroy() {
        // The manager is released before the base teardown and then nulled so the check here is
        // safe on a repeated destroy.
        if (animationManager != null) {
            animationManager.destroy();
        }
        animationManager = null;
        super.destroy();
    }

    /**
     * Receives animation events from this view; the shown code calls only onStartAnim and
     * onEndAnim.
     */
    public static interface BaseTopViewListener {
        public void onReady();

        public void onFinish();

        public void onStartAnim();

        public void onEndAnim();
    }
}
