/*
 * Adds a resumed/paused state so that loading is deferred until resumed. load marks the request
 * and runs only in RESUMED, and onResume replays a marked request. Nothing in this class clears
 * inLoad, so each onResume after a load request calls load again.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import java.io.Serializable;

public abstract class StatefullLoaderController extends AbsLoaderController implements Serializable {

    public enum WorldState {
        UNINITIALIZED(-1),
        RESUMED(0),
        PAUSED(1);

        private int value;

        private WorldState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps 0 and 1 back to their states; any other value, including -1, gives UNINITIALIZED.
         */
        public static WorldState parseType(int status) {
            switch (status) {
                case 0:
                    return RESUMED;
                case 1:
                    return PAUSED;
                default:
                    return UNINITIALIZED;
            }
        }
    }

    WorldState worldState = WorldState.UNINITIALIZED;

    protected StatefullLoaderController(Context context) {
        super(context);
    }


    @Override
    public void load() {
        inLoad = true;

        if (worldState == WorldState.RESUMED) {
            if (debug) {
                onDebugLoad();
            } else if (isDeviceIdReady) {
                onLoad();
            }
        }
    }

    public void onResume() {
        worldState = WorldState.RESUMED;
        if (isInLoad()) {
            load();
        }
    }

    public void onPause() {
        worldState = WorldState.PAUSED;
    }


    public WorldState getWorldState() {
        return worldState;
    }
}
