/*
 * Decides which player events get reported and passes them to an EventListener. sendEvent records
 * each event in sentRules and drops repeats of any SEND_ONCE event until reset clears the record.
 * Events outside SEND_ONCE pass every time. sendProgressEvent turns a progress event's type into
 * the VAST offset type and builds the name with VASTTrackingController.formProgressEvent. That way
 * the listener receives the same key the tracking URLs were stored under.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.network.utils.Log;

import java.util.EnumSet;

public class VASTTrackingEventHelper
{
    public static final boolean DEBUG = false;

    public static enum Event {
        PROGRESS("progress"),
        CREATEVIEW("creativeView"),
        START("start"),
        FIRST_QUARTILE("firstQuartile"),
        MIDPOINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        MUTE("mute"),
        UNMUTE("unmute"),
        PAUSE("pause"),
        REWIND("rewind"),
        RESUME("resume"),
        FULLSCREEN("fullscreen"),
        EXIT_FULLSCREEN("exitFullscreen"),
        CLOSE("close"),
        CLOSELINEAR("closeLinear"),
        SKIP("skip");

        public static final EnumSet<Event> ALL = EnumSet.allOf(Event.class);
        // events that are sent only once until reset
        public static final EnumSet<Event> SEND_ONCE = EnumSet.of(CREATEVIEW, START, FIRST_QUARTILE, MIDPOINT,
                THIRD_QUARTILE, CLOSE, CLOSELINEAR, COMPLETE);

        String name;

        /**
         * name is the VAST event string that toString returns. It equals the matching TYPE_
         * constant in VASTTrackingController, so it can serve as a tracking lookup key.
         */
        Event(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static interface EventListener {
        void onEventSend(Event event);
        void onProgressEventSend(String event);
    }

    /**
     * Records every event passed to sendEvent. Membership only blocks repeats for events in
     * SEND_ONCE.
     */
    final EnumSet<Event> sentRules = EnumSet.noneOf(Event.class);

    final EventListener listener;

    public VASTTrackingEventHelper(EventListener listener) {
        // Rejected at construction because both send methods call the listener without a null
        // check.
        if ( listener == null )
            throw new IllegalArgumentException("Tracking helper cannot function properly without event listener");

        this.listener = listener;
    }

    public void sendEvent(Event event) {
        if ( event == null )
            return;

        // For example, a second START is dropped until reset, while PAUSE is forwarded on every
        // call.
        if ( Event.SEND_ONCE.contains(event) && sentRules.contains(event) )
            return;

        sentRules.add(event);
        listener.onEventSend(event);

        Log.debugError(DEBUG, event.toString());
    }

    public void sendProgressEvent(VASTTrackingProgressEventHelper.Event progressEvent) {
        if ( progressEvent == null )
            return;

        if ( progressEvent.getType() == null )
            return;

        // PROGRESS is not in SEND_ONCE, so this mark never blocks later progress events.
        sentRules.add(Event.PROGRESS);

        final VASTTrackingProgressEventHelper.EventType type = progressEvent.getType();

        // Any type other than TIME maps to PERCENT.
        final VASTTrackingEvents.VASTTracking.OffsetType offsetType = type == VASTTrackingProgressEventHelper.EventType.TIME
                ? VASTTrackingEvents.VASTTracking.OffsetType.TIME
                : VASTTrackingEvents.VASTTracking.OffsetType.PERCENT;

        String response = VASTTrackingController.formProgressEvent(offsetType, progressEvent.getVariable());

        listener.onProgressEventSend(response);

        Log.debugError(DEBUG, response);
    }

    public void reset() {
        sentRules.clear();
    }
}
