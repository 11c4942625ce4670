package com.ixridor.sdk.controllers;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Base loader controller which handles activity lifecycle states.
 */
public abstract class StatefullLoaderController extends AbsLoaderController implements Serializable {

    /**
     * Load screen related events.
     */
    public enum WorldState {
        UNINITIALIZED(-1),
        RESUMED(0),
        PAUSED(1);

        private int value;

        WorldState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any unknown value, including -1, maps to UNINITIALIZED.
         */
        public static WorldState parseType(int value) {
            switch (value) {
                case 0:
                    return RESUMED;
                case 1:
                    return PAUSED;
                default:
                    return UNINITIALIZED;
            }
        }
    }
    /**
     * Transient, so after deserialization this stays null until setContext() is called.
     */
    protected transient Context context;


    WorldState worldState = WorldState.UNINITIALIZED;

    /**
     * State full base loader controller constructor.
     *
     * @param context calling object context
     */
    protected StatefullLoaderController(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Calls load only if own {@link #load()} method was called first and then {@link #worldState} is set to {@link WorldState#RESUMED}
     */
    @Override
    public void load() {
        // The request is recorded even when nothing can run yet. A load only happens while the
        // state is RESUMED.
        inLoad = true;
        if (worldState == WorldState.RESUMED) {
            // Outside debug mode with an empty ad tag, loading is skipped until a device id exists
            // or is flagged ready. Every other case goes to onDebugLoad().
            if (!debug && TextUtils.isEmpty(adTag)) {
                if (deviceId != null || isDeviceIdReady) {
                    onLoad();
                }
            } else {
                onDebugLoad();
            }
        }
    }


    /**
     * Changes controller to resumed state and reloads advertising id.
     */
    public void onResume() {
        // The advertising id reload is started before switching state. Resuming alone never calls
        // load().
        reloadAdvertisingId(context);
        worldState = WorldState.RESUMED;
    }

    /**
     * Changes controller to paused state.
     */
    public void onPause() {
        worldState = WorldState.PAUSED;
    }

    /**
     * Retrieves controller state.
     * @return {@link #worldState}
     */
    public WorldState getWorldState() {
        return worldState;
    }


    /**
     * Set context.
     * @param context context
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
