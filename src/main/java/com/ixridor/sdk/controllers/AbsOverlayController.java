/*
 * Base for a video player's control overlay. It inflates the layout chosen by a subclass-provided
 * AbsOverlayBehavior, then shows or hides the behavior's views by the ViewShowRule that each view
 * id maps to. Touch events from the behavior reach touchEventHandling, which shows the overlay on
 * press and, on release, starts a 4-second timer that hides it. alwaysShow starts true and is not
 * changed in this class, so dimming, locking and touch handling stay off unless a subclass clears
 * it. A positive skip offset keeps the skip view hidden in show passes and lets updateTime turn it
 * into a countdown.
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
import android.widget.TextView;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.components.AbsOverlayBehavior;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.utils.Log;

import java.util.EnumSet;

public abstract class AbsOverlayController {
    public static final boolean DEBUG = true;
    public static final String INSTANCE_LOCK = "INSTANCE_LOCK";
    public static final String INSTANCE_SHOWING = "INSTANCE_SHOWING";
    private static final int DEFAULT_USER_INACTIVE_TIME = 4000; // 4 sec.
    protected final AdformEnum.VideoPlayerType playerType;
    protected EnumSet<ViewShowRule> showRules = ViewShowRule.ALL;
    /**
     * Maps a view id to the rule that governs that view, and is filled by the behavior in the
     * constructor. Views with no entry are set GONE by every show and hide pass.
     */
    protected SparseArray<ViewShowRule> viewRuleBind;
    protected AdformEnum.VideoPlayerSkinType videoPlayerSkinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
    protected VideoOverlayController.Listener listener;
    protected AbsOverlayBehavior overlayBehavior;
    /**
     * showing records whether the views were last shown or hidden. lock blocks show() and touch
     * handling.
     */
    protected boolean lock, showing = true, alwaysShow = true;
    private long skipOffsetSeconds;
    private final transient Context context;
    private transient Handler inactiveHandler;

    /**
     * Order matters: the behavior must exist before its layout id is inflated into layout, and
     * components and rules are bound only after inflation. optionalEventListener is a field
     * initializer, so it is already non-null when it is passed here.
     */
    public AbsOverlayController(Context context, ViewGroup layout, VideoOverlayController.Listener listener,
                                AdformEnum.VideoPlayerSkinType videoPlayerSkinType, AdformEnum.VideoPlayerType playerType) {
        this.context = context;
        this.listener = listener;
        this.playerType = playerType;
        if (videoPlayerSkinType != null) {
            this.videoPlayerSkinType = videoPlayerSkinType;
        }

        // Bound to the constructing thread's looper, and used only for the delayed hide.
        inactiveHandler = new Handler();
        viewRuleBind = new SparseArray<>();
        overlayBehavior = initBehavior();
        inflateLayout(overlayBehavior.getOverlayLayout(), layout);
        overlayBehavior.initComponents(layout);
        overlayBehavior.initShowRules(viewRuleBind);
        overlayBehavior.setOverlayListener(listener);
        overlayBehavior.setOptionalEventListener(optionalEventListener);
    }

    protected abstract AbsOverlayBehavior initBehavior();

    /**
     * Sets which overlay views are visible. The skip view stays hidden while a skip offset is set.
     */
    public void setShowRules(EnumSet<ViewShowRule> rules, long skipOffsetTimeSec) {
        this.showRules = rules;
        for (View view : overlayBehavior.getComponentList()) {
            if (view != null) {
                ViewShowRule rule = viewRuleBind.get(view.getId());
                if (rule == ViewShowRule.SKIP && skipOffsetTimeSec > 0) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility((rule != null && showRules.contains(rule)) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Ignored while alwaysShow is set. Locking while shown hides the views at once, without
     * animation; unlocking does not show them again.
     */
    public void setLock(boolean lock) {
        if (alwaysShow) return;
        this.lock = lock;
        if (lock && showing)
            hideOverlay(false, overlayBehavior.getComponentList());
    }

    /**
     * Passes the skip offset so that the skip view stays hidden here and only updateTime reveals
     * it.
     */
    public void show() {
        if (lock) return;
        showOverlay(skipOffsetSeconds, overlayBehavior.getComponentList());
        if (!alwaysShow) {
            startDimCounter();
        }
    }

    /**
     * Handle on touch overlay events that are transmitted from the overlay that is stretched over a video
     */
    public void touchEventHandling(MotionEvent event) {
        if (lock || alwaysShow) return;
        // A press shows the overlay and cancels any pending hide; a release restarts the
        // countdown.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.debugError(DEBUG, "MotionEvent.ACTION_DOWN");
            showOverlay(skipOffsetSeconds, overlayBehavior.getComponentList());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.debugError(DEBUG, "MotionEvent.ACTION_UP");
            startDimCounter();
        }
    }

    final AbsOverlayBehavior.OptionalEventListener optionalEventListener = new AbsOverlayBehavior.OptionalEventListener() {
        @Override
        public void onTouchEvent(MotionEvent motionEvent) {
            touchEventHandling(motionEvent);
        }
    };

    View inflateLayout(int layoutId, ViewGroup layout) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutId, layout, true);
    }

    /**
     * Clearing every pending callback first means only the latest countdown runs, so each release
     * restarts the full 4000 ms.
     */
    void startDimCounter() {
        if (alwaysShow) {
            return;
        }
        inactiveHandler.removeCallbacksAndMessages(null);
        inactiveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideOverlay(true, overlayBehavior.getComponentList());
            }
        }, DEFAULT_USER_INACTIVE_TIME);
    }

    /**
     * Cancels any pending hide first, so an earlier timer cannot hide views that were just shown.
     */
    void showOverlay(long skipOffsetSeconds, View... viewsToShow) {
        inactiveHandler.removeCallbacksAndMessages(null);
        showing = true;
        for (View view : viewsToShow) {
            if (view != null) {
                ViewShowRule rule = viewRuleBind.get(view.getId());
                if (rule == ViewShowRule.SKIP && skipOffsetSeconds > 0) {
                    view.setVisibility(View.GONE);
                } else if ((rule == null || !showRules.contains(rule))) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Views allowed by the rules become INVISIBLE and keep their space, with an optional fade; all
     * others become GONE.
     */
    void hideOverlay(boolean withAnim, View... viewsToDim) {
        if (alwaysShow) {
            return;
        }
        for (View view : viewsToDim) {
            if (view != null) {
                ViewShowRule rule = viewRuleBind.get(view.getId());
                if (rule == null || !showRules.contains(rule)) {
                    view.setVisibility(View.GONE);
                } else {
                    if (withAnim) {
                        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                    }
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
        showing = false;
    }

    /**
     * Only lock and showing are saved, and restoring sets those fields without changing view
     * visibility. A null bundle leaves the state unchanged.
     */
    public Bundle saveInstance() {
        Bundle state = new Bundle();
        state.putBoolean(INSTANCE_LOCK, lock);
        state.putBoolean(INSTANCE_SHOWING, showing);
        return state;
    }

    public void restoreInstance(Bundle savedState) {
        if (savedState == null) return;
        this.lock = savedState.getBoolean(INSTANCE_LOCK);
        this.showing = savedState.getBoolean(INSTANCE_SHOWING);
    }

    public void setSkipOffsetSeconds(long skipOffsetSeconds) {
        this.skipOffsetSeconds = skipOffsetSeconds;
    }

    public long getSkipOffsetSeconds() {
        return skipOffsetSeconds;
    }

    /**
     * Converts milliseconds to whole seconds by integer division. Example: with an offset of 5 s
     * at 2300 ms it shows 5 - 2 = 3, and from 5000 ms on it shows the skip label. It acts only
     * when an offset is set and SKIP is in showRules, and it casts that view to TextView.
     */
    public void updateTime(long currentTimePoint, long videoDuration) {
        if (skipOffsetSeconds > 0) {
            for (View view : overlayBehavior.getComponentList()) {
                ViewShowRule rule = viewRuleBind.get(view.getId());
                if (rule == ViewShowRule.SKIP && showRules.contains(rule)) {
                    view.setVisibility(View.VISIBLE);
                    if (currentTimePoint / 1000 >= skipOffsetSeconds) {
                        ((TextView) view).setText(R.string.adform_skip);
                    } else {
                        long skipTime = skipOffsetSeconds - (((int) currentTimePoint) / 1000);
                        ((TextView) view).setText(String.valueOf(skipTime));
                    }
                }
            }
        }
    }


    /**
     * Each value names one overlay control. The static sets are presets for setShowRules, and ALL
     * is the default; e.g. RESET allows only the background and play views.
     */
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
        public static final EnumSet<ViewShowRule> ALL_WO_SKIP = EnumSet.of(BACKGROUND, PLAY, START_TIME, SEEK, END_TIME, AUDIO, FULLSCREEN);
        public static final EnumSet<ViewShowRule> ALL_WO_FULLSCREEN = EnumSet.of(BACKGROUND, PLAY, START_TIME, SEEK, END_TIME, AUDIO, SKIP);
        public static final EnumSet<ViewShowRule> ALL_WO_SKIP_FULLSCREEN = EnumSet.of(BACKGROUND, PLAY, START_TIME, SEEK, END_TIME, AUDIO);
        public static final EnumSet<ViewShowRule> UNAVAILABLE = EnumSet.of(BACKGROUND);
        public static final EnumSet<ViewShowRule> RESET = EnumSet.of(BACKGROUND, PLAY);
    }
}
