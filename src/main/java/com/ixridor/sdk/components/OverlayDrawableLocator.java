/*
 * Maps each overlay icon state to a drawable resource id for an overlay to apply.
 */
package com.ixridor.sdk.components;

public interface OverlayDrawableLocator {
    int pauseDrawableId();
    int playDrawableId();
    int audioOnDrawableId();
    int audioOffDrawableId();
    int fullscreenOnDrawableId();
    int fullscreenOffDrawableId();
    int repeatDrawableId();
}
