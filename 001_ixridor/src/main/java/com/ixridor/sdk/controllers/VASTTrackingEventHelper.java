package com.ixridor.sdk.controllers;

import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.network.utils.Log;

import java.util.EnumSet;

/**
 * Helps to send events, and makes sure not to send more than once
 */
public class VASTTrackingEventHelper {

    /**
     * Set debug flag to true to log sent events.
     */
    public static final boolean DEBUG = false;

    /**
     * Records every event sent since the last reset; only SEND_ONCE members are suppressed by it.
     */
    final EnumSet<Event> sentRules = EnumSet.noneOf(Event.class);
    final EventListener    listener;

    public enum Event{
        PROGRESS(VASTTrackingController.TYPE_PROGRESS),
        CREATEVIEW(VASTTrackingController.TYPE_CREATEVIEW),
        START(VASTTrackingController.TYPE_START),
        FIRST_QUARTILE(VASTTrackingController.TYPE_FIRST_QUARTILE),
        MIDPOINT(VASTTrackingController.TYPE_MIDPOINT),
        THIRD_QUARTILE(VASTTrackingController.TYPE_THIRD_QUARTILE),
        COMPLETE(VASTTrackingController.TYPE_COMPLETE),
        MUTE(VASTTrackingController.TYPE_MUTE),
        UNMUTE(VASTTrackingController.TYPE_UNMUTE),
        PAUSE(VASTTrackingController.TYPE_PAUSE),
        REWIND(VASTTrackingController.TYPE_REWIND),
        RESUME(VASTTrackingController.TYPE_RESUME),
        FULLSCREEN(VASTTrackingController.TYPE_FULLSCREEN),
        EXIT_FULLSCREEN(VASTTrackingController.TYPE_EXIT_FULLSCREEN),
        CLOSE(VASTTrackingController.TYPE_CLOSE),
        CLOSELINEAR(VASTTrackingController.TYPE_CLOSELINEAR),
        SKIP(VASTTrackingController.TYPE_SKIP);

        /**
         * toString returns this VAST string; name() still returns the constant name, such as
         * "FIRST_QUARTILE".
         */
        String name;

        Event(String name){this.name = name;}

        public String toString() {
            return name;
        }

        public final static EnumSet<Event> ALL = EnumSet.allOf(Event.class);
        public final static EnumSet<Event> SEND_ONCE;

        static{
            // Lifecycle milestones fire at most once per reset. Mute, pause, resume, fullscreen,
            // skip and similar events fire on every call.
            SEND_ONCE = EnumSet.of(CREATEVIEW, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, CLOSE, CLOSELINEAR, COMPLETE);
        }
    }

    public VASTTrackingEventHelper(EventListener listener){
        if(listener == null) throw new IllegalArgumentException("Tracking helper cannot function properly without event listener");

        this.listener = listener;
    }

    /**
     * Does not make send event, but just sends broadcast.
     * But first, it checks if hasn't been played and played rules.
     * @param event
     */
    public void sendEvent(Event event){
        if(event == null){
            return;
        }

        // prevent from sending more than once
        if(Event.SEND_ONCE.contains(event) && sentRules.contains(event)){
            return;
        }

        sentRules.add(event);
        listener.onEventSend(event);

        Log.debugError(DEBUG, event.toString());
    }

    /**
     * Sends progress event to broadcaster
     * @param event
     */
    public void sendProgressEvent(VASTTrackingProgressEventHelper.Event event){
        if(event == null){
            return;
        }

        if(event.getType() == null){
            return;
        }

        // Progress events are not deduplicated here; VASTTrackingProgressEventHelper sends each
        // point once.
        sentRules.add(Event.PROGRESS);

        // form progress event
        String progress = VASTTrackingController.formProgressEvent(
                event.getType() == VASTTrackingProgressEventHelper.EventType.TIME ? VASTTrackingEvents.VASTTracking.OffsetType.TIME : VASTTrackingEvents.VASTTracking.OffsetType.PERCENT,
                event.getVariable());

        // send event
        listener.onProgressEventSend(progress);
        Log.debugError(DEBUG, progress);
    }

    public void reset(){
        // Clearing lets once-only events fire again, for example on replay.
        sentRules.clear();
    }

    public interface EventListener{
        /**
         * Sends event
         * @param event
         */
        void onEventSend(Event event);

        /** Sends progress event
         * @param event progress_<time/percent>_<type>
         */
        void onProgressEventSend(String event);
    }
}
