package com.ixridor.sdk.animators;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animated changes of a view's layout size and margins. The view's own layout params are changed
 * in place and a layout requested, so a view that rewrites params in setLayoutParams (AdInline)
 * is still resized as asked. All values are pixels.
 *
 * onlyIfChanged: when true nothing is done (no layout, no listener call) if the view's params
 * already hold the asked values, e.g. the same contract size on every banner refresh.
 * animate: false applies the values at once; a listener then gets start and end right away.
 */
public final class AnimationUtils {

    public static final long RESIZE_DURATION = 300;

    /**
     * No change of that value.
     */
    private static final int KEEP = Integer.MIN_VALUE;

    private AnimationUtils() {
    }

    public static void resizeView(int width, int height, View view, boolean onlyIfChanged, boolean animate) {
        animateLayout(view, width, height, KEEP, KEEP, onlyIfChanged, animate, null);
    }

    /**
     * Like resizeView, but the width is capped at the width the parent gives its children (its
     * width less its horizontal padding) once the parent has been laid out.
     */
    public static void resizeViewWithWidthLimit(int width, int height, View view, boolean onlyIfChanged, boolean animate) {
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            int available = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (available > 0 && width > available) {
                width = available;
            }
        }
        animateLayout(view, width, height, KEEP, KEEP, onlyIfChanged, animate, null);
    }

    public static void resizeViewWithMargins(int width, int height, int leftMargin, int topMargin, View view,
                                             boolean onlyIfChanged, boolean animate, Animator.AnimatorListener listener) {
        animateLayout(view, width, height, leftMargin, topMargin, onlyIfChanged, animate, listener);
    }

    public static void animateMargins(int leftMargin, int topMargin, View view, boolean onlyIfChanged, boolean animate,
                                      Animator.AnimatorListener listener) {
        animateLayout(view, KEEP, KEEP, leftMargin, topMargin, onlyIfChanged, animate, listener);
    }

    private static void animateLayout(final View view, int width, int height, int leftMargin, int topMargin,
                                      boolean onlyIfChanged, boolean animate, Animator.AnimatorListener listener) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        final ViewGroup.MarginLayoutParams margins = params instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) params : null;
        if (margins == null) {
            leftMargin = KEEP;
            topMargin = KEEP;
        }

        if (onlyIfChanged
                && (width == KEEP || params.width == width)
                && (height == KEEP || params.height == height)
                && (leftMargin == KEEP || margins.leftMargin == leftMargin)
                && (topMargin == KEEP || margins.topMargin == topMargin)) {
            return;
        }

        // MATCH_PARENT and WRAP_CONTENT start from the measured size.
        final int fromWidth = params.width >= 0 ? params.width : view.getWidth();
        final int fromHeight = params.height >= 0 ? params.height : view.getHeight();
        final int fromLeft = margins != null ? margins.leftMargin : 0;
        final int fromTop = margins != null ? margins.topMargin : 0;
        final int toWidth = width;
        final int toHeight = height;
        final int toLeft = leftMargin;
        final int toTop = topMargin;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RESIZE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                if (toWidth != KEEP) params.width = step(fromWidth, toWidth, f);
                if (toHeight != KEEP) params.height = step(fromHeight, toHeight, f);
                if (toLeft != KEEP) margins.leftMargin = step(fromLeft, toLeft, f);
                if (toTop != KEEP) margins.topMargin = step(fromTop, toTop, f);
                view.requestLayout();
            }
        });
        if (listener != null) animator.addListener(listener);

        if (animate) {
            animator.start();
            return;
        }
        if (listener != null) listener.onAnimationStart(animator);
        if (toWidth != KEEP) params.width = toWidth;
        if (toHeight != KEEP) params.height = toHeight;
        if (toLeft != KEEP) margins.leftMargin = toLeft;
        if (toTop != KEEP) margins.topMargin = toTop;
        view.requestLayout();
        if (listener != null) listener.onAnimationEnd(animator);
    }

    private static int step(int from, int to, float fraction) {
        // The last frame lands exactly on the target, also for MATCH_PARENT or WRAP_CONTENT.
        if (fraction >= 1f) return to;
        if (to < 0) return from;
        return Math.round(from + (to - from) * fraction);
    }
}
