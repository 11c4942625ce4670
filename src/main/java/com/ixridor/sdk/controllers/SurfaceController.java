/*
 * Builds a full-size surface view inside a host view and keeps retrying its creation until the
 * surface reports that it exists. Lifecycle calls drive it: onResume and reAttach build a fresh
 * layout and callback, onPause and destroy tear it down and cancel pending retries. The host is
 * reached only through MandatoryViewEvents, which supplies the context, adds and removes views and
 * schedules the retry runnable. The surface holder callback updates mediaSurfaceState, and
 * OptionalCallbackEvents hears only real changes of that state.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ixridor.sdk.entities.SurfaceState;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

public class SurfaceController {
    /**
     * Controller has to be used for changing Surface View state through
     * forecefully setting it to the top, bottom and recreating.
     *
     */

    OptionalCallbackEvents optionalCallbackEvents;
    MandatoryViewEvents mandatoryViewEvents;
    private final AdformEnum.VideoPlayerType type;

    public static final boolean DEBUG = false;
    SurfaceView surfaceView;
    /**
     * Counts retry runs since the last onResume or reAttach, and sets both the retry delay and the
     * cut-off at MAX_RETRY.
     */
    int retryCount = 0;
    public static final int MAX_RETRY = 20;
    /**
     * Cast to int when the placeholder is built, so 12.7 gives a 12 pixel strip; the two-argument
     * constructor leaves it at 0.
     */
    float bottomMargin;

    private RelativeLayout surfaceContainer;
    SurfaceHolder.Callback mediaSurfaceCallback;
    SurfaceState mediaSurfaceState;
    RelativeLayout frameLayout;

    public SurfaceController(MandatoryViewEvents mandatoryViewEvents, AdformEnum.VideoPlayerType type) {
        this.mandatoryViewEvents = mandatoryViewEvents;
        this.type = type;
    }

    /**
     * @param bottomMargin height of the placeholder left below the surface
     */
    public SurfaceController(MandatoryViewEvents mandatoryViewEvents, float bottomMargin, AdformEnum.VideoPlayerType type) {
        this.bottomMargin = bottomMargin;
        this.mandatoryViewEvents = mandatoryViewEvents;
        this.type = type;
    }

    public void onResume() {
        Log.debugError(DEBUG, "video onResume");
        retryCount = 0;
        // A new callback is needed because destroy cleared the previous one.
        mediaSurfaceCallback = createSurfaceCallback();
        create();
    }

    @NonNull
    private SurfaceHolder.Callback createSurfaceCallback() {
        return new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.debugError(DEBUG, "video surfaceCreated:" + holder.hashCode());
                setMediaSurfaceState(SurfaceState.CREATED);
                // Re-applied on every creation so the surface is again drawn above the window.
                surfaceView.setZOrderOnTop(true);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.debugError(DEBUG, "video surfaceDestroyed:" + holder.hashCode());
                setMediaSurfaceState(SurfaceState.DESTROYED);
            }
        };
    }

    public void onPause() {
        Log.debugError(DEBUG, "video onPause");
        destroy();
    }

    public void reAttach() {
        Log.debugError(DEBUG, "video reAttach");
        // Tearing down first makes create build a new view tree, since create only builds while
        // surfaceView is null.
        destroy();
        retryCount = 0;
        mediaSurfaceCallback = createSurfaceCallback();
        create();
    }


    protected int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    private void moveSurfaceToBackground() {
        surfaceView.setZOrderMediaOverlay(false);
    }

    private void moveSurfaceToForeground() {
        surfaceView.setZOrderMediaOverlay(true);
    }

    /**
     * The layout is built only when no surface exists, but the retry runnable is posted on every
     * call, which keeps the retry loop going.
     */
    private void create() {
        Log.debugError(DEBUG, "create surface [video]: " + surfaceView);
        if (surfaceView == null) {

            frameLayout = new RelativeLayout(mandatoryViewEvents.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            surfaceView = new SurfaceView(mandatoryViewEvents.getContext());

            surfaceView.setZOrderOnTop(true);

            View overlayPlaceholder = new View(mandatoryViewEvents.getContext());
            overlayPlaceholder.setId(Utils.generateViewId());

            frameLayout.setBackgroundColor(getBackgroundColor());

            RelativeLayout.LayoutParams overlayPlaceholderLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) bottomMargin);
            // In the RelativeLayout API, any nonzero value turns a verb rule such as this one on.
            overlayPlaceholderLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            frameLayout.addView(overlayPlaceholder, overlayPlaceholderLP);

            surfaceContainer = new RelativeLayout(mandatoryViewEvents.getContext());
            RelativeLayout.LayoutParams surfaceViewLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            surfaceViewLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            surfaceContainer.addView(surfaceView, surfaceViewLP);
            RelativeLayout.LayoutParams surfaceContainerLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Keeps the surface above the bottom placeholder, so the placeholder's height is the
            // strip left free under the video.
            surfaceContainerLP.addRule(RelativeLayout.ABOVE, overlayPlaceholder.getId());
            frameLayout.addView(surfaceContainer, surfaceContainerLP);

            mandatoryViewEvents.addView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            //Add media surface
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(mediaSurfaceCallback);

            Log.debugError(DEBUG, "created surface " + "[video]");
        }
        // The delay grows with retryCount: run one posts with 0 ms, and run three, with the count
        // at 2, posts with 200 ms.
        mandatoryViewEvents.postDelayed(reCreateRunnable, retryCount * 100);
    }


    public void destroy() {


        Log.debugError(DEBUG, "video surface destroy");
        // Safe to call repeatedly or before create, because a torn-down controller has both fields
        // null.
        if (frameLayout == null) {
            return;
        }
        if (surfaceView == null) {
            return;
        }
        frameLayout.removeAllViews();
        surfaceView.getHolder().removeCallback(mediaSurfaceCallback);
        surfaceView = null;
        mediaSurfaceCallback = null;
        // Clearing the state lets the next retry run see the surface as not created.
        mediaSurfaceState = null;
        mandatoryViewEvents.removeView(frameLayout);
        // Cancels a pending retry so a paused controller does not rebuild itself.
        mandatoryViewEvents.removeCallbacks(reCreateRunnable);
        frameLayout = null;
        surfaceContainer = null;
    }


    /**
     * Updates surface size. To update size properly you have to call inner container resize method also.
     *
     * @param width  new width
     * @param height new height
     */
    public void updateSize(int width, int height) {
        // Does nothing before create or after destroy. The params come from
        // surfaceContainer.addView, so only the surface, not its container, is resized.
        if (surfaceView == null) return;
        if (surfaceView.getLayoutParams() == null) return;
        surfaceView.getLayoutParams().width = width;
        surfaceView.getLayoutParams().height = height;
        surfaceView.requestLayout();
    }


    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public SurfaceState getMediaSurfaceState() {
        return mediaSurfaceState;
    }

    public void setOptionalCallbackEvents(OptionalCallbackEvents optionalCallbackEvents) {
        this.optionalCallbackEvents = optionalCallbackEvents;
    }

    private void setMediaSurfaceState(SurfaceState mediaSurfaceState) {
        // Listeners are told only about real transitions, and repeated callbacks with the same
        // state are dropped.
        if (this.mediaSurfaceState != mediaSurfaceState) {
            this.mediaSurfaceState = mediaSurfaceState;
            if (optionalCallbackEvents != null) {
                optionalCallbackEvents.onSurfaceStateChange(mediaSurfaceState);
            }
        }
    }

    Runnable reCreateRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain stops when the surface is CREATED or retryCount reaches MAX_RETRY, because
            // only a rebuild through create posts the next run.
            if (retryCount < MAX_RETRY) {
                if (mediaSurfaceState != SurfaceState.CREATED) {
                    Log.debugError(DEBUG, "video reCreateRunnable");
                    SurfaceController.this.destroy();
                    mediaSurfaceCallback = createSurfaceCallback();
                    SurfaceController.this.create();
                }
            }
            // Incremented after create has already posted, so each rebuild's delay uses the count
            // from before this run.
            retryCount++;
        }
    };

    public interface OptionalCallbackEvents {
        void onSurfaceStateChange(SurfaceState surfaceState);
    }

    /**
     * Host operations matching a ViewGroup: adding and removing views, posting and cancelling
     * runnables, and giving the context that views are built with.
     */
    public interface MandatoryViewEvents {
        void addView(View view, int flags, ViewGroup.LayoutParams layoutParams);

        void addView(View view, ViewGroup.LayoutParams layoutParams);

        boolean postDelayed(Runnable runnable, long l);

        void removeView(View view);

        boolean removeCallbacks(Runnable runnable);

        Context getContext();
    }
}
