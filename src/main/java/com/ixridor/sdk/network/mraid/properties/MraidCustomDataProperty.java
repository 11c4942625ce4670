/*
 * Wraps a map of custom string pairs as a key-values property under the key "macros", leaving the
 * rendering of the pairs to MraidKeyValuesProperty.
 */
package com.ixridor.sdk.network.mraid.properties;

import java.util.HashMap;

public class MraidCustomDataProperty extends MraidKeyValuesProperty {
    public static final String KEY = "macros";

    private MraidCustomDataProperty(HashMap<String, String> customData) {
        super(customData);
    }

    public static MraidCustomDataProperty createWithCustomData(HashMap<String, String> customData) {
        return new MraidCustomDataProperty(customData);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
