package com.ixridor.sdk.network.mraid.properties;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of text keys and values as a JSON object under getKey():
 * "key_values":{"gender":"male","age":"30"}. Subclasses send other maps under their own key.
 */
public class MraidKeyValuesProperty extends MraidBaseProperty {

    public static final String KEY = "key_values";

    private final HashMap<String, String> keyValues;

    protected MraidKeyValuesProperty(HashMap<String, String> keyValues) {
        this.keyValues = keyValues;
    }

    /**
     * A null or empty map gives null, so no empty object is sent.
     */
    public static MraidKeyValuesProperty createWithKeyValues(HashMap<String, String> keyValues) {
        if (keyValues == null || keyValues.isEmpty()) return null;
        return new MraidKeyValuesProperty(keyValues);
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
     * Entries with a null key are left out; a null value is sent as JSON null.
     */
    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append(JSONObject.quote(getKey())).append(":{");
        boolean first = true;
        if (keyValues != null) {
            for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                if (entry.getKey() == null) continue;
                if (!first) json.append(",");
                json.append(JSONObject.quote(entry.getKey())).append(":");
                json.append(entry.getValue() == null ? "null" : JSONObject.quote(entry.getValue()));
                first = false;
            }
        }
        json.append("}");
        return json.toString();
    }
}
