package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.mraid.properties.MraidPlacementProperty;

/**
 * The placement size as the older request builder (utils.builders.RequestPropertyBuilder) adds
 * it; sent the same way as MraidPlacementProperty.
 */
public class MraidPlacementProperty2 extends MraidPlacementProperty {

    private MraidPlacementProperty2(int width, int height) {
        super(width, height);
    }

    public static MraidPlacementProperty2 createWithSize(int width, int height) {
        return new MraidPlacementProperty2(width, height);
    }

    /**
     * A null dimension gives null.
     */
    public static MraidPlacementProperty2 createWithDimension(Dimen dimen) {
        if (dimen == null) return null;
        return new MraidPlacementProperty2(dimen.width, dimen.height);
    }
}
