package com.ixridor.sdk.controllers;

/**
 * Passes an activity container's resume and pause to its VisibilityStateController a moment later.
 * A newer call replaces one still waiting, so a pause quickly followed by a resume (e.g. a
 * rotation) reports no visibility change.
 */
public class DelayVisibilityController {

    public static final int DELAY = DelayUpdateController.DEFAULT_DELAY;

    private DelayUpdateController.Listener listener;
    private Runnable pending;

    public DelayVisibilityController(DelayUpdateController.Listener listener) {
        this.listener = listener;
    }

    public void execOnResume(final VisibilityStateController visibilityStateController) {
        post(new Runnable() {
            @Override
            public void run() {
                pending = null;
                visibilityStateController.onResume();
            }
        });
    }

    public void execOnPause(final VisibilityStateController visibilityStateController) {
        post(new Runnable() {
            @Override
            public void run() {
                pending = null;
                visibilityStateController.onPause();
            }
        });
    }

    private void post(Runnable runnable) {
        if (listener == null) return;
        if (pending != null) listener.getView().removeCallbacks(pending);
        pending = runnable;
        listener.getView().postDelayed(runnable, DELAY);
    }

    public void destroy() {
        if (listener != null && pending != null) listener.getView().removeCallbacks(pending);
        pending = null;
        listener = null;
    }
}
