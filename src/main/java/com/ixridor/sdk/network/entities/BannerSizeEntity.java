package com.ixridor.sdk.network.entities;

import java.io.Serializable;

/**
 * The banner size the server chose for an ad, in dp ("bannerSize": {"width": 320, "height": 50}).
 */
public class BannerSizeEntity implements Serializable {

    private final int width;
    private final int height;

    public BannerSizeEntity(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
