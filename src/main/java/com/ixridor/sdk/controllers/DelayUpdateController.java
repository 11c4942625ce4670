package com.ixridor.sdk.controllers;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs updates a moment later on the message queue of the listener's view, so they reach a
 * container after it has been added and laid out. Every started update runs once; endUpdate drops
 * those still waiting, and after destroy nothing more runs.
 */
public class DelayUpdateController {

    /**
     * Delay of startUpdate(Runnable), in milliseconds.
     */
    public static final int DEFAULT_DELAY = 300;

    public interface Listener {
        View getView();
    }

    private Listener listener;
    private final List<Runnable> pending = new ArrayList<>();

    public DelayUpdateController(Listener listener) {
        this.listener = listener;
    }

    public void startUpdate(Runnable update) {
        startUpdate(update, DEFAULT_DELAY);
    }

    public void startUpdate(final Runnable update, int delayMillis) {
        if (listener == null || update == null) return;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                pending.remove(this);
                update.run();
            }
        };
        pending.add(task);
        listener.getView().postDelayed(task, delayMillis);
    }

    public void endUpdate() {
        if (listener != null) {
            for (Runnable task : pending) {
                listener.getView().removeCallbacks(task);
            }
        }
        pending.clear();
    }

    public void destroy() {
        endUpdate();
        listener = null;
    }
}
