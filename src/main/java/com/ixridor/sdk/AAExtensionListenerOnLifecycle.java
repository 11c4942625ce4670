/*
 * Forwards Adobe lifecycle request events to the shared bridge: the resume name maps to onResume
 * with the host application, and the pause name maps to onPause. Any other name is only logged,
 * and only in debug builds.
 */
package com.ixridor.sdk;

import android.app.Application;

import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.ExtensionApi;
import com.adobe.marketing.mobile.ExtensionListener;
import com.adobe.marketing.mobile.MobileCore;

class AAExtensionListenerOnLifecycle extends ExtensionListener {
    public static final String EVENT_TYPE = "com.adobe.eventtype.generic.lifecycle";
    public static final String EVENT_SOURCE = "com.adobe.eventsource.requestcontent";

    public static final String EVENT_NAME_RESUME = "LifecycleResume";
    public static final String EVENT_NAME_PAUSE = "LifecyclePause";


    AAExtensionListenerOnLifecycle(ExtensionApi extensionApi, final String extensionType, final String extensionSource) {
        super(extensionApi, extensionType, extensionSource);
    }

    @Override
    public void hear(final Event event) {
        final String eventName = event.getName();

        if (EVENT_NAME_RESUME.equals(eventName)) {
            Application app = MobileCore.getApplication();
            // The application is passed on as fetched; the bridge posts the resume call to the
            // main thread instead of running it here.
            AdformAdobeBridge.getInstance().onResume(app);
        } else if (EVENT_NAME_PAUSE.equals(eventName)) {
            AdformAdobeBridge.getInstance().onPause();
        } else {
            AALogger.d("Unrecognized life-cycle event");
        }
    }

}
