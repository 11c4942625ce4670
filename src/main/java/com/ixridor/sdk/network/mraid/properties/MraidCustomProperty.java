package com.ixridor.sdk.network.mraid.properties;

import java.util.HashMap;

/**
 * The SDK-wide custom data that goes with the publisher id:
 * "custom_data":{"key":"value"}. Serialisation is left to MraidKeyValuesProperty.
 */
public class MraidCustomProperty extends MraidKeyValuesProperty {

    public static final String KEY = "custom_data";

    private MraidCustomProperty(HashMap<String, String> customParams) {
        super(customParams);
    }

    /**
     * Never null; a null map is sent as an empty object.
     */
    public static MraidCustomProperty createWithCustomParams(HashMap<String, String> customParams) {
        return new MraidCustomProperty(customParams);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
