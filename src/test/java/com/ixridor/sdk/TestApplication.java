package com.ixridor.sdk;

import android.app.Application;

import com.ixridor.sdk.utils.AdApplicationService;

/**
 * The app's part that the SDK asks of it: an Application that holds the ad service. Every test runs
 * with it (robolectric.properties).
 */
public class TestApplication extends Application implements AdApplicationService.ServiceListener {

    private final AdApplicationService service = AdApplicationService.init();

    @Override
    public AdApplicationService getAdService() {
        return service;
    }
}
