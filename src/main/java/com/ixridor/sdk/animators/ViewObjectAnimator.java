package com.ixridor.sdk.animators;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of an ObjectAnimator that moves a view's layout margins (in pixels), so the layout
 * around it follows. Each margin animates from its value at start to the one given; get() builds
 * the animator, which the caller times and starts.
 */
public class ViewObjectAnimator {

    private final View view;
    private final List<PropertyValuesHolder> holders = new ArrayList<>();
    private final List<Animator.AnimatorListener> listeners = new ArrayList<>();

    private ViewObjectAnimator(View view) {
        this.view = view;
    }

    public static ViewObjectAnimator animate(View view) {
        return new ViewObjectAnimator(view);
    }

    public ViewObjectAnimator topMargin(int margin) {
        holders.add(PropertyValuesHolder.ofInt(TOP_MARGIN, margin));
        return this;
    }

    public ViewObjectAnimator bottomMargin(int margin) {
        holders.add(PropertyValuesHolder.ofInt(BOTTOM_MARGIN, margin));
        return this;
    }

    public ViewObjectAnimator addListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
        return this;
    }

    public ObjectAnimator get() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holders.toArray(new PropertyValuesHolder[0]));
        for (Animator.AnimatorListener listener : listeners) {
            animator.addListener(listener);
        }
        return animator;
    }

    private static final Property<View, Integer> TOP_MARGIN = new MarginProperty("topMargin", true);
    private static final Property<View, Integer> BOTTOM_MARGIN = new MarginProperty("bottomMargin", false);

    /**
     * Views without margin params read 0 and ignore writes. Params are changed in place, so a
     * view's own setLayoutParams is not involved.
     */
    private static class MarginProperty extends Property<View, Integer> {
        private final boolean top;

        MarginProperty(String name, boolean top) {
            super(Integer.class, name);
            this.top = top;
        }

        @Override
        public Integer get(View view) {
            if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return 0;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            return top ? params.topMargin : params.bottomMargin;
        }

        @Override
        public void set(View view, Integer value) {
            if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (top) {
                params.topMargin = value;
            } else {
                params.bottomMargin = value;
            }
            view.requestLayout();
        }
    }
}
