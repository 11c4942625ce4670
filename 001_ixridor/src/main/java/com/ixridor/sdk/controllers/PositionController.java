/*
 * Tracks where a view sits on screen and whether enough of it lies inside every scrolling ancestor
 * and the screen, and reports to optional visibility and scroll callbacks. A position update first
 * schedules a one-time walk up the view's parents. That walk records each ListView and ScrollView
 * plus the full screen as rectangles in parentCoords, then registers this object for scroll events
 * on the recorded containers. Scroll events and onResume both feed one update posted 200 ms later
 * on the view, which recomputes position and visibility. destroy nulls the listener, after which
 * each entry point returns early.
 */
package com.ixridor.sdk.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;

public class PositionController implements ViewTreeObserver.OnScrollChangedListener {

    public static final int VISIBILITY_CHECK_DELAY = 200; // ms

    public interface VisibilityUpdater {
        public void onVisibilityUpdate(boolean isVisible);
    }

    public interface ScrollListener {
        public void onScroll(Point scrollPoint);
    }

    public interface Listener {
        View getView();
        Dimen getScreenSize();
    }

    private Listener listener;
    private VisibilityUpdater visibilityListener;
    private ScrollListener scrollListener;
    private Runnable visibilityRunnable;
    private Runnable parentGetterRunnable;

    private Dimen statusBarDimen = new Dimen(0, 0);

    private Point currentPosition;

    private boolean isVisible = false;

    private boolean parentFound = false;
    private ViewParent viewParent;

    boolean isConnected = false;

    private double visibilityCoeficient = .5;

    /**
     * Rectangles the view must fall within, filled innermost container first with the screen
     * rectangle last; hookedViews holds the matching scrolling containers, and the screen entry
     * has no view.
     */
    private ArrayList<ViewCoords> parentCoords;
    private ArrayList<View> hookedViews;

    public PositionController(Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Position controller cannot work without its listener!");
        }
        this.listener = listener;

        parentCoords = new ArrayList<ViewCoords>();
        hookedViews = new ArrayList<View>();
    }

    public void onResume() {
        positionUpdateWithDelay();
        connectListeners();
    }

    public void onPause() {
        disconnectListeners();
    }

    /**
     * Returns when an update is already pending, so a burst of calls collapses into one
     * positionUpdate 200 ms after the first. The runnable clears its own field after running,
     * which allows the next post.
     */
    public void positionUpdateWithDelay() {
        if (visibilityRunnable != null) {
            return;
        }
        visibilityRunnable = new Runnable() {
            @Override
            public void run() {
                positionUpdate();
                visibilityRunnable = null;
            }
        };
        if (listener == null) {
            return;
        }
        listener.getView().postDelayed(visibilityRunnable, VISIBILITY_CHECK_DELAY);
    }

    public void positionUpdate() {
        if (listener == null) {
            return;
        }

        // This only schedules the parent lookup, so the visibility computed below uses the
        // containers recorded so far; on the first update parentCoords is empty and isVisible
        // stays false until a later update.
        findParent();

        setCurrentPosition(Utils.currentLocation(listener.getView()));

        isVisible = isViewVisibleInPresetContainers();

        if (isConnected && visibilityListener != null) {
            visibilityListener.onVisibilityUpdate(isVisible);
        }
    }

    /**
     * Does nothing once a parent has been captured. Otherwise the lookup runs 100 ms later; a
     * repeated call before then removes the pending run and reposts it, so the lookup happens 100
     * ms after the last call.
     */
    private void findParent()
    {
        if (viewParent != null) {
            return;
        }

        if (listener == null) {
            return;
        }

        if (parentGetterRunnable == null) {
            parentGetterRunnable = new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }

                    viewParent = listener.getView().getParent();
                    if (viewParent != null) {
                        hookListeners((View)viewParent);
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
     * Recursively climbs the ancestor chain. At the root view it adds a rectangle at (0,0) sized
     * to the listener's screen size, marks the parent found, attaches scroll listeners and stops.
     * A ListView or ScrollView ancestor goes into both lists, and the climb continues through each
     * ViewGroup's non-null parent.
     */
    private void hookListeners(View view) {
        if (view == null) {
            return;
        }

        if (view.getRootView() == view) {
            parentFound = true;
            parentCoords.add(ViewCoords.createViewCoord(0, 0, listener.getScreenSize().width, listener.getScreenSize().height));
            connectListeners();
            return;
        }

        if (view instanceof ListView) {
            hookedViews.add(view);
            parentCoords.add(ViewCoords.createViewCoord(view));
        }

        if (view instanceof ScrollView) {
            // A ScrollView is recorded only if it has a tree observer, because connectListeners
            // registers on each hooked view's observer.
            if (view.getViewTreeObserver() != null) {
                hookedViews.add(view);
                parentCoords.add(ViewCoords.createViewCoord(view));
            }
        }

        if (view instanceof ViewGroup) {
            ViewParent viewParent = view.getParent();
            if (viewParent != null) {
                hookListeners((View)viewParent);
            }
        }
    }

    private boolean isViewVisibleInPresetContainers() {
        if (listener == null) {
            return false;
        }

        if (!listener.getView().isShown()) {
            return false;
        }

        if (parentCoords.size() == 0) {
            return false;
        }

        ViewCoords mainViewCoords = ViewCoords.createViewCoord(listener.getView());

        for (ViewCoords mParentCoord : parentCoords) {
            if (!isViewVisible(mainViewCoords, mParentCoord)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each edge may overshoot the container by half the view's own size in that axis. Example:
     * container x=0 and width 100 with a view width of 40 gives a 20 px allowance, so view x from
     * -20 through 80 passes, while -21 or 81 fails; heights work the same way vertically.
     */
    private boolean isViewVisible(ViewCoords mainView, ViewCoords viewCoords)
    {
        boolean isVisible = true;
        if (mainView.getX() < viewCoords.getX() - mainView.getWidth() * visibilityCoeficient) {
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
     * Registers nothing until the root was reached. isConnected is set whenever hookedViews
     * exists, even when it is empty because there are no scrolling ancestors, and that still
     * enables visibility callbacks.
     */
    private void connectListeners() {
        if (!parentFound) {
            return;
        }

        if (hookedViews != null) {
            for(View hookedView : hookedViews) {
                hookedView.getViewTreeObserver().addOnScrollChangedListener(this);
            }
            isConnected = true;
        }
    }

    private void disconnectListeners() {
        if (hookedViews != null) {
            for(View hookedView : hookedViews) {
                hookedView.getViewTreeObserver().removeOnScrollChangedListener(this);
            }
            isConnected = false;
        }
    }

    @Override
    public void onScrollChanged() {
        positionUpdateWithDelay();
    }

    /**
     * Stores the location minus the status bar size; a location of (30, 200) with a 0×60 status
     * bar becomes (30, 140). The scroll callback fires only when a scrolling ancestor was
     * recorded, and a null point or a destroyed controller keeps the old position.
     */
    public void setCurrentPosition(Point currentPosition) {
        if (currentPosition == null || listener == null) {
            return;
        }
        this.currentPosition = new Point(currentPosition.x - statusBarDimen.width, currentPosition.y - statusBarDimen.height);
        if (scrollListener != null && hookedViews.size() > 0) {
            scrollListener.onScroll(this.currentPosition);
        }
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
        if (statusBarDimen == null) {
            return;
        }
        if (this.statusBarDimen == statusBarDimen) {
            return;
        }

        this.statusBarDimen = statusBarDimen;
    }

    /**
     * Listeners are removed while hookedViews still exists, and the parent lookup is cancelled
     * while the listener can still supply the view. A pending position update is not removed, but
     * it returns early once the listener is null.
     */
    public void destroy() {
        disconnectListeners();
        hookedViews = null;
        listener.getView().removeCallbacks(parentGetterRunnable);
        listener = null;
    }
}
