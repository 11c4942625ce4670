/*
 * Keeps a placement width and height fixed at creation, given directly or copied from a Dimen, and
 * writes them as a nested JSON member; it has no URL query form.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.network.entities.Dimen;

/**
 * The size of the ad placement: "placement":{"width":320,"height":50}.
 */
public class MraidPlacementProperty extends MraidBaseProperty {

    public static final String KEY = "placement";

    protected final int width;
    protected final int height;

    protected MraidPlacementProperty(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static MraidPlacementProperty createWithSize(int width, int height) {
        return new MraidPlacementProperty(width, height);
    }

    /**
     * A null dimension gives null.
     */
    public static MraidPlacementProperty createWithDimension(Dimen dimen) {
        if (dimen == null) return null;
        // Copies the values now, so later changes to the mutable Dimen do not reach this property.
        return new MraidPlacementProperty(dimen.width, dimen.height);
    }

    @Override
    public String toGet() {
        // Always throws, so this property fits getRequestPropertiesToString but not
        // getUrlPropertiesToString.
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String toJson() {
        // 320 by 50 gives "placement":{"width":320,"height":50}.
        return "\"" + KEY + "\":{\"width\":" + width + ",\"height\":" + height + "}";
    }
}
