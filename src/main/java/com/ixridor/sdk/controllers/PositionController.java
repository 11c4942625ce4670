package com.ixridor.sdk.controllers;

import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;

/**
 * This controller is supposed to control all position/visibility changes of the listener's view.
 */
public class PositionController implements ViewTreeObserver.OnScrollChangedListener {

  /**
   * View position with the status bar offset subtracted; null until the first update.
   */
  private Point currentPosition;
  private Listener listener;

  private ArrayList<View> hookedViews; //should be array, because we can hook both ListView and  ScrollView

  /**
   * One rect per hooked ScrollView or ListView, captured when hooked, plus the full-screen rect
   * appended last. It stays empty until the parent lookup has run.
   */
  private ArrayList<ViewCoords> parentCoords;
  private ViewParent viewParent;
  private boolean parentFound = false;

  private boolean isVisible = false;
  private float visibilityPercent;

  private Runnable parentGetterRunnable, visibilityRunnable;
  private VisibilityUpdater visibilityListener;

  boolean isConnected = false;
  private Dimen statusBarDimen = new Dimen(0,0);

  private ScrollListener scrollListener;

  /**
   * The view may stick out of a container by up to this fraction of its own width or height on
   * each side and still count as visible.
   */
  private double visibilityCoeficient = 0.5;

  /**
   * Time after which position update will be called to check if ad is still in inner bounds after scroll
   */
  public static final int VISIBILITY_CHECK_DELAY = 200;

  public PositionController(Listener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Position controller cannot work without its listener!");
    }
    this.listener = listener;
    parentCoords = new ArrayList<>();
    hookedViews = new ArrayList<>();
  }

  public void onResume() {
    positionUpdateWithDelay();
    connectListeners();
  }

  public void onPause() {
    disconnectListeners();
  }

  /**
   * Coalesces bursts: while a check is pending, further calls are dropped, so a run of scroll
   * events yields one update 200 ms after the first.
   */
  public void positionUpdateWithDelay() {
    if (visibilityRunnable != null) {
      return;
    }
    visibilityRunnable = new Runnable() {
      @Override
      public void run() {
        positionUpdate();
        // Cleared only after the update has run, so the next scroll schedules a fresh check.
        visibilityRunnable = null;
      }
    };
    if (listener == null) return;
    if (listener.getView() != null) {
      listener.getView().postDelayed(visibilityRunnable, VISIBILITY_CHECK_DELAY);
    } else {
      visibilityRunnable = null;
    }
  }

  /**
   * Method positionUpdate - calculates current position of the view and finds how many
   * % of the view is visible, then reports it to the visibility listener.
   **/
  public void positionUpdate() {
    if (listener == null) return;

    // Only schedules the lookup. Until it has run, parentCoords is empty and the view reports
    // invisible at 0%.
    findParent();

    setCurrentPosition(Utils.currentLocation(listener.getView()));

    isVisible = isViewVisibleInPresetContainers();

    visibilityPercent = getVisibilityPercent();

    // Reported only while scroll listeners are attached, between hooking and onPause.
    if (isConnected && visibilityListener != null) visibilityListener.onVisibilityUpdate(isVisible, visibilityPercent);
  }

  /**
   * Once viewParent is found this returns at once; a null parent leaves the lookup to be retried
   * on the next update. Calls before the lookup runs cancel and re-post it, so it runs 100 ms
   * after the last call.
   */
  private void findParent() {
    if (viewParent != null) return;
    if (listener == null) return;
    if (parentGetterRunnable == null) {
      parentGetterRunnable = new Runnable() {
        @Override
        public void run() {
          if (listener == null) return;
          viewParent = listener.getView().getParent();
          if (viewParent != null) {
            hookListeners(listener.getView());
          }
        }
      };
    }
    else {
      listener.getView().removeCallbacks(parentGetterRunnable);
    }
    listener.getView().postDelayed(parentGetterRunnable, 100);
  }

  /**
   * Method hookListeners - walks up to the root of the view and hooks listeners to
   * every ScrollView and ListView container on the way.
   **/
  void hookListeners(View view) {
    // Checks start with the parent of the given view; the given view itself is never tested.
    // Containers that move later keep the coordinates captured here.
    if (view == null) return;
    while (!isTopView(view)) {
      ViewParent parent = view.getParent();
      if (parent instanceof View) {
        view = (View) parent;
      }
      if (view instanceof ScrollView && view.getViewTreeObserver() != null) {
        hookedViews.add(view);
        parentCoords.add(ViewCoords.createViewCoord(view));
      }
      if (view instanceof ListView) {
        hookedViews.add(view);
        parentCoords.add(ViewCoords.createViewCoord(view));
      }
    }
    // The screen rect goes in last, so the view must also lie within the screen.
    completeHook();
    connectListeners();
  }

  /**
   * Method isTopView - checks whether View is the root of hierarchy, comparing its parent.
   *
   * @return is View a top view.
   **/
  boolean isTopView(View view) {
    // The walk stops at null, at the DecorView, or where the parent is missing or not a View.
    if (view == null) {
      return true;
    }
    if (isDecorView(view)) {
      return true;
    }
    ViewParent parent = view.getParent();
    if (parent == null) {
      return true;
    }
    if (!isParentTypeView(parent)) {
      return true;
    }

    return false;
  }

  boolean isParentTypeView(ViewParent viewGroup) {
    return viewGroup instanceof View;
  }

  boolean isDecorView(View view) {
    if (view == null) {
      return false;
    }
    if (view.getClass().getName().equals("com.android.internal.policy.impl.PhoneWindow$DecorView")) {
      return true;
    }
    return false;
  }

  void completeHook() {
    parentFound = true;
    // Screen rect at origin 0,0, sized from the listener's screen size.
    parentCoords.add(ViewCoords.createViewCoord(0, 0, listener.getScreenSize().width, listener.getScreenSize().height));
  }

  /**
   * Method isViewVisibleInPresetContainers - internal helper to aggregates all the calls to isViewVisible method
   **/
  private boolean isViewVisibleInPresetContainers() {
    if (listener == null) return false;
    if (listener.getView() == null || !listener.getView().isShown()) {
      return false;
    }

    if (parentCoords.size() == 0) {
      return false;
    }

    // When a resized view is present, it is measured instead of the original view.
    ViewCoords mainViewCoords = ViewCoords.createViewCoord(listener.getResizedView() == null ? listener.getView() : listener.getResizedView());

    // Every container must pass; a single failure makes the view invisible.
    for (ViewCoords viewCoords : parentCoords) {
      if (!isViewVisible(mainViewCoords, viewCoords)) {
        return false;
      }
    }
    return true;
  }

  public float getVisibilityPercent() {
    if (listener == null) return 0;
    if (listener.getView() == null || !listener.getView().isShown()) {
      return 0;
    }

    if (parentCoords.size() == 0) {
      return 0;
    }

    ViewCoords mainViewCoords = ViewCoords.createViewCoord(listener.getResizedView() == null ? listener.getView() : listener.getResizedView());

    // The least visible container decides the result.
    float minPercentage = 100;
    for (ViewCoords viewCoords : parentCoords) {
      float newPercentage = calculateVisibilityPercentage(mainViewCoords, viewCoords);
      if (newPercentage < minPercentage) {
        minPercentage = newPercentage < 0 ? 0 : newPercentage;
      }
    }

    return minPercentage;
  }

  /**
   * Method isViewVisible - calculates if view is visible well enough (the view may stick out of
   * the container by at most the visibility coefficient of its size on any side)
   *
   * @return boolean whether given view is visible well enough.
   **/
  private boolean isViewVisible(ViewCoords mainView, ViewCoords viewCoords) {
    // Each side is tested on its own. Example: a view 100 wide in a container spanning x 0..300
    // passes while its left edge is at least -50 and its right edge at most 350.
    boolean isVisible = true;

    if (mainView.getX() < viewCoords.getX() - mainView.getWidth() * visibilityCoeficient ) {
      isVisible = false;
    }
    else if (mainView.getY() < viewCoords.getY() - mainView.getHeight() * visibilityCoeficient) {
      isVisible = false;
    }
    else if (mainView.getX() + mainView.getWidth() > viewCoords.getX() + viewCoords.getWidth() + mainView.getWidth() * visibilityCoeficient) {
      isVisible = false;
    }
    else if (mainView.getY() + mainView.getHeight() > viewCoords.getY() + viewCoords.getHeight() + mainView.getHeight() * visibilityCoeficient) {
      isVisible = false;
    }

    return isVisible;
  }

  /**
   * Method calculateVisibilityPercentage - calculates which percentage of given view is visible
   *
   * @return float - specific percentage of given view visibility.
   **/
  float calculateVisibilityPercentage(ViewCoords mainView, ViewCoords viewCoords) {

    // Example: container 0..300 by 0..200, view at x 250, y 0, sized 100 by 100. The overlap is 50
    // by 100 = 5000 of 10000, giving 50.
    int aX2 = viewCoords.getX() + viewCoords.getWidth();
    int bX2 = mainView.getX() + mainView.getWidth();
    int aX1 = viewCoords.getX();
    int bX1 = mainView.getX();

    int aY2 = viewCoords.getY() + viewCoords.getHeight();
    int bY2 = mainView.getY() + mainView.getHeight();
    int aY1 = viewCoords.getY();
    int bY1 = mainView.getY();

    int intersectionWidth = Math.max(0, Math.min(aX2, bX2) - Math.max(aX1, bX1));
    int intersectionHeight = Math.max(0, Math.min(aY2, bY2) - Math.max(aY1, bY1));
    float intersectionArea = intersectionWidth * intersectionHeight;
    float allViewArea = mainView.getHeight() * mainView.getWidth();
    if (allViewArea == 0) return 0;
    float ratio = intersectionArea/allViewArea;

    return ratio * 100;
  }

  /**
   * Method connectListeners - connects listeners of every element hooked in the hierarchy.
   **/
  private void connectListeners() {
    // Does nothing until the parent walk has completed.
    if (!parentFound) {
      return;
    }
    if (hookedViews != null) {
      for (View view : hookedViews) {
        view.getViewTreeObserver().addOnScrollChangedListener(this);
      }
      // Set even when no container was hooked; it gates the visibility callback.
      isConnected = true;
    }
  }

  /**
   * Method disconnectListeners - disconnects listeners of every element hooked in hierarchy.
   **/
  private void disconnectListeners() {
    if (hookedViews != null) {
      for (View view : hookedViews) {
        view.getViewTreeObserver().removeOnScrollChangedListener(this);
      }
      isConnected = false;
    }
  }

  @Override
  public void onScrollChanged() {
    positionUpdateWithDelay();
  }

  public void setCurrentPosition(Point currentPosition) {
    if (currentPosition == null || listener == null) return;
    // Example: screen y 300 with a status bar height of 50 gives 250; x is reduced by the status
    // bar width.
    this.currentPosition = new Point(currentPosition.x - statusBarDimen.width, currentPosition.y - statusBarDimen.height);
    // Scroll callbacks fire only once at least one container is hooked.
    if (scrollListener != null && hookedViews.size() > 0) scrollListener.onScroll(this.currentPosition);
  }

  public Point getCurrentPosition() {
    return currentPosition;
  }

  public boolean isVisible() {
    return isVisible;
  }

  public void setVisibilityListener(VisibilityUpdater visibilityListener) {
    this.visibilityListener = visibilityListener;
  }

  public void setScrollListener(ScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }

  public void setStatusBarDimen(Dimen statusBarDimen) {
    if (statusBarDimen == null) return;
    // The same instance is ignored.
    if (this.statusBarDimen == statusBarDimen) return;
    this.statusBarDimen = statusBarDimen;
  }

  /**
   * Listeners are detached before hookedViews is dropped. A pending visibility check stays posted;
   * when it runs it finds listener null and does nothing.
   */
  public void destroy() {
    disconnectListeners();
    hookedViews = null;
    if (listener.getView() != null) listener.getView().removeCallbacks(parentGetterRunnable);
    listener = null;
  }

  public static interface Listener {
    View getView();

    View getResizedView();

    Dimen getScreenSize();
  }

  public static interface VisibilityUpdater {
    void onVisibilityUpdate(boolean isVisible, float visibilityPercent);
  }

  public static interface ScrollListener {
    void onScroll(Point point);
  }
}
