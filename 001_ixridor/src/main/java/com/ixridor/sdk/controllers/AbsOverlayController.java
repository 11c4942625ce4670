/*
 * Base class for video player overlays that show control views and can hide them after a period of
 * inactivity. The constructor gets a behavior from the subclass, inflates its layout into the
 * parent, and lets it register its components and fill viewRuleBind, which maps view ids to
 * ViewShowRule values. A component is shown only when its bound rule is in showRules; components
 * with no rule are always GONE. When alwaysShow is false, a touch-down shows the controls and a
 * touch-up starts a 4000 ms timer that fades them out. lock blocks both touches and show(). Only
 * lock and showing go into a Bundle.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.ixridor.sdk.components.AbsOverlayBehavior;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.utils.Log;

import java.util.EnumSet;

public abstract class AbsOverlayController {

    public static final boolean DEBUG = false;
    public static final String INSTANCE_LOCK = "INSTANCE_LOCK";
    public static final String INSTANCE_SHOWING = "INSTANCE_SHOWING";
    //---------
    private static final int DEFAULT_USER_INACTIVE_TIME = 4000; /* in ms */

    /**
     * Starts as ALL, so every component with a bound rule can be shown.
     */
    protected EnumSet<ViewShowRule> showRules = ViewShowRule.ALL;
    /**
     * Keyed by view id and filled by the behavior in the constructor. Every visibility decision
     * below looks up rules here.
     */
    protected SparseArray<ViewShowRule> viewRuleBind;
    protected AdformEnum.VideoPlayerSkinType videoPlayerSkinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
    protected AbsOverlayBehavior overlayBehavior;
    protected VideoOverlayController.Listener listener;
    /*
     * If lock is true, no touches are processed
     */
    protected boolean lock;
    protected boolean showing = true;
    /**
     * While this is true (its starting value), setLock, touch handling, the timer and hiding all
     * return early.
     */
    protected boolean alwaysShow = true;
    /**
     * Bound to the constructing thread's looper. Because each post first clears earlier ones, at
     * most one hide runnable is pending.
     */
    private transient Handler inactiveHandler;
    private final transient Context context;

    public AbsOverlayController(Context context, ViewGroup parent, VideoOverlayController.Listener listener, AdformEnum.VideoPlayerSkinType playerSkinType) {
        this.context = context;
        this.listener = listener;
        if (playerSkinType != null) {
            this.videoPlayerSkinType = playerSkinType;
        }
        inactiveHandler = new Handler();
        viewRuleBind = new SparseArray<>();

        // initBehavior runs inside the superclass constructor, before the subclass's own field
        // initializers, so a subclass must not rely on its fields there. Rules must be bound here
        // before any show or hide call looks them up.
        overlayBehavior = initBehavior();
        inflateLayout(overlayBehavior.getOverlayLayout(), parent);
        overlayBehavior.initComponents(parent);
        overlayBehavior.initShowRules(viewRuleBind);
        overlayBehavior.setOverlayListener(listener);
        overlayBehavior.setOptionalEventListener(optionalEventListener);
    }

    protected abstract AbsOverlayBehavior initBehavior();

    /**
     * Sets show rules.
     *
     * @param rules the rules
     */
    public void setShowRules(EnumSet<ViewShowRule> rules) {
        // Applies at once as VISIBLE or GONE, whatever the current showing state is.
        showRules = rules;
        for (View child : overlayBehavior.getComponentList()) {
            if (child != null) {
                ViewShowRule viewRule = viewRuleBind.get(child.getId());
                child.setVisibility(viewRule != null && showRules.contains(viewRule) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sets lock.
     *
     * @param lock the lock
     */
    public void setLock(boolean lock) {
        // Lock mean already show
        if (alwaysShow) return;

        // Locking while the overlay is shown hides it at once without the fade. Unlocking does not
        // show it again.
        this.lock = lock;
        if (lock && showing) {
            hideOverlay(false, overlayBehavior.getComponentList());
        }
    }

    /**
     * Show.
     */
    public void show() {
        if (lock) return;

        showOverlay(overlayBehavior.getComponentList());
        if (!alwaysShow) {
            // Starting the timer after showing means the controls fade out 4000 ms later unless a
            // touch restarts the timer.
            startDimCounter();
        }
    }

    /**
     * Touch event handling.
     */
    public void touchEventHandling(MotionEvent event) {
        if (lock) return;
        if (alwaysShow) return;

        // Only DOWN and UP are handled; MOVE and CANCEL are ignored. So the controls stay up while
        // a finger is down and fade 4000 ms after it lifts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.debugError(DEBUG, "MotionEvent.ACTION_DOWN");
            showOverlay(overlayBehavior.getComponentList());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.debugError(DEBUG, "MotionEvent.ACTION_UP");
            startDimCounter();
        }
    }

    /**
     * The Optional event listener.
     */
    final AbsOverlayBehavior.OptionalEventListener optionalEventListener = new AbsOverlayBehavior.OptionalEventListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            touchEventHandling(event);
        }
    };

    /**
     * Inflate layout view.
     *
     * @param layoutId the layout id
     * @param parent   the parent
     * @return the view
     */
    View inflateLayout(int layoutId, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutId, parent, true);
    }

    //---------------------------------
    // TIMER
    //---------------------------------

    /**
     * Initialize dimming display timer
     */
    void startDimCounter() {
        if (alwaysShow) return;

        // Clearing first lets only the latest timer fire. For example, two taps one second apart
        // hide the controls 4000 ms after the second tap.
        inactiveHandler.removeCallbacksAndMessages(null);
        inactiveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideOverlay(true, overlayBehavior.getComponentList());
            }
        }, DEFAULT_USER_INACTIVE_TIME);
    }

    //---------------------------------
    // HELPER
    //---------------------------------
    void showOverlay(View... views) {
        // Cancels any pending hide, so an older timer cannot hide controls that were just shown.
        inactiveHandler.removeCallbacksAndMessages(null);

        showing = true;
        for (View child : views) {
            if (child != null) {
                ViewShowRule viewRule = viewRuleBind.get(child.getId());
                if (viewRule != null && showRules.contains(viewRule)) {
                    child.setVisibility(View.VISIBLE);
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        }
    }

    void hideOverlay(boolean smooth, View... views) {
        if (alwaysShow) return;

        for (View child : views) {
            if (child != null) {
                ViewShowRule viewRule = viewRuleBind.get(child.getId());
                if (viewRule != null && showRules.contains(viewRule)) {
                    if (smooth) {
                        child.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                    }
                    // INVISIBLE keeps the layout space of ruled views during the fade. Views
                    // without an allowed rule are made GONE instead.
                    child.setVisibility(View.INVISIBLE);
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        }
        showing = false;
    }

    //---------------------------------
    // INSTANCE
    //---------------------------------
    public Bundle saveInstance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(INSTANCE_LOCK, lock);
        bundle.putBoolean(INSTANCE_SHOWING, showing);
        return bundle;
    }

    /**
     * Only the two flags are restored; view visibility is not touched here. A null bundle leaves
     * the state unchanged.
     */
    public void restoreInstance(Bundle bundle) {
        if (bundle == null) return;
        lock = bundle.getBoolean(INSTANCE_LOCK);
        showing = bundle.getBoolean(INSTANCE_SHOWING);
    }

    //---------------------------------
    // INNER CLASS
    //---------------------------------

    public enum ViewShowRule {
        SKIP,
        BACKGROUND,
        PLAY,
        START_TIME,
        SEEK,
        END_TIME,
        AUDIO,
        FULLSCREEN;

        public static final EnumSet<ViewShowRule> ALL = EnumSet.allOf(ViewShowRule.class);
        /**
         * Every rule except SKIP.
         */
        public static final EnumSet<ViewShowRule> ALL_WO_SKIP = EnumSet.of(
                BACKGROUND,
                PLAY,
                START_TIME, SEEK, END_TIME,
                AUDIO,
                FULLSCREEN
        );
        public static final EnumSet<ViewShowRule> UNAVAILABLE = EnumSet.of(
                BACKGROUND
        );
        /**
         * Background and play button only.
         */
        public static final EnumSet<ViewShowRule> RESET = EnumSet.of(
                BACKGROUND,
                PLAY
        );
    }

}
