/*
 * Builds a keyed property whose value is rendered from an ordered map of child properties, so
 * children appear in insertion order. Subclasses add children through the addProperty overloads,
 * and toJson writes the key, optionally quoted, then hands the whole map to
 * RequestPropertyBuilder2 to render the value. Only JSON output is offered; toGet throws.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;

import java.util.LinkedHashMap;

/**
 * Represents a property which consists of sub-properties.
 */
public class CombinedMraidProperty extends MraidBaseProperty {
    final String key;
    /**
     * Keyed by each child's key; adding a child under an existing key replaces the earlier child
     * but keeps its original position, as LinkedHashMap does.
     */
    LinkedHashMap<String, MraidBaseProperty> properties;
    /**
     * Controls quoting of this property's own key in toJson; set only through the three-argument
     * constructor.
     */
    protected boolean useQuotesByDefault = false;
    /**
     * Passed to every child created by addProperty and keeps its false default unless a subclass
     * changes it.
     */
    protected boolean useQuotesByDefaultOnChildren = false;

    protected CombinedMraidProperty(String key, LinkedHashMap<String, MraidBaseProperty> properties) {
        this(key, properties, false);
    }

    protected CombinedMraidProperty(String key, LinkedHashMap<String, MraidBaseProperty> properties, boolean useQuotesByDefault) {
        this.key = key;
        this.properties = properties;
        this.useQuotesByDefault = useQuotesByDefault;

        // A null map becomes an empty one, so addProperty and toJson never work on null.
        if (this.properties == null) {
            this.properties = new LinkedHashMap<>();
        }
    }

    public static CombinedMraidProperty create(String key, LinkedHashMap<String, MraidBaseProperty> properties) {
        return new CombinedMraidProperty(key, properties);
    }

    public static CombinedMraidProperty create(String key, boolean useQuotes, LinkedHashMap<String, MraidBaseProperty> properties) {
        return new CombinedMraidProperty(key, properties, useQuotes);
    }

    protected void addProperty(String key, String value) {
        // Any exception while creating the child is swallowed, leaving the map as it was.
        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, useQuotesByDefaultOnChildren));
        } catch (Exception e) {

        }
    }

    protected void addProperty(String key, float value) {
        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, useQuotesByDefaultOnChildren));
        } catch (Exception e) {

        }
    }

    protected void addProperty(String key, int value) {
        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, useQuotesByDefaultOnChildren));
        } catch (Exception e) {

        }
    }

    @Override
    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toJson() {
        // An empty property yields null rather than a key with no value, so callers must handle a
        // null result.
        if(properties.size() == 0){
            return null;
        }
        // With key size and quoting on, the prefix is "size": followed by whatever the builder
        // renders for the children.
        String formatString = "";
        if(useQuotesByDefault) formatString += "\"";
        formatString += key;
        if(useQuotesByDefault) formatString += "\"";
        formatString += ":";

        formatString += RequestPropertyBuilder2.init(properties).build();
        return formatString;
    }

}
