/*
 * Carries one viewable flag and renders it under the fixed key "viewable", either as a query pair
 * or as a JSON entry.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;

/**
 * Whether the ad is viewable, for the page's JavaScript: viewable:true.
 */
public class MraidViewableProperty extends MraidBaseProperty {

    public static final String KEY = "viewable";

    private final boolean viewable;

    private MraidViewableProperty(boolean viewable) {
        this.viewable = viewable;
    }

    public static MraidViewableProperty createWithViewable(boolean viewable) {
        return new MraidViewableProperty(viewable);
    }

    @Override
    public String toGet() {
        // Query form. A viewable ad gives viewable=true.
        return KEY + "=" + viewable;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String toJson() {
        // JSON form, unquoted. A hidden ad gives viewable:false.
        return KEY + ":" + viewable;
    }
}
