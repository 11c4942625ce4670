package com.ixridor.sdk.pub;

/**
 * When a banner's page counts as loaded: at once, or when the page fires the named event
 * (Utils.createLoadingBehaviorScript injects the listener that reports it).
 */
public enum BannerLoadingBehaviour {
    INSTANT,
    WAIT_FOR_DOM_CONTENT_LOADED_EVENT,
    WAIT_FOR_LOAD_EVENT,
    WAIT_FOR_PAGE_SHOW_EVENT
}
