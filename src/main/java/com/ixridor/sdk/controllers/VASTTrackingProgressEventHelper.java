package com.ixridor.sdk.controllers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helps with broadcasting progress events.
 *
 * 1st, 2nd and 3rd quartiles are sent only if they were not sent before
 */
public class VASTTrackingProgressEventHelper {

    // Percents variables
    public final static int FIRST_QUARTILE = 25;
    /**
     * Default percent points are always present after reset, even when no progress URLs are
     * registered.
     */
    public final static int MIDPOINT = 50;
    public final static int THIRD_QUARTILE = 75;


    /**
     * Event does not override equals or hashCode, so sentEvents matches by instance.
     */
    EventListener eventListener;

    ArrayList<Event> events;
    Set<Event> sentEvents = new HashSet<Event>();

    public VASTTrackingProgressEventHelper(EventListener listener){
        if(listener == null) throw new IllegalArgumentException("Timing helper cannot function without event listener");
        this.eventListener = listener;

        reset();
    }

    public void registerProgressEvents(Map<String, HashMap<String, ArrayList<String>>> progressTrackingEventMap, String creativeId){
        // Starts from the default quartile points. Points parsed from the creative's keys are then
        // added to them.
        reset();

        if(progressTrackingEventMap == null)return;
        if(progressTrackingEventMap.size() == 0)return;
        if(TextUtils.isEmpty(creativeId)) return;

        HashMap<String, ArrayList<String>> hash = progressTrackingEventMap.get(creativeId);

        if(hash == null) return;

        for(String item : hash.keySet()){
            if(item.contains(VASTTrackingController.TYPE_PROGRESS)){
                Event event = parseProgress(item);
                if(event != null){
                    events.add(event);
                }
            }
        }
    }

    /**
     *
     * @param progress progress_<time/percent>_<type>
     * @return
     */
    Event parseProgress(String progress){
        if(TextUtils.isEmpty(progress)) return null;

        String[] arguments = progress.split("_");
        // Only keys of the form progress_<variable>_<type> are used. A type of "0" is read as TIME
        // and any other type as PERCENT, so it must agree with the value formProgressEvent writes
        // for OffsetType.TIME.
        if(arguments.length == 3){
            try{
                return new Event(
                        arguments[2].equals("0") ? EventType.TIME : EventType.PERCENT,
                        Long.parseLong(arguments[1]));
            }
            catch (NumberFormatException e){
                return null;
            }
        }
        return null;
    }

    /**
     * Resets all states
     */
    public void reset(){
        // This creates new Event instances but does not clear sentEvents.
        events = new ArrayList<Event>(){{
            add(new Event(EventType.PERCENT, FIRST_QUARTILE));
            add(new Event(EventType.PERCENT, MIDPOINT));
            add(new Event(EventType.PERCENT, THIRD_QUARTILE));
        }};
    }

    /**
     * Handles time pulse
     * @param currentTimeMs progress in ms
     * @param totalTimeMs endpoint in ms
     */
    public void handle(long currentTimeMs, long totalTimeMs){

        // Elapsed percent uses integer division. For example, 15000 of 30000 ms gives 50, which
        // fires the 25 and 50 points. A total of 0 or less yields 0.
        long percent = totalTimeMs > 0 ? (currentTimeMs * 100) / totalTimeMs : 0;

        for(Event item : events){

            // skip already sent
            if(sentEvents.contains(item)) continue;

            // skip percent variabled when not needed
            if(item.getType() == EventType.PERCENT && item.getVariable() > percent) continue;

            // skip time variables when not needed
            if(item.getType() == EventType.TIME && item.getVariable() > currentTimeMs) continue;

            // everything is fine, send event
            eventListener.onEventSend(item);
            // Marked after sending, so each point fires at most once per instance.
            sentEvents.add(item);
        }
    }

    public static class Event{
        EventType type;
        long variable;

        public Event(EventType type, long variable){
            this.type = type;
            this.variable = variable;
        }

        public EventType getType(){ return type; }
        public long getVariable(){ return variable; }

        public String toString(){
            return "Event{" +
                    "type=" + type +
                    ", variable=" + variable +
                    '}';
        }
    }

    public enum EventType{PERCENT, TIME}

    public interface EventListener{
        void onEventSend(Event event);
    }
}
