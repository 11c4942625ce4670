/*
 * Follows a chain of VAST wrapper responses until a non-wrapper arrives, then merges each
 * wrapper's tracking data into that response's inline ad. loadWrapper records a wrapper and
 * requests its ad tag URI. handleResponse then does one of three things. It loads the next wrapper
 * through loadWrapper, or reports an error once MAX_LOAD_COUNT wrappers are recorded or following
 * is disabled, or it merges and delivers the final response. Only the first ad of each root is
 * examined. A listener must be set before loadWrapper, because results and errors go only to it.
 */
package com.ixridor.sdk.controllers;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixridor.sdk.entities.vast.VASTAd;
import com.ixridor.sdk.entities.vast.VASTCreatives;
import com.ixridor.sdk.entities.vast.VASTExtensions;
import com.ixridor.sdk.entities.vast.VASTImpression;
import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.entities.vast.VASTVideoClicks;
import com.ixridor.sdk.entities.vast.VASTWrapper;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.tasks.RawNetworkTask;

import java.util.ArrayList;

public class VastWrapperController
{
    // maximum number of wrappers loaded in one redirect chain
    public static final int MAX_LOAD_COUNT = 6;

    /**
     * Stays null until setListener is called, and loadWrapper's error path calls it directly.
     */
    private VastWrapperServiceListener listener;


    public interface VastWrapperServiceListener {
        void onVastWrapperResponse(VASTRoot response);
        void onVastWrapperError(NetworkError error);
    }

    /**
     * Starts true and is set back to true by reset.
     */
    private boolean followAdditionalWrappers = true;
    /**
     * The latest wrapper request, which is the one onStopService and onPauseService cancel.
     */
    private RawNetworkTask vastTask;

    /**
     * Wrappers in load order. Its size is checked against MAX_LOAD_COUNT.
     */
    ArrayList<VASTWrapper> loadedWrappers;

    public VastWrapperController() {
        loadedWrappers = new ArrayList<VASTWrapper>();
    }

    /**
     * True only when the first ad has a wrapper whose AdTagURI text is non-empty. response itself
     * must not be null.
     */
    public boolean isVastWrapper(VASTRoot response) {
        if ( response.getAds() == null || response.getAds().size() <= 0 )
            return false;

        final VASTAd ad = response.getAds().get(0);

        if ( ad.getWrapper() == null || ad.getWrapper().getAdTagUri() == null
                || TextUtils.isEmpty(ad.getWrapper().getAdTagUri().getText()) )
            return false;

        return true;
    }

    public void loadWrapper(VASTRoot response, boolean isFreshStart) {
        if ( !isVastWrapper(response) ) {
            listener.onVastWrapperError(
                    new NetworkError(NetworkError.Type.SERVER, 0, "Vast wrapper without ad tag uri"));
            return;
        }

        // The reset happens after validation, so an invalid response leaves the earlier chain
        // untouched.
        if ( isFreshStart ) {
            reset();
        }

        final VASTWrapper wrapper = getVastWrapper(response);

        // The wrapper is added before its request starts, so the count includes the pending one.
        // The first call brings the size to 1, and each followed wrapper adds one. When the sixth
        // wrapper is loaded the size is 6, and a seventh wrapper response fails the limit check.
        loadedWrappers.add(wrapper);

        final String url = wrapper.getAdTagUri().getText();
        executeVastWrapperTask(url);
    }

    private void executeVastWrapperTask(String url) {
        // Successful responses go to handleResponse and network errors go straight to the
        // listener.
        vastTask = VastTaskHelper.loadVASTUsingUrl(url, new SuccessListener<VASTRoot>() {
            @Override
            public void onSuccess(NetworkTask request, NetworkResponse<VASTRoot> response) {
                handleResponse(response);
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetworkTask request, NetworkError error) {
                listener.onVastWrapperError(error);
            }
        });
    }

    void handleResponse(NetworkResponse<VASTRoot> response) {
        final VASTRoot entity = response.getEntity();

        // An empty entity reports the response's own error if there is one, or else a generic
        // server error.
        if ( entity == null ) {
            final NetworkError error = response.getError();
            listener.onVastWrapperError(error != null ? error
                    : new NetworkError(NetworkError.Type.SERVER, 0, "Empty VAST wrapper response"));
        } else if ( isVastWrapper(entity) ) {
            if (loadedWrappers.size() >= MAX_LOAD_COUNT) {
                final NetworkError noWrapperError = new NetworkError(NetworkError.Type.SERVER, 0,
                        "Maximum VAST wrapper redirects reached(total redirects:" + VastWrapperController.MAX_LOAD_COUNT + ")");
                listener.onVastWrapperError(noWrapperError);
            } else {
                if ( followAdditionalWrappers ) {
                    // The flag is read from the wrapper just received after its request has
                    // started, so it decides whether the next response may be a wrapper. reset()
                    // restores it to true.
                    loadWrapper(entity, false);

                    VASTWrapper wrapper = getVastWrapper(entity);
                    followAdditionalWrappers = wrapper.isFollowAdditionalWrappers();
                } else {
                    final NetworkError noWrapperError = new NetworkError(NetworkError.Type.SERVER, 0,
                            "Received wrapper when follow additional wrappers is set to false");
                    listener.onVastWrapperError(noWrapperError);
                }
            }
        } else {
            // A non-wrapper root is delivered even when its first ad has no inline, in which case
            // nothing is merged.
            addLoadedWrappersEvents(entity);
            listener.onVastWrapperResponse(entity);
        }
    }

    /**
     * Changes newVastRoot in place. For each loaded wrapper, in order, it appends the wrapper's
     * impressions, errors and extensions to the first inline ad's lists. Tracking events and
     * clicks are appended only when both sides have a Linear in their first creative. The inline's
     * impression, error and extension lists are dereferenced whenever the wrapper has data of that
     * kind.
     */
    void addLoadedWrappersEvents(VASTRoot newVastRoot) {
        VASTInLine inLine = getAdInline(newVastRoot);

        if ( inLine == null )
            return;

        for ( VASTWrapper loadedVastWrapper : loadedWrappers ) {
            final ArrayList<VASTImpression> impression = loadedVastWrapper.getImpression();
            final VASTTrackingEvents trackingEvents = getTrackingEvents(loadedVastWrapper);
            final VASTVideoClicks videoClicks = getVideoClicks(loadedVastWrapper);
            final ArrayList<VASTExtensions.VASTExtension> extensionsArrayList = getExtensions(loadedVastWrapper);

            final ArrayList<VASTImpression> newInlineImpression = inLine.getImpression();

            if (impression != null) {
                newInlineImpression.addAll(impression);
            }

            final VASTTrackingEvents newTrackingEvents = getTrackingEvents(inLine);

            if (newTrackingEvents != null && trackingEvents != null) {
                newTrackingEvents.getEvents().addAll(trackingEvents.getEvents());
            }

            final VASTVideoClicks newVideoClicks = getVideoClicks(inLine);

            if (newVideoClicks != null && videoClicks != null) {
                newVideoClicks.getClickTracking().addAll(videoClicks.getClickTracking());
                newVideoClicks.getCustomClick().addAll(videoClicks.getCustomClick());
            }

            if (loadedVastWrapper.getError() != null) {
                inLine.getError().addAll(loadedVastWrapper.getError());
            }

            if (extensionsArrayList != null) {
                inLine.getExtensions().getExtensions().addAll(extensionsArrayList);
            }
        }
    }

    /**
     * Returns null for a missing or empty extension list, so the caller appends only a non-empty
     * one.
     */
    private ArrayList<VASTExtensions.VASTExtension> getExtensions(VASTWrapper wrapper) {
        if ( wrapper == null )
            return null;

        if ( wrapper.getExtensions() == null )
            return null;

        if ( wrapper.getExtensions().getExtensions() == null )
            return null;

        if ( wrapper.getExtensions().getExtensions().size() == 0 )
            return null;

        return wrapper.getExtensions().getExtensions();
    }

    private VASTInLine getAdInline(VASTRoot root) {
        if ( root == null ) return null;
        if ( root.getAds() == null ) return null;
        if ( root.getAds().size() == 0 ) return null;

        return root.getAds().get(0).getInLine();
    }

    private VASTWrapper getVastWrapper(VASTRoot root) {
        if ( root == null ) return null;
        if ( root.getAds() == null ) return null;
        if ( root.getAds().size() == 0 ) return null;

        return root.getAds().get(0).getWrapper();
    }

    /**
     * Reads only the first creative's Linear. It returns null when isLinearExists fails or when
     * the Linear has no tracking events.
     */
    @Nullable
    private VASTTrackingEvents getTrackingEvents(VASTInLine inLine) {
        VASTTrackingEvents trackingEvents = null;

        if ( isLinearExists(inLine) ) {
            trackingEvents = inLine.getCreatives().getCreatives().get(0).getLinear().getTrackingEvents();
        }

        return trackingEvents;
    }

    @Nullable
    private VASTTrackingEvents getTrackingEvents(VASTWrapper vastWrapper) {
        VASTTrackingEvents trackingEvents = null;

        if ( isLinearExists(vastWrapper) ) {
            trackingEvents = vastWrapper.getCreatives().getCreatives().get(0).getLinear().getTrackingEvents();
        }

        return trackingEvents;
    }

    @Nullable
    private VASTVideoClicks getVideoClicks(VASTInLine inLine) {
        VASTVideoClicks trackingEvents = null;

        if ( isLinearExists(inLine) ) {
            trackingEvents = inLine.getCreatives().getCreatives().get(0).getLinear().getVideoClicks();
        }

        return trackingEvents;
    }

    @Nullable
    private VASTVideoClicks getVideoClicks(VASTWrapper inLine) {
        VASTVideoClicks trackingEvents = null;

        if ( isLinearExists(inLine) ) {
            trackingEvents = inLine.getCreatives().getCreatives().get(0).getLinear().getVideoClicks();
        }

        return trackingEvents;
    }

    /**
     * Checks the chain down to the first creative's Linear. Creatives after the first are ignored.
     */
    public boolean isLinearExists(VASTInLine ad) {
        if ( ad == null )
            return false;

        if ( ad.getCreatives() == null )
            return false;

        if ( ad.getCreatives().getCreatives() == null )
            return false;

        if ( ad.getCreatives().getCreatives().size() == 0 )
            return false;

        if ( ad.getCreatives().getCreatives().get(0).getLinear() == null )
            return false;

        return true;
    }

    public boolean isLinearExists(VASTWrapper ad) {
        if ( ad == null )
            return false;

        if ( ad.getCreatives() == null )
            return false;

        if ( ad.getCreatives().getCreatives() == null )
            return false;

        if ( ad.getCreatives().getCreatives().size() == 0 )
            return false;

        if ( ad.getCreatives().getCreatives().get(0).getLinear() == null )
            return false;

        return true;
    }


    /**
     * Clears the recorded chain and allows wrappers again. loadWrapper calls this when
     * isFreshStart is true.
     */
    public void reset() {
        loadedWrappers.clear();
        followAdditionalWrappers = true;
    }

    public void setListener(VastWrapperServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Only cancels the current request. Nothing resumes it, so a later load has to start again
     * from loadWrapper.
     */
    public void onStopService() {
        if ( vastTask != null )
            vastTask.cancel(true);
    }

    public void onPauseService() {
        if ( vastTask != null )
            vastTask.cancel(true);
    }
}
