/*
 * Collects tracking URLs from parsed VAST entities and sends them as GET requests when asked. The
 * register methods drop empty URLs and store the rest in four collections. Impression and error
 * URLs go into plain lists. Click URLs are keyed by a caller-supplied key. Tracking URLs are keyed
 * first by that key and then by event name. Progress events are stored under a composite name
 * built by formProgressEvent, so a caller firing them must build the same name. Each fire method
 * looks up the stored URLs and hands each one to loadUrl; error URLs first have their macros
 * replaced using the error code.
 */
package com.ixridor.sdk.controllers;

import android.text.TextUtils;
import android.util.Log;

import com.ixridor.sdk.entities.vast.VASTImpression;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.entities.vast.VASTVideoClicks;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.tasks.RawNetworkTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VASTTrackingController
{
    /**
     * Because this is true, loadUrl writes every URL it sends to the debug log.
     */
    private final static boolean DEBUG = true;
    private static final String TAG = VASTTrackingController.class.getSimpleName();

    /**
     * Event names used as inner keys of trackingEvents. The one exception is progress, whose
     * entries get a composite key that carries the offset.
     */
    public static final String TYPE_PROGRESS        = "progress";
    public static final String TYPE_CREATEVIEW      = "creativeView";
    public static final String TYPE_START           = "start";
    public static final String TYPE_FIRST_QUARTILE  = "firstQuartile";
    public static final String TYPE_MIDPOINT        = "midpoint";
    public static final String TYPE_THIRD_QUARTILE  = "thirdQuartile";
    public static final String TYPE_COMPLETE        = "complete";
    public static final String TYPE_MUTE            = "mute";
    public static final String TYPE_UNMUTE          = "unmute";
    public static final String TYPE_PAUSE           = "pause";
    public static final String TYPE_REWIND          = "rewind";
    public static final String TYPE_RESUME          = "resume";
    public static final String TYPE_FULLSCREEN      = "fullscreen";
    public static final String TYPE_EXIT_FULLSCREEN = "exitFullscreen";
    public static final String TYPE_CLOSE           = "close";
    public static final String TYPE_CLOSELINEAR     = "closeLinear";
    public static final String TYPE_SKIP            = "skip";

    /**
     * Impression URLs in registration order, duplicates kept. Nothing here clears this list, so
     * calling fireImpressions twice sends each URL twice.
     */
    List<String>                                impressions;
    List<String>                                errors;
    Map<String, ArrayList<String>>  clickEvents;

    /**
     * The outer key is the url argument given to registerTrackingEvents. The inner key is an event
     * name, or a composite progress name. The value is every URL registered for that pair.
     */
    Map<String, HashMap<String, ArrayList<String>>>  trackingEvents;

    private final VASTMacroController macroController;

    public VASTTrackingController() {
        // The macroReplacement field initializer runs before this constructor body, so the field
        // is already set when it is passed here.
        macroController = new VASTMacroController(macroReplacement);

        impressions = new ArrayList<String>();
        errors = new ArrayList<String>();
        trackingEvents = new HashMap<String, HashMap<String, ArrayList<String>>>();
        clickEvents = new HashMap<String, ArrayList<String>>();
    }

    /**
     * Skips null or empty input. Each non-empty impression text is appended, even if an earlier
     * call already added the same text.
     */
    public void registerImpressions(ArrayList<VASTImpression> impressions) {
        if ( impressions == null )
            return;

        if ( impressions.size() == 0 )
            return;

        for ( VASTImpression impression : impressions )
            if ( !TextUtils.isEmpty(impression.getText()) )
                this.impressions.add(impression.getText());
    }

    public void registerErrors(List<String> errors) {
        if ( errors == null )
            return;

        if ( errors.size() == 0 )
            return;

        for ( String error : errors )
            if ( !TextUtils.isEmpty(error) )
                this.errors.add(error);
    }

    /**
     * Merges into any map already stored for this url. New URLs are appended to existing lists
     * rather than replacing them. The map is put back at the end so that a newly created one is
     * stored.
     */
    public void registerTrackingEvents(VASTTrackingEvents trackingEvents, String url) {
        if ( TextUtils.isEmpty(url) )
            return;

        if ( trackingEvents == null )
            return;

        if ( trackingEvents.getEvents() == null )
            return;

        if ( trackingEvents.getEvents().size() == 0 )
            return;

        HashMap<String, ArrayList<String>> result = this.trackingEvents.get(url);

        if ( result == null )
            result = new HashMap<String, ArrayList<String>>();

        for ( VASTTrackingEvents.VASTTracking tracking : trackingEvents.getEvents() ) {
            // Only an exact "progress" match takes the offset-based path. Every other event name,
            // including unknown ones, is stored under its own name.
            if ( VASTTrackingController.TYPE_PROGRESS.equals(tracking.getEvent()) ) {
                addTrackingProgressEvent(result, tracking);
            }
            else {
                addTrackingEvent(result, tracking);
            }
        }

        this.trackingEvents.put(url, result);
    }

    /**
     * Click-tracking and custom-click URLs land in the same list under url, so fireClickEvents
     * sends both kinds together.
     */
    public void registerClickEvents(VASTVideoClicks clicks, String url) {
        if ( TextUtils.isEmpty(url) )
            return;

        if ( clicks == null )
            return;

        addClickEvents(clickEvents, url, clicks.getClickTracking());
        addClickEvents(clickEvents, url, clicks.getCustomClick());
    }

    /**
     * Does nothing if the array, map or key is null or empty. Otherwise it appends each non-empty
     * text to any list already stored under key.
     */
    void addClickEvents(final Map<String, ArrayList<String>> map,
                                final String key, ArrayList<? extends VASTVideoClicks.BaseClickEventTracking> array) {
        if ( array == null )
            return;

        if ( array.size() == 0 )
            return;

        if ( map == null )
            return;

        if ( TextUtils.isEmpty(key) )
            return;

        ArrayList<String> list = map.get(key);

        if ( list == null )
            list = new ArrayList<String>();

        for ( VASTVideoClicks.BaseClickEventTracking item : array ) {
            if ( !TextUtils.isEmpty(item.getText()) )
                list.add(item.getText());
        }

        map.put(key, list);
    }

    void addTrackingEvent(final HashMap<String, ArrayList<String>> map, VASTTrackingEvents.VASTTracking event) {
        addUrl(map, event.getEvent(), event.getText());
    }

    /**
     * Events with no offset are dropped. The key combines the offset value, read as time or as
     * percent depending on the offset type, with the type's numeric value. For example, an offset
     * of 10 with a type whose getValue() is v gives "progress_10_v".
     */
    void addTrackingProgressEvent(final HashMap<String, ArrayList<String>> map,
                                          VASTTrackingEvents.VASTTracking event) {
        if ( TextUtils.isEmpty(event.getOffset()) )
            return;

        addUrl(map,
                formProgressEvent(
                        event.identifyOffsetType(),
                        event.identifyOffsetType() == VASTTrackingEvents.VASTTracking.OffsetType.TIME
                                ? event.getOffsetAsTime()
                                : event.getOffsetAsPercent()
                ),
                event.getText());
    }

    /**
     * A null type yields plain "progress". Otherwise the key has the form "progress_<per>_<type
     * value>". VASTTrackingEventHelper calls this too, so fired progress names match the
     * registered ones.
     */
    static String formProgressEvent(final VASTTrackingEvents.VASTTracking.OffsetType type, final long per) {
        if ( type == null )
            return TYPE_PROGRESS;
        else
            return String.format("%s_%d_%d", TYPE_PROGRESS, per, type.getValue());
    }

    /**
     * Skips an empty key, a null map or an empty value. The value is appended without checking for
     * duplicates.
     */
    void addUrl(final HashMap<String, ArrayList<String>> map, final String key, final String value) {
        if ( TextUtils.isEmpty(key) )
            return;

        if ( map == null )
            return;

        if ( TextUtils.isEmpty(value) )
            return;

        ArrayList<String> tmp = map.get(key);

        if ( tmp == null )
            tmp = new ArrayList<String>();

        tmp.add(value);

        map.put(key, tmp);
    }

    public void fireImpressions() {
        for ( String url : impressions )
            loadUrl(url);
    }

    /**
     * Only the loop variable is reassigned, so the stored URLs keep their macros. Each call can
     * therefore substitute a different errorCode.
     */
    public void fireErrors(String errorCode) {
        for ( String url : errors ) {
            url = macroController.findMacroAndReplace(url, errorCode);
            loadUrl(url);
        }
    }

    /**
     * url is the registration key and event is an event name or composite progress name. An
     * unknown url or event sends nothing.
     */
    public void fireTrackingEvents(String url, String event) {
        if ( TextUtils.isEmpty(url) )
            return;

        ArrayList<String> array = null;

        HashMap<String, ArrayList<String>> tmp = trackingEvents.get(url);

        if ( tmp != null )
            array = tmp.get(event);

        if ( array != null )
            for ( String str : array )
                loadUrl(str);
    }

    public void fireClickEvents(String url) {
        if ( TextUtils.isEmpty(url) )
            return;

        ArrayList<String> array = clickEvents.get(url);

        if ( array != null )
            for ( String str : array )
                loadUrl(str);
    }

    /**
     * Each call starts a new RawNetworkTask with GET. Its response is not inspected here.
     */
    void loadUrl(String url) {
        if ( TextUtils.isEmpty(url) )
            return;

        if ( VASTTrackingController.DEBUG )
            Log.d(TAG, url);

        new RawNetworkTask(NetworkRequest.Method.GET, url).execute();
    }

    /**
     * Returns the live collection, so changes made by the caller affect what is fired later.
     */
    public Map<String, HashMap<String, ArrayList<String>>> getTrackingEvents() {
        return trackingEvents;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<String> getErrors() {
        return errors;
    }

    public Map<String, ArrayList<String>> getClickEvents() {
        return clickEvents;
    }

    /**
     * Gives the macro controller null for the content, cache and asset replacements.
     */
    final VASTMacroController.MacroReplacement macroReplacement = new VASTMacroController.MacroReplacement() {
        @Override
        public String contentReplace() {
            return null;
        }

        @Override
        public String cacheReplace() {
            return null;
        }

        @Override
        public String assetReplace() {
            return null;
        }
    };
}
