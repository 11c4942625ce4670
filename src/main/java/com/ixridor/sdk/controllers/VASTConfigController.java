package com.ixridor.sdk.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.ixridor.sdk.entities.VASTMediaObject;
import com.ixridor.sdk.entities.vast.VASTAd;
import com.ixridor.sdk.entities.vast.VASTCreatives;
import com.ixridor.sdk.entities.vast.VASTCustomTracking;
import com.ixridor.sdk.entities.vast.VASTExtensions;
import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTLinear;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.TimeSplitObject;

import java.util.ArrayList;

/**
 * Class which pick media file from content.
 */
public class VASTConfigController {

    VASTMediaPicker mediaPicker;
    VASTTrackingController trackingController;
    VASTRoot root;
    Dimen screenSize;
    Context context;
    ArrayList<VASTMediaObject> mediaObjects;
    /**
     * Config vast for proper handling
     *
     * @param context    application Context
     * @param screenSize screen size
     * @param root       root object from xml
     */
    public VASTConfigController(Context context, Dimen screenSize, VASTRoot root) {
        // mediaObjects stays null until pickItems() succeeds.
        this.root = root;
        this.screenSize = screenSize;
        this.context = context;
        this.mediaPicker = new VASTMediaPicker(context);
        this.trackingController = new VASTTrackingController();
    }

    /**
     * Creates config with a single media object for a plain video url.
     *
     * @param context Application Context
     * @param url     video url
     */
    public VASTConfigController(Context context, String url) {
        // root, screenSize and mediaPicker stay null here. A later pickItems() fails on the null
        // root and keeps this single object.
        this.context = context;
        this.trackingController = new VASTTrackingController();
        this.mediaObjects = new ArrayList<>();
        VASTMediaObject mediaObject = new VASTMediaObject(url);
        this.mediaObjects.add(mediaObject);
    }

    /**
     * Method to try to find all available media files from inner root object.
     */
    public void pickItems() {
        // Any PickException leaves mediaObjects as it was before, and isMediaObjectValid() then
        // reports the outcome.
        try {
            VASTAd ad = handleAd(root);
            VASTInLine inline = handleInline(ad);
            // Impressions and errors are registered before creatives are checked, so they stay
            // registered even if picking fails below.
            trackingController.registerImpressions(inline.getImpression());
            trackingController.registerErrors(inline.getError());
            mediaObjects = handleCreatives(inline, extractSkip(inline));
        } catch (PickException e) {
            Log.debugError("Error picking media items: " + e.getMessage());
        }
    }

    /**
     * Valid means at least one picked item.
     */
    public boolean isMediaObjectValid(){
        if (mediaObjects == null) {
            return false;
        }
        if (mediaObjects.size() == 0) {
            return false;
        }
        return true;
    }


    /**
     * Return all media files in vast xml.
     *
     * @return all media files
     */
    public ArrayList<VASTMediaObject> getMediaObjects() {
        return mediaObjects;
    }

    public VASTTrackingController getTrackingController() {
        return this.trackingController;
    }

    /**
     * Extract skip event
     *
     * @return skip event
     */
    VASTCustomTracking.VASTTracking extractSkip(VASTInLine inline) {
        if (inline == null) return null;
        if (inline.getExtensions() == null) return null;
        if (inline.getExtensions().getExtensions() == null) return null;
        if (inline.getExtensions().getExtensions().size() == 0) return null;

        for (VASTExtensions.VASTExtension extension : inline.getExtensions().getExtensions()) {
            VASTCustomTracking customTracking = extension.getCustomTracking();
            if (customTracking == null) continue;
            if (customTracking.getTracking() == null) continue;
            if (customTracking.getTracking().size() == 0) continue;

            for (VASTCustomTracking.VASTTracking vastTracking : customTracking.getTracking()) {
                if (TextUtils.isEmpty(vastTracking.getEvent())) {
                    continue;
                }
                // The first "skip" event across all extensions wins. The match is exact and
                // case-sensitive.
                if (vastTracking.getEvent().equals("skip")) {
                    return vastTracking;
                }
            }
        }
        return null;
    }

    /**
     * Retrieves the first media item picked from the inline creatives
     *
     * @param inline      inline object to find innerCreative
     * @param skipEvent  skip event object
     * @return picked media items
     * @throws PickException if no inline or creative are available
     */
    ArrayList<VASTMediaObject> handleCreatives(VASTInLine inline, VASTCustomTracking.VASTTracking skipEvent) {
        if (inline == null) {
            throw new PickException("No inline to select");
        }

        VASTCreatives creatives = inline.getCreatives();

        if (creatives == null) {
            throw new PickException("No creatives to select");
        }
        if (creatives.getCreatives() == null) {
            throw new PickException("No creatives to select");
        }
        if (creatives.getCreatives().size() == 0) {
            throw new PickException("No creatives to select");
        }
        // The result holds at most one item. A creative without a linear throws and aborts the
        // whole pick instead of being skipped.
        ArrayList<VASTMediaObject> items = new ArrayList<>();
        ArrayList<VASTCreatives.VASTCreative> filteredCreatives = creatives.getCreatives();
        for (VASTCreatives.VASTCreative creative : filteredCreatives) {
            VASTMediaObject mediaItem = pickMediaItemFromCreative(creative, skipEvent);
            if (mediaItem != null) {
                items.add(mediaItem);
                break;
            }
        }
        return items;
    }

    /**
     * @param creative creative object
     * @param skip   skip event object
     * @return MediaObject
     * @throws PickException if creative is not valid
     */

    VASTMediaObject pickMediaItemFromCreative(final VASTCreatives.VASTCreative creative,
                                              final VASTCustomTracking.VASTTracking skip)
            throws PickException {
        if (creative == null) {
            throw new PickException("Creative is null!");
        }
        if (creative.getLinear() == null) {
            throw new PickException("Creative is null!");
        }
        try {
            VASTLinear linear = creative.getLinear();
            // A null pick or any other null along this path surfaces as a NullPointerException and
            // is rethrown below as PickException.
            VASTMediaObject mediaItem = new VASTMediaObject(mediaPicker.pickWithBestPick(screenSize, linear.getMediaFiles()));
            mediaItem.setSequence(creative.getSequence());
            mediaItem.setDurationInMillis(new TimeSplitObject(linear.getDuration()).calcMillis());
            mediaItem.setLinear(linear);
            mediaItem.setSkipEvent(skip);
            // Tracking and click events are keyed by the picked media url.
            trackingController.registerTrackingEvents(linear.getTrackingEvents(), mediaItem.getUrl());
            trackingController.registerClickEvents(linear.getVideoClicks(), mediaItem.getUrl());
            return mediaItem;
        } catch (IllegalArgumentException e) {
            throw new PickException("Could not create MediaObject! " + e.getMessage());
        } catch (NullPointerException e) {
            throw new PickException("Could not create MediaObject! ");
        }
    }

    /**
     * @param root root object from xml
     * @return Ad object
     * @throws PickException if inner Ad is not available or isn't valid
     */
    VASTAd handleAd(VASTRoot root) throws PickException {
        if (root == null) {
            throw new PickException("No root item!");
        }
        if (root.getAds() == null) {
            throw new PickException("No ads to show!");
        }
        if (root.getAds().size() == 0) {
            throw new PickException("No ads to show!");
        }
        // When several ads are present, the last one is used.
        return root.getAds().get(root.getAds().size() - 1);
    }

    /**
     * @param ad Ad item
     * @return InLine object, if inner InLine is not available or isn't valid
     */
    VASTInLine handleInline(VASTAd ad) {
        if (ad == null) {
            throw new PickException("No ad to show!");
        }
        if (ad.getInLine() == null) {
            throw new PickException("No ad to show!");
        }
        return ad.getInLine();
    }

    interface TrackRegisterEvents { }

    /**
     * Unchecked, so callers need not declare it. It is also caught by any catch of
     * IllegalArgumentException.
     */
    class PickException extends IllegalArgumentException {
        public PickException(String s) {
            super(s);
        }
    }

}
