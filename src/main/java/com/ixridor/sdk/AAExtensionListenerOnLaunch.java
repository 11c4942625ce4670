/*
 * Reacts to Adobe configuration response events by reading an integer tracking id from the event
 * data and storing it in a static field that getTrackingId exposes. When the event has the
 * expected name and a usable id, it asks the shared bridge to start tracking with the host
 * application.
 */
package com.ixridor.sdk;

import android.app.Application;

import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.ExtensionApi;
import com.adobe.marketing.mobile.ExtensionListener;
import com.adobe.marketing.mobile.MobileCore;

class AAExtensionListenerOnLaunch extends ExtensionListener {

    /**
     * Shared by all instances and overwritten by every heard event before the name check, so a
     * later event without a parseable id resets it to Consts.NO_ID.
     */
    private static int lastTrackingId = Consts.NO_ID;
    public static final String EVENT_TYPE = "com.adobe.eventtype.configuration";
    public static final String EVENT_SOURCE = "com.adobe.eventsource.responsecontent";
    public static final String EVENT_NAME = "Configuration Response Event";
    public static final String DATA_KEY_TRACKING_ID = "trackingId";


    AAExtensionListenerOnLaunch(final ExtensionApi extensionApi, final String type, final String source) {
        super(extensionApi, type, source);
    }

    @Override
    public void hear(final Event event) {
        final String eventName = event.getName();
        final int trackingId = AdformAdobeEventConverter.eventExtractTrackingId(event.getEventData());

        lastTrackingId = trackingId;
        if (EVENT_NAME.equals(eventName) && trackingId != Consts.NO_ID) {
            Application mobileApp = MobileCore.getApplication();
            if (mobileApp != null) {
                AdformAdobeBridge.getInstance().startTracking(mobileApp, trackingId);
            }
        }
    }

    public static int getTrackingId() {
        return lastTrackingId;
    }
}
