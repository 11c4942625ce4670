package com.ixridor.sdk.network.mraid.properties;

import org.apache.commons.collections.map.MultiValueMap;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Key values where a key may hold several values, as a JSON object of arrays under getKey():
 * "key_values":{"color":["red","blue"],"size":["xl"]}. Subclasses send other multi maps under
 * their own key.
 */
public class MraidMultiMapKeyValuesProperty extends MraidBaseProperty {

    public static final String KEY = "key_values";

    private final MultiValueMap keyValues;

    protected MraidMultiMapKeyValuesProperty(MultiValueMap keyValues) {
        this.keyValues = keyValues;
    }

    /**
     * A null or empty map gives null, so no empty object is sent.
     */
    public static MraidMultiMapKeyValuesProperty createWithKeyValues(MultiValueMap keyValues) {
        if (keyValues == null || keyValues.keySet().isEmpty()) return null;
        return new MraidMultiMapKeyValuesProperty(keyValues);
    }

    @Override
    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String getKey() {
        return KEY;
    }

    /**
     * Null keys are left out; null values are sent as JSON null inside the array.
     */
    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append(JSONObject.quote(getKey())).append(":{");
        boolean firstKey = true;
        for (Object key : keyValues.keySet()) {
            if (key == null) continue;
            if (!firstKey) json.append(",");
            json.append(JSONObject.quote(key.toString())).append(":[");
            Collection values = keyValues.getCollection(key);
            boolean firstValue = true;
            if (values != null) {
                for (Object value : values) {
                    if (!firstValue) json.append(",");
                    json.append(value == null ? "null" : JSONObject.quote(value.toString()));
                    firstValue = false;
                }
            }
            json.append("]");
            firstKey = false;
        }
        json.append("}");
        return json.toString();
    }
}
