package com.ixridor.sdk.controllers;

import android.content.Context;

/**
 * RefreshController of a view that loads its ad another way (AdInlinePager) and must not
 * refresh: loads and service starts do nothing, so no refresh service ever runs.
 */
public class EmptyRefreshController extends RefreshController {

    public EmptyRefreshController(Context context) {
        super(context, null, null);
    }

    @Override
    protected void onLoad() {
    }

    @Override
    protected void onDebugLoad() {
    }

    @Override
    public void startService() {
    }
}
