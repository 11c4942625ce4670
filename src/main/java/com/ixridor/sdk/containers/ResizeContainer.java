package com.ixridor.sdk.containers;

/**
 * Holds the inner container that ResizeController has moved into the root view while the ad is
 * resized, so a later close can find it and take it back.
 */
public class ResizeContainer {

    private final SingleInnerContainer singleInnerContainer;

    public ResizeContainer(SingleInnerContainer singleInnerContainer) {
        this.singleInnerContainer = singleInnerContainer;
    }

    public SingleInnerContainer getSingleInnerContainer() {
        return singleInnerContainer;
    }
}
