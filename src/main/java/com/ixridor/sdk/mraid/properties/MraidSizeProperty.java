/*
 * Pairs a size kind with a dimension and renders them as one MRAID size entry for the page's
 * JavaScript. The kind picks the key used by both getKey and toJson.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;

/**
 * One of the MRAID sizes (ad size, maximum size, screen size) for the page's JavaScript:
 * maxSize:{"width":360,"height":640}.
 */
public class MraidSizeProperty extends MraidBaseProperty {

    /**
     * The three kinds differ only in the key they write, for example "screenSize" for SCREEN_SIZE.
     */
    public enum SizeType {
        SIZE("size"),
        MAX_SIZE("maxSize"),
        SCREEN_SIZE("screenSize");

        private final String key;

        SizeType(String key) {
            this.key = key;
        }
    }

    private final SizeType type;
    private final Dimen dimen;

    private MraidSizeProperty(SizeType type, Dimen dimen) {
        this.type = type;
        this.dimen = dimen;
    }

    /**
     * A missing size is sent as 0x0.
     */
    public static MraidSizeProperty createWithDimen(SizeType type, Dimen dimen) {
        return new MraidSizeProperty(type, dimen);
    }

    @Override
    public String toGet() {
        // Like the position property, this offers no query form, so only toJson is usable.
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String getKey() {
        return type.key;
    }

    @Override
    public String toJson() {
        // A size kind of SIZE with a 300x250 dimension gives size:{"width":300,"height":250}, and
        // a null dimension gives 0 for both fields.
        return type.key + ":{\"width\":" + (dimen == null ? 0 : dimen.width)
                + ",\"height\":" + (dimen == null ? 0 : dimen.height) + "}";
    }
}
