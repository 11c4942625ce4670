/*
 * Holds one key/value pair and renders it either as key=value for GET queries or as a JSON
 * fragment whose quoting follows two flags. The factory methods validate the key and choose the
 * numeric flag from the value's type, and the overloads without a flag leave the key unquoted.
 * Subclasses in the package can call the constructor directly, which skips all validation.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.text.TextUtils;

public class SimpleMraidProperty2 extends MraidBaseProperty {

    final String key;
    final String value;
    final boolean isNumeric;
    final boolean useQuotesOnKey;

    /**
     * isNumeric controls whether the value is quoted in JSON. It is true for both the int and the
     * float factories.
     */
    SimpleMraidProperty2(String key, String value, boolean isNumeric, boolean useQuotesOnKey) {
        this.key = key;
        this.value = value;
        this.isNumeric = isNumeric;
        this.useQuotesOnKey = useQuotesOnKey;
    }

    public static SimpleMraidProperty2 createWithKeyAndValue(String key, String value) {
        return createWithKeyAndValue(key, value, false);
    }

    public static SimpleMraidProperty2 createWithKeyAndValue(String key, String value, boolean useQuotesOnKey) {
        // TextUtils.isEmpty rejects both null and "" for the key, and the value check below does
        // the same, so a string property never holds an empty value.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key is null.");
        }

        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Value is null.");
        }

        return new SimpleMraidProperty2(key, value, false, useQuotesOnKey);
    }

    public static SimpleMraidProperty2 createWithKeyAndValue(String key, int value ) {
        return createWithKeyAndValue(key, value, false);
    }

    /**
     * Only the key is checked; any int, including 0 or negatives, is accepted and stored as its
     * decimal text, so -1 becomes "-1".
     */
    public static SimpleMraidProperty2 createWithKeyAndValue(String key, int value, boolean useQuotesOnKey) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key is null.");
        }

        return new SimpleMraidProperty2(key, String.valueOf(value), true, useQuotesOnKey);
    }

    public static SimpleMraidProperty2 createWithKeyAndValue(String key, float value) {
        return createWithKeyAndValue(key, value, false);
    }

    public static SimpleMraidProperty2 createWithKeyAndValue(String key, float value, boolean useQuotesOnKey) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key is null.");
        }

        // Floats are numeric, so they print unquoted, e.g. 1.5f becomes 1.5.
        return new SimpleMraidProperty2(key, String.valueOf(value), true, useQuotesOnKey);
    }

    @Override
    public String toGet() {
        // Key and value are joined as they stand, so key "w" with int 320 gives w=320.
        return key + "=" + value;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Example: key "a" with value "x" and isNumeric false gives a:"x". With quoted keys and value
     * "5" as an integer it gives "a":5.
     */
    @Override
    public String toJson() {
        String property = "";
        if (useQuotesOnKey) {
            property += "\"";
        }
        property += key;
        if (useQuotesOnKey) {
            property += "\"";
        }

        property += ":";
        if (!isNumeric) {
            property += "\"";
        }

        property += value;
        if (!isNumeric) {
            property += "\"";
        }

        return property;
    }

}
