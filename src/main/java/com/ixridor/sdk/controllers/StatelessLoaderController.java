/*
 * Loads on every load call with no lifecycle gating: debug mode goes to onDebugLoad, and otherwise
 * onLoad runs only once the device id is ready.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import java.io.Serializable;

public abstract class StatelessLoaderController extends AbsLoaderController implements Serializable {


    protected StatelessLoaderController(Context context) {
        super(context);
    }

    @Override
    public void load() {
        inLoad = true;

        if(debug) {
            onDebugLoad();
        } else if(isDeviceIdReady) {
            onLoad();
        }

    }
}
