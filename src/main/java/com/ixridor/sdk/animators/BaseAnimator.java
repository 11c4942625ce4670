package com.ixridor.sdk.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.AdformEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame that shows one view at a time. show() puts the new view in and takes the one shown before
 * (the scrap view) out, hide() takes the shown view out; each is animated by the animation type:
 * SLIDE moves the new view up from below by the expand height while the scrap view moves up and
 * away, and a hidden view moves back down; FADE changes their alpha; NO_ANIMATION swaps at once.
 * The listener hears the start and end of every show and hide, also unanimated ones.
 */
public abstract class BaseAnimator extends FrameLayout {

    public interface Listener {
        void onShowStart(View currentView, View scrapView);

        void onShowEnd(View currentView, View scrapView);

        void onHideStart(View currentView, View scrapView);

        void onHideEnd(View currentView, View scrapView);

        /**
         * The view given to show() had another parent; it is taken from that parent after this call.
         */
        void alreadyHasParent(View view);
    }

    public static final long ANIMATION_DURATION = 500;

    protected AdformEnum.AnimationType animationType;
    protected Listener listener;
    /**
     * Height the views slide by; until it is known (or when 0) the animator's own height is used.
     */
    protected Dimen expandHeight;
    protected View currentView;
    protected View scrapView;
    private Animator runningAnimator;

    protected BaseAnimator(Context context, AdformEnum.AnimationType animationType, Dimen expandHeight, Listener listener) {
        super(context);
        this.animationType = animationType;
        this.expandHeight = expandHeight;
        this.listener = listener;
    }

    public void show(View view, ViewGroup.LayoutParams params, boolean animated) {
        if (view == null) return;
        // A show or hide still running jumps to its end first, so its views are settled.
        endRunningAnimation();
        if (view.getParent() != null) {
            if (view.getParent() != this && listener != null) {
                listener.alreadyHasParent(view);
            }
            // Showing the view that is already shown (our removeView clears currentView) swaps
            // nothing out.
            ((ViewGroup) view.getParent()).removeView(view);
        }
        final View shown = view;
        final View scrap = currentView;
        currentView = shown;
        scrapView = scrap;
        resetViewState(shown);
        if (params != null) {
            addView(shown, params);
        } else {
            addView(shown);
        }

        if (listener != null) listener.onShowStart(shown, scrap);
        Animator animator = animated ? createShowAnimator(shown, scrap) : null;
        if (animator == null) {
            finishShow(shown, scrap);
            return;
        }
        runningAnimator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimator = null;
                finishShow(shown, scrap);
            }
        });
        animator.start();
    }

    public void hide(boolean animated) {
        endRunningAnimation();
        final View hidden = currentView;
        currentView = null;
        scrapView = null;

        if (listener != null) listener.onHideStart(hidden, null);
        Animator animator = (animated && hidden != null) ? createHideAnimator(hidden) : null;
        if (animator == null) {
            finishHide(hidden);
            return;
        }
        runningAnimator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimator = null;
                finishHide(hidden);
            }
        });
        animator.start();
    }

    private void finishShow(View shown, View scrap) {
        if (scrap != null && scrap != shown && scrap.getParent() == this) {
            super.removeView(scrap);
            resetViewState(scrap);
        }
        scrapView = null;
        if (listener != null) listener.onShowEnd(shown, scrap);
    }

    private void finishHide(View hidden) {
        if (hidden != null && hidden.getParent() == this) {
            super.removeView(hidden);
            resetViewState(hidden);
        }
        if (listener != null) listener.onHideEnd(hidden, null);
    }

    private void endRunningAnimation() {
        if (runningAnimator != null) {
            runningAnimator.end();
            runningAnimator = null;
        }
    }

    /**
     * The shown view, or null while nothing is shown.
     */
    public View getShown() {
        return currentView;
    }

    /**
     * True while a view is shown (not the View visibility check): show() has run and hide() has not.
     */
    @Override
    public boolean isShown() {
        return currentView != null;
    }

    public boolean isAnimating() {
        return runningAnimator != null;
    }

    /**
     * A view taken out from outside is no longer the shown or the scrap view.
     */
    @Override
    public void removeView(View view) {
        if (view == currentView) currentView = null;
        if (view == scrapView) scrapView = null;
        super.removeView(view);
    }

    public AdformEnum.AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AdformEnum.AnimationType animationType) {
        this.animationType = animationType;
    }

    /**
     * @return null when the type is NO_ANIMATION.
     */
    protected Animator createShowAnimator(View shown, View scrap) {
        int distance = getSlideDistance();
        List<Animator> animators = new ArrayList<>();
        if (animationType == AdformEnum.AnimationType.SLIDE) {
            animators.add(ObjectAnimator.ofFloat(shown, View.TRANSLATION_Y, distance, 0));
            if (scrap != null) animators.add(ObjectAnimator.ofFloat(scrap, View.TRANSLATION_Y, 0, -distance));
        } else if (animationType == AdformEnum.AnimationType.FADE) {
            animators.add(ObjectAnimator.ofFloat(shown, View.ALPHA, 0f, 1f));
            if (scrap != null) animators.add(ObjectAnimator.ofFloat(scrap, View.ALPHA, 1f, 0f));
        }
        return together(animators);
    }

    protected Animator createHideAnimator(View hidden) {
        List<Animator> animators = new ArrayList<>();
        if (animationType == AdformEnum.AnimationType.SLIDE) {
            animators.add(ObjectAnimator.ofFloat(hidden, View.TRANSLATION_Y, 0, getSlideDistance()));
        } else if (animationType == AdformEnum.AnimationType.FADE) {
            animators.add(ObjectAnimator.ofFloat(hidden, View.ALPHA, 1f, 0f));
        }
        return together(animators);
    }

    private Animator together(List<Animator> animators) {
        if (animators.isEmpty()) return null;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    protected int getSlideDistance() {
        if (expandHeight != null && expandHeight.height > 0) return expandHeight.height;
        return getHeight();
    }

    private static void resetViewState(View view) {
        view.setAlpha(1f);
        view.setTranslationY(0);
    }
}
