package com.ixridor.sdk.example;

import android.app.Application;

import com.ixridor.sdk.utils.AdApplicationService;

/**
 * The app's Application: it keeps the SDK's ad service, which expanded, resized and full screen
 * ads reach through the application context.
 */
public class ExampleApplication extends Application implements AdApplicationService.ServiceListener {

    private final AdApplicationService adService = AdApplicationService.init();

    @Override
    public AdApplicationService getAdService() {
        return adService;
    }
}
