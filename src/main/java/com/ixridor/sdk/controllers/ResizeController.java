/*
 * Expands an MRAID ad container into a resized state on top of the root view and shrinks it back
 * again. show works out the target rectangle from the resize properties, the root bounds and the
 * ad's current bounds; showResizedAd then moves the container into the root view, animates it to
 * that rectangle and pushes size, position and RESIZED state to the web view. A close button click
 * or a touch reaching the root view calls close, which animates the container back to its original
 * bounds, removes it and hands it to ResizeListener.onResizeEnd. finishResizeClose then restores
 * the DEFAULT state and clears the resize data, while the resizing flag blocks a second close
 * during the animation.
 */
package com.ixridor.sdk.controllers;

import android.animation.Animator;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.animators.AnimationUtils;
import com.ixridor.sdk.containers.ResizeContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.utils.entities.ResizeProperties;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.ResizeUtils;

import java.io.Serializable;

public class ResizeController implements Serializable {

  /**
   * Only stored and read through its accessors in this class.
   */
  protected boolean needToResize = false;

  private transient ResizeContainer resizeContainer;

  /**
   * Cleared by resetResize, which finishResizeClose calls.
   */
  private ResizeProperties resizeProperties;

  /**
   * Tag marking a container already moved into the root view, so later showResizedAd calls skip
   * re-adding it unless forceAnimate is set.
   */
  public static final String KEY_RESIZED_CONTAINER = "resized_container";

  /**
   * Set when the close animation starts and cleared by a cancelled animation or by
   * finishResizeClose, not by a normal animation end.
   */
  private boolean resizing = false;

  private transient ResizeListener resizeListener;

  public ResizeController(ResizeListener listener) {
    resizeListener = listener;
  }

  public void show(SingleInnerContainer resizedContainer) {
    resizeContainer = new ResizeContainer(resizedContainer);

    final Rect viewRect = resizeListener.getViewRect();
    final Rect rootRect = resizeListener.getRootViewRectInScreen();

    Rect resizeRect = ResizeUtils.calculateResizeRect(getResizeProperties(), rootRect, viewRect, false);

    Rect closeRect = resizedContainer.getCloseBounds(getResizeProperties().getClosePositionRules(), resizeRect);
    // If the close button would fall outside the root bounds, the whole resize rectangle is
    // shifted so the button lands inside them.
    if (closeRect != null && !rootRect.contains(closeRect)) {
      resizeRect = ResizeUtils.moveResizeRectByClosePosition(resizeRect, closeRect, rootRect);
    }

    showResizedAd(resizedContainer, resizeRect, getResizeProperties(), false, true);
  }

  public void showResizedAd(final SingleInnerContainer containerToShow, final Rect resizeRect,
                            final ResizeProperties props,
                            final boolean animate,
                            final boolean forceAnimate) {
    Log.d("showResizedAd");
    if (containerToShow == null || resizeRect == null || props == null) {
      Log.debugError("show resized ad error");
      return;
    }

    resizeContainer = new ResizeContainer(containerToShow);

    final Rect viewRect = resizeListener.getViewRect();

    // On the first resize, or when forced, the container is detached and added to the root at the
    // original view's position and size, so the margin animation starts from where the ad was.
    if (forceAnimate || containerToShow.getTag() == null || ! containerToShow.getTag()
        .equals(KEY_RESIZED_CONTAINER)) {
      if (containerToShow.getParent() != null) {
        ((ViewGroup) containerToShow.getParent()).removeView(containerToShow);
      }
      FrameLayout.LayoutParams currentLayoutParams =
          new FrameLayout.LayoutParams(resizeListener.getWidth(), resizeListener.getHeight());
      currentLayoutParams.gravity = Gravity.TOP;
      currentLayoutParams.leftMargin = viewRect.left;
      currentLayoutParams.topMargin = viewRect.top;
      ViewGroup rootView = (ViewGroup) resizeListener.getRootView();
      rootView.addView(containerToShow, currentLayoutParams);
    }

    // The web view gets the new size before the container animates to it.
    containerToShow.resizeWebView(resizeRect.width(), resizeRect.height());

    AnimationUtils.resizeViewWithMargins(resizeRect.width(), resizeRect.height(), resizeRect.left, resizeRect.top,
                                         containerToShow, false, animate, null);
    containerToShow.setSize(new Dimen(resizeRect.width(), resizeRect.height()));
    // size update
    containerToShow.updateParams(MraidBridge.UPDATE_SIZE);
    // With the status bar visible, y is reported below it: a resize top of 300 and a bar height of
    // 50 give 250.
    containerToShow.setCurrentPosition(new Point(resizeRect.left, resizeListener.isStatusBarVisible() ?
        resizeRect.top - resizeListener.getStatusBarHeight() : resizeRect.top));
    // current position update
    containerToShow.updateParams(MraidBridge.UPDATE_CUR_POS);
    containerToShow.setForcedState(AdformEnum.State.RESIZED);
    // state update
    containerToShow.updateParams(MraidBridge.UPDATE_STATE);
    containerToShow.setTag(KEY_RESIZED_CONTAINER);

    updatePortViewSize(containerToShow, resizeRect.width(), resizeRect.height());

    // Any touch reaching the root view closes the resized ad and is consumed.
    resizeListener.getRootView().setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        closeResizedAd();
        return true;
      }
    });

    containerToShow.addClose(props.getClosePositionRules(), true);
    containerToShow.setCloseListener(new SingleInnerContainer.CloseListener() {
      @Override
      public void onCloseClick(final SingleInnerContainer resizedView) {
        // viewRect was captured when this resize was shown, so the close animation returns the ad
        // to the bounds it had then.
        close(resizedView, viewRect);
      }
    });
  }

  private void close(final SingleInnerContainer resizedView, final Rect viewRect) {
    // Ignored while a close animation is already running.
    if (isResizing()) return;

    // The viewport goes back to the original size before the shrink animation starts.
    updatePortViewSize(resizedView, resizeListener.getWidth(), resizeListener.getHeight());

    resizeListener.getRootView().setOnTouchListener(null);
    AnimationUtils.animateMargins(viewRect.left, viewRect.top, resizedView, false, true, new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        setResizing(true);
        // The size animation runs alongside the margin animation, both aimed at the original
        // bounds.
        AnimationUtils.resizeView(resizeListener.getWidth(), resizeListener.getHeight(), resizedView, false, true);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // With no root view left, the container is neither removed nor passed to onResizeEnd.
        if (resizeListener.getRootView() == null) {
          return;
        }
        ((ViewGroup) resizeListener.getRootView()).removeView(resizedView);
        try {
          resizeListener.onResizeEnd(resizedView);
        }
        catch (Exception e) {
          e.printStackTrace();
          AnimationUtils.resizeView(resizeListener.getWidth(), resizeListener.getHeight(), resizedView, false, false);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        setResizing(false);
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  private void updatePortViewSize(SingleInnerContainer containerToShow, int newWidth, int newHeight) {
    // Pixel sizes are converted to dp with the display density before being passed to the web view
    // viewport.
    float deviceDensity = containerToShow.getContext().getResources().getDisplayMetrics().density;
    containerToShow.getWebView().updateViewPortSize(
        CoreUtils.pxToDp(newWidth, deviceDensity),
        CoreUtils.pxToDp(newHeight, deviceDensity)
    );
  }

  public void closeResizedAd() {
    if (resizeContainer == null || resizeListener == null) {
      return;
    }
    // Uses the listener's current view rect, not the one captured in showResizedAd.
    close(resizeContainer.getSingleInnerContainer(), resizeListener.getViewRect());
  }

  public void finishResizeClose(SingleInnerContainer sticky, InnerLoaderListener sdkInnerListener) {
    // The resize properties and the resizing flag are cleared before the container is returned to
    // DEFAULT state and the web view is told.
    resetResize();
    setResizing(false);
    sticky.resetWebViewLayoutParams();
    sticky.setForcedState(AdformEnum.State.DEFAULT);
    // state update
    sticky.updateParams(MraidBridge.UPDATE_STATE);
    sticky.setLoaderListener(sdkInnerListener);
    // Clearing the tag makes the next showResizedAd add the container to the root view again.
    sticky.setTag(null);
    sticky.removeClose();

    // With the root touch listener removed and resizeContainer dropped, closeResizedAd does
    // nothing until another resize is shown.
    resizeListener.getRootView().setOnTouchListener(null);
    resizeContainer = null;
  }

  public void setResizeProperties(ResizeProperties properties) {
    resizeProperties = properties;
  }

  public ResizeProperties getResizeProperties() {
    return resizeProperties;
  }

  public boolean hasResizeProperties() {
    return resizeProperties != null;
  }

  public void resetResize() {
    resizeProperties = null;
  }

  public boolean isNeedToResize() {
    return needToResize;
  }

  public void setNeedToResize(boolean needToResize) {
    this.needToResize = needToResize;
  }

  public boolean isResizing() {
    return resizing;
  }

  public void setResizing(boolean resizing) {
    this.resizing = resizing;
  }

  public void setListener(ResizeListener listener) {
    this.resizeListener = listener;
  }

  public static interface ResizeListener {
    Rect getViewRect();

    Rect getRootViewRectInScreen();

    int getWidth();

    int getHeight();

    View getRootView();

    boolean isStatusBarVisible();

    int getStatusBarHeight();

    void onResizeEnd(SingleInnerContainer resizedView);

  }
}
