package com.ixridor.sdk.network.mraid.properties;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One key with a text value: "key":"value" in JSON (a null value gives "key":null) and key=value
 * in a URL.
 */
public class SimpleMraidProperty extends MraidBaseProperty {

    final String key;
    final String value;

    SimpleMraidProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The key must not be empty; the value may be null.
     */
    public static SimpleMraidProperty createWithKeyAndValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key is null.");
        }
        return new SimpleMraidProperty(key, value);
    }

    @Override
    public String toGet() {
        return key + "=" + value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toJson() {
        return JSONObject.quote(key) + ":" + (value == null ? "null" : JSONObject.quote(value));
    }
}
