/*
 * Turns raw touches into a tap callback and four swipe callbacks through a GestureDetector it
 * owns, with thresholds set in dp and scaled by screen density. Callers pass events to
 * getDetector().onTouchEvent; onDown returns true so the detector keeps following the gesture and
 * can report flings and confirmed taps. A fling counts as a swipe only when its travel is above
 * the minimum distance, within the maximum on both axes, and faster than the minimum velocity; the
 * horizontal check runs first.
 */
package com.ixridor.sdk.pager;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;

public class SwipeGestureController extends GestureDetector.SimpleOnGestureListener {
    private final int swipeMinDistance;
    private final int swipeMaxDistance;
    private final int swipeMinVelocity;
    private Listener listener;

    private GestureDetector detector;

    public SwipeGestureController(Context context, final Listener listener) {
        detector = new GestureDetector(context, this);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        swipeMinDistance = CoreUtils.dpToPx(100, density);
        swipeMaxDistance = CoreUtils.dpToPx(350, density);
        swipeMinVelocity = CoreUtils.dpToPx(30, density);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (e == null) {
            Log.e("Error getting motion event!");
            // A null event is logged and consumed without calling the listener.
            return true;
        }
        listener.onTap(e);
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            Log.e("Error getting motion event!");
            return true;
        }
        if (e2 == null) {
            Log.e("Error getting motion event!");
            return true;
        }

        final float xDistance = Math.abs(e1.getX() - e2.getX());
        final float yDistance = Math.abs(e1.getY() - e2.getY());

        // Travel past the maximum on either axis rejects the gesture, even if the other axis would
        // qualify.
        if (xDistance > swipeMaxDistance || yDistance > swipeMaxDistance) {
            return false;
        }

        velocityX = Math.abs(velocityX);
        velocityY = Math.abs(velocityY);
        boolean result = false;
        // Horizontal wins: a fast fling with 150 dp on both axes reports only left or right.
        // Starting right of the end point means a swipe to the left.
        if (velocityX > swipeMinVelocity && xDistance > swipeMinDistance) {
            if (e1.getX() > e2.getX()) { // right to left swipe
                listener.onSwipeLeft();
            } else {
                listener.onSwipeRight();
            }
            result = true;
        } else if (velocityY > swipeMinVelocity && yDistance > swipeMinDistance) {
            if (e1.getY() > e2.getY()) { // bottom to up swipe
                listener.onSwipeUp();
            } else {
                listener.onSwipeDown();
            }
            result = true;
        }

        // False when neither axis meets both the distance and velocity thresholds.
        return result;
    }

    public GestureDetector getDetector() {
        return detector;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onTap(MotionEvent event);

        void onSwipeRight();

        void onSwipeLeft();

        void onSwipeUp();

        void onSwipeDown();

    }

}
