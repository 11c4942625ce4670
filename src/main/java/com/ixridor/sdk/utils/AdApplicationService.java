package com.ixridor.sdk.utils;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Application-wide holder of the inner container while it moves between an ad view and
 * AdActivity (expand, resize, interstitial, video), and of whether an ad is expanded.
 * The app's Application implements {@link ServiceListener} and keeps the service that
 * {@link #init()} returns.
 */
public class AdApplicationService {

    /**
     * Implemented by the app's Application class, so the SDK can reach the service through the
     * application context.
     */
    public interface ServiceListener {
        /**
         * @return the service from {@link AdApplicationService#init()}, or null before it is made
         */
        AdApplicationService getAdService();
    }

    private BaseInnerContainer innerContainer;
    private boolean expanded;

    private AdApplicationService() {
    }

    /**
     * Makes the service for the app's Application to keep and return from
     * {@link ServiceListener#getAdService()}.
     */
    public static AdApplicationService init() {
        return new AdApplicationService();
    }

    public BaseInnerContainer getInnerContainer() {
        return innerContainer;
    }

    public void setInnerContainer(BaseInnerContainer innerContainer) {
        this.innerContainer = innerContainer;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
