package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.network.entities.AdformEnum;

/**
 * Extends AdListener so the inner web view can read its default state and type, and report
 * rendering, readiness and animation.
 */
public interface InnerViewListener extends AdListener {

    /**
     * Return state of current webView
     * @return State
     */
    AdformEnum.State getDefaultState();

    /**
     * Return type of current webView
     * @return PlacementType
     */
    AdformEnum.PlacementType getDefaultPlacementType();

    /**
     * Listener about ending of rendering
     * @param render is ended or not
     */
    void onContentRender(boolean render);

    /**
     * Listener about readiness of content
     */
    void onContentReady();

    /**
     * Sets animation state of the inner view
     * @param isAnimating are we now animating state
     */
    void setAnimating(boolean isAnimating);
}
