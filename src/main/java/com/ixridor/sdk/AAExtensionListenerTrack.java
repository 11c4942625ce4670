/*
 * Turns Adobe analytics track events into tracking SDK track points and hands each one to the
 * bridge. The event action becomes the section name, and the context data section supplies every
 * other field. Events missing mandatory data are logged as warnings and dropped.
 */
package com.ixridor.sdk;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.ExtensionApi;
import com.adobe.marketing.mobile.ExtensionListener;

import java.util.Map;

class AAExtensionListenerTrack extends ExtensionListener {

    public static final String EVENT_TYPE = "com.adobe.eventtype.generic.track";
    public static final String EVENT_SOURCE = "com.adobe.eventsource.requestcontent";

    private static final String EVENT_NAME = "Analytics Track";
    private static final String EVENT_DATA_KEY_ACTION = "action";


    AAExtensionListenerTrack(ExtensionApi extensionApi, String type, String source) {
        super(extensionApi, type, source);
    }

    @Override
    public void hear(final Event event) {
        final String eventName = event.getName();

        if (EVENT_NAME.equals(eventName)) {
            Map<String, Object> data = event.getEventData();

            // Try to extract section-name not to worry about it missing in the event
            String eventAction = null;
            // An absent action leaves eventAction null, and toTrackPoint rejects that with the
            // IllegalArgumentException caught below.
            if (data.containsKey(EVENT_DATA_KEY_ACTION)) {
                eventAction = (String) data.get(EVENT_DATA_KEY_ACTION);
            }

            // toTrackPoint function only needs the contents of "context-data" section anyway
            Map<String, Object> contextData = AdformAdobeEventConverter.toContextData(data);
            // toTrackPoint throws when the action or a numeric trackPointId is missing, e.g. a
            // trackPointId of "abc". The catch keeps that exception from leaving hear.
            try {
                final TrackPoint tp = AdformAdobeEventConverter.toTrackPoint(eventAction, contextData);
                AdformAdobeBridge.getInstance().sendTrackPoint(tp);
            } catch (IllegalArgumentException e) {
                AALogger.w("Missing mandatory data! ", e);
            }
        }
    }

}
