/*
 * Collects VAST tracking URLs from parsed ad entities and requests them with GET when the matching
 * event fires. The register methods fill four collections: impression and error URL lists, a map
 * from creative id to event type to URLs, and a map from creative id to click URLs. Progress
 * events are stored under a composite key built by formProgressEvent, so callers that fire them
 * must build the key the same way, as VASTTrackingEventHelper does. Each fire method looks up
 * registered URLs and passes each one to loadUrl; error URLs first go through the macro
 * controller. Registration has to happen before firing, and firing leaves the collections as they
 * are, so a repeated call requests the same URLs again.
 */
package com.ixridor.sdk.controllers;

import android.text.TextUtils;

import com.ixridor.sdk.entities.vast.VASTImpression;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.entities.vast.VASTVideoClicks;
import com.ixridor.sdk.network.app.RawNetworkTask;
import com.ixridor.sdk.network.network.NetworkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller for providing VAST tracking events
 */
public class VASTTrackingController {

    /**
     * Non-progress events are stored under the raw event name from the parsed tracking element, so
     * these strings must match those names exactly to be found again by fireTrackingEvents;
     * progress entries use composite keys instead.
     */
    public static final String TYPE_PROGRESS      = "progress";
    public static final String TYPE_CREATEVIEW    = "creativeView";
    public static final String TYPE_START         = "start";
    public static final String TYPE_FIRST_QUARTILE     = "firstQuartile";
    public static final String TYPE_MIDPOINT      = "midpoint";
    public static final String TYPE_THIRD_QUARTILE     = "thirdQuartile";
    public static final String TYPE_COMPLETE      = "complete";
    public static final String TYPE_MUTE          = "mute";
    public static final String TYPE_UNMUTE        = "unmute";
    public static final String TYPE_PAUSE         = "pause";
    public static final String TYPE_REWIND        = "rewind";
    public static final String TYPE_RESUME        = "resume";
    public static final String TYPE_FULLSCREEN    = "fullscreen";
    public static final String TYPE_EXIT_FULLSCREEN = "exitFullscreen";
    public static final String TYPE_CLOSE         = "close";
    public static final String TYPE_CLOSELINEAR   = "closeLinear";
    public static final String TYPE_SKIP         = "skip";

    /**
     * Built from macroReplacement and used only when firing error URLs.
     */
    final private VASTMacroController macroController;

    // trackingEvents[url][type]
    Map<String, HashMap<String, ArrayList<String>>> trackingEvents;

    // clickEvents[url]
    Map<String, ArrayList<String>> clickEvents;

    /**
     * Flat lists shared by all creatives; duplicate URLs are kept and each copy is requested.
     */
    List<String> impressions;
    List<String> errors;

    public VASTTrackingController(){
        // macroReplacement is a field initializer, and those run before the constructor body, so
        // it is already set when passed here.
        macroController = new VASTMacroController(macroReplacement);

        impressions = new ArrayList<String>();
        errors = new ArrayList<String>();
        trackingEvents = new HashMap<String, HashMap<String, ArrayList<String>>>();
        clickEvents = new HashMap<String, ArrayList<String>>();
    }

    /**
     * Register pixels
     * @param impressions
     */
    public void registerImpressions(ArrayList<VASTImpression> impressions){
        // A null or empty list leaves the stored list unchanged, and entries with empty text are
        // skipped.
        if(impressions == null) return;
        if(impressions.size() == 0) return;

        for(VASTImpression item : impressions){
            if(!TextUtils.isEmpty(item.getText())) {
                this.impressions.add(item.getText());
            }
        }
    }

    /**
     * Register error pixels
     * @param errors
     */
    public void registerErrors(List<String> errors){
        if(errors == null) return;
        if(errors.size() == 0) return;

        for(String item : errors){
            if(!TextUtils.isEmpty(item)){
                this.errors.add(item);
            }
        }
    }

    /**
     * Merges into any map already stored for this creative, so registering the same tracking twice
     * makes each URL fire twice.
     */
    public void registerTrackingEvents(VASTTrackingEvents tracking, String creativeId){
        if(TextUtils.isEmpty(creativeId)) return;

        if(tracking == null) return;
        if(tracking.getEvents() == null) return;
        if(tracking.getEvents().size() == 0) return;

        // get tracking events for the creative id. If there's none, create a new one
        HashMap<String, ArrayList<String>> trackingEventsMap = trackingEvents.get(creativeId);
        // A new map is created only for a creative not seen before; the put at the end stores it,
        // and for an existing map it stores the same object again.
        if(trackingEventsMap == null){
            trackingEventsMap = new HashMap<String, ArrayList<String>>();
        }

        for(VASTTrackingEvents.VASTTracking item : tracking.getEvents()){

            // Progress events treat a bit differently
            if(TYPE_PROGRESS.equals(item.getEvent())){
                // Progress entries are keyed by their offset rather than by the plain event name,
                // so several progress URLs with different offsets can coexist.
                addTrackingProgressEvent(trackingEventsMap, item);
            }
            else{
                addTrackingEvent(trackingEventsMap, item);
            }
        }
        trackingEvents.put(creativeId, trackingEventsMap);
    }

    /**
     * Click-tracking URLs are added before custom-click URLs, into one list per creative, and
     * fireClickEvents requests them in that order.
     */
    public void registerClickEvents(VASTVideoClicks videoClicks, String creativeId){
        if(TextUtils.isEmpty(creativeId)) return;

        if(videoClicks == null) return;

        addClickEvents(clickEvents, creativeId, videoClicks.getClickTracking());
        addClickEvents(clickEvents, creativeId, videoClicks.getCustomClick());
    }

    /**
     * Creates the list only when the creative has none yet, then appends each non-empty URL; an
     * empty or null event list returns before any list is stored.
     */
    void addClickEvents(Map<String, ArrayList<String>>clickEvents, String creativeId, ArrayList<? extends VASTVideoClicks.BaseClickEventTracking> events){
        if(events == null) return;
        if(events.size() == 0) return;
        if(clickEvents == null) return;

        if(TextUtils.isEmpty(creativeId)) return;

        ArrayList<String> clickEventsList = clickEvents.get(creativeId);
        if(clickEventsList == null) {
            clickEventsList = new ArrayList<String>();
        }

        // add event into a map
        for(VASTVideoClicks.BaseClickEventTracking clickEvent : events){
            if(!TextUtils.isEmpty(clickEvent.getText())){
                clickEventsList.add(clickEvent.getText());
            }
        }
        clickEvents.put(creativeId, clickEventsList);
    }

    void addTrackingEvent(HashMap<String, ArrayList<String>> trackingEvents, VASTTrackingEvents.VASTTracking vastTracking){

        // add url for the specific event
        addUrl(trackingEvents, vastTracking.getEvent(), vastTracking.getText());
    }

    /**
     * A progress entry without an offset is dropped, because its key could not be formed. The
     * offset type decides whether the time or the percent value of the offset goes into the key.
     */
    void addTrackingProgressEvent(HashMap<String, ArrayList<String>> trackingEvents, VASTTrackingEvents.VASTTracking vastTracking){
        // event is a progress, need to create a corresponding key and add to the list of other events
        if(TextUtils.isEmpty(vastTracking.getOffset()))return;

        // get offset as param string
        String type = formProgressEvent(
                vastTracking.identifyOffsetType(),
                vastTracking.identifyOffsetType()== VASTTrackingEvents.VASTTracking.OffsetType.TIME?vastTracking.getOffsetAsTime():vastTracking.getOffsetAsPercent());

        // add url for the specific event
        addUrl(trackingEvents, type, vastTracking.getText());
    }

    /**
     * A null offset type gives the bare key "progress". Otherwise the key is "progress", the
     * offset number and the type's value joined by underscores; for example, a percent offset of
     * 50 gives "progress_50_" followed by the PERCENT value. VASTTrackingProgressEventHelper
     * splits this key on underscores to read the number back.
     */
    static String formProgressEvent(VASTTrackingEvents.VASTTracking.OffsetType offsetType, long variable){
        if(offsetType == null){
            return TYPE_PROGRESS;
        }

        return String.format("%s_%d_%d", TYPE_PROGRESS, variable, offsetType.getValue());
    }

    /**
     * Skips an empty type, a null map or an empty URL. Otherwise it appends to the list for the
     * type, creating it on first use, and keeps duplicates.
     */
    void addUrl(HashMap<String, ArrayList<String>> trackingEvents, String type, String url){
        if(TextUtils.isEmpty(type))return;
        if(trackingEvents == null) return;
        if(TextUtils.isEmpty(url))return;

        // get or create new list
        ArrayList<String> list = trackingEvents.get(type);
        if(list == null){
            list = new ArrayList<String>();
        }
        list.add(url);
        trackingEvents.put(type, list);
    }

    /**
     * Fire impressions
     */
    public void fireImpressions(){
        // Requests every registered impression URL on each call.
        for(String item : impressions){
            loadUrl(item);
        }
    }

    /**
     * Fire error event
     * @param error
     */
    public void fireErrors(String error){
        // Each error URL is passed through findMacroAndReplace together with the given error value
        // before it is requested.
        for(String item : errors){
            loadUrl(macroController.findMacroAndReplace(item, error));
        }
    }

    /**
     * Fire tracking events
     * @param creativeId
     * @param type
     */
    public void fireTrackingEvents(String creativeId , String type){
        // An unknown creative or type does nothing. For progress events, type must be the
        // composite key made by formProgressEvent.
        if(TextUtils.isEmpty(creativeId))return;

        HashMap<String, ArrayList<String>> trackingHashMap = trackingEvents.get(creativeId);
        ArrayList<String> trackingEventsArrayList = null;

        // do null checks
        if(trackingHashMap != null){
            trackingEventsArrayList = trackingHashMap.get(type);
        }

        if(trackingEventsArrayList != null){

            // get tracking urls and fire them
            for(String item : trackingEventsArrayList){
                loadUrl(item);
            }
        }
    }

    /**
     * Fire click events
     * @param creativeId
     */
    public void fireClickEvents(String creativeId){
        // Requests the click URLs stored for this creative, if any.
        if(TextUtils.isEmpty(creativeId)) return;

        ArrayList<String> clicks = clickEvents.get(creativeId);

        if(clicks != null) {
            for (String item : clicks) {
                loadUrl(item);
            }
        }
    }

    /**
     * Empty URLs are ignored; each other URL becomes its own RawNetworkTask GET request.
     */
    void loadUrl(String url){
        if(TextUtils.isEmpty(url))return;

        // load with network task
        RawNetworkTask task = new RawNetworkTask(NetworkRequest.Method.GET, url);
        task.execute();
    }

    // Get section
    public Map<String, HashMap<String, ArrayList<String>>> getTrackingEvents(){ return trackingEvents;}
    /**
     * The getters return the same collection objects this controller writes to, not copies.
     */
    public List<String> getImpressions(){ return impressions; }
    public List<String> getErrors(){return errors;}
    public Map<String, ArrayList<String>> getClickEvents(){ return clickEvents; }

    /**
     * All three replacement callbacks return null; this is the object the constructor passes to
     * the macro controller.
     */
    final VASTMacroController.MacroReplacement macroReplacement = new VASTMacroController.MacroReplacement() {
        @Override
        public String cacheReplace() {
            return null;
        }

        @Override
        public String assetReplace() {
            return null;
        }

        @Override
        public String contentReplace() {
            return null;
        }
    };
}
