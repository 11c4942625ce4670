/*
 * Holds a position kind, a point and a size, and renders them as one MRAID position entry for the
 * page's JavaScript. The static factory stores its arguments as given, and toJson reads them on
 * each call. getKey and toJson share the same key string, taken from the position kind.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;

/**
 * The ad's current or default MRAID position with its size, for the page's JavaScript:
 * currentPosition:{"x":0,"y":50,"width":320,"height":50}.
 */
public class MraidPositionProperty extends MraidBaseProperty {

    /**
     * Maps each position kind to the key returned by getKey and written before the object in
     * toJson.
     */
    public enum PositionType {
        CURRENT_POSITION("currentPosition"),
        DEFAULT_POSITION("defaultPosition");

        private final String key;

        PositionType(String key) {
            this.key = key;
        }
    }

    private final PositionType type;
    private final Point position;
    private final Dimen dimen;

    private MraidPositionProperty(PositionType type, Point position, Dimen dimen) {
        this.type = type;
        this.position = position;
        this.dimen = dimen;
    }

    /**
     * A missing position or size is sent as 0.
     */
    public static MraidPositionProperty createWithPositionAndDimen(PositionType type, Point position, Dimen dimen) {
        return new MraidPositionProperty(type, position, dimen);
    }

    @Override
    public String toGet() {
        // Only the JSON form exists for this property. Callers that ask for the query form get
        // this exception.
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String getKey() {
        return type.key;
    }

    @Override
    public String toJson() {
        // Each null part is replaced separately. For example, a null position with a 320x50 size
        // gives defaultPosition:{"x":0,"y":0,"width":320,"height":50}.
        return type.key + ":{\"x\":" + (position == null ? 0 : position.x)
                + ",\"y\":" + (position == null ? 0 : position.y)
                + ",\"width\":" + (dimen == null ? 0 : dimen.width)
                + ",\"height\":" + (dimen == null ? 0 : dimen.height) + "}";
    }
}
