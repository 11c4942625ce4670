/*
 * Builds the request-property string like the older list-based builder, but stores properties in a
 * LinkedHashMap keyed by each property's key, so adding a key again replaces the earlier value.
 * Callers obtain a builder through an init overload, set the throwOnNull and key-quoting defaults,
 * chain add calls, then call build() or read the collection back. Errors from creating a simple
 * property are swallowed unless throwOnNull is set, while an invalid master tag always throws.
 * Publisher id and custom data come from the static AdformSDK state when the call is made.
 */
package com.ixridor.sdk.builders;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCustomProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMasterTagProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPlacementProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPublisherIdProperty;
import com.ixridor.sdk.network.mraid.properties.SimpleMraidProperty2;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RequestPropertyBuilder2 {

    /**
     * throwOnNull decides whether failures while adding simple properties, and null property
     * objects, raise IllegalArgumentException or are skipped silently.
     */
    private boolean throwOnNull = false;
    /**
     * Used by the overloads that take no useQuotesOnKey argument; change it before those calls,
     * since it is read at each call.
     */
    private boolean defaultUseQuotesOnKey = false;
    private boolean hasCustomData = false;

    public enum Type {
        JSON, GET
    }

    /**
     * Insertion order is kept, and replacing an existing key keeps its first position: adding "a",
     * "b", then "a" again serializes as a (new value), b.
     */
    private LinkedHashMap<String, MraidBaseProperty> properties;

    private Type type = Type.JSON;

    private RequestPropertyBuilder2() {
        properties = new LinkedHashMap<>();
    }

    private RequestPropertyBuilder2(Type type) {
        this.type = type;
        properties = new LinkedHashMap<>();
    }

    private RequestPropertyBuilder2(Type type, LinkedHashMap<String, MraidBaseProperty> properties) {
        this.type = type;
        this.properties = properties;
        // A null map from init(map) is replaced by a new empty one, so the stored map is never
        // null.
        if(this.properties == null)
            this.properties = new LinkedHashMap<>();
    }

    public static RequestPropertyBuilder2 init(){
        return new RequestPropertyBuilder2(Type.JSON);
    }

    public static RequestPropertyBuilder2 init(Type type){
        return new RequestPropertyBuilder2(type);
    }

    /**
     * The supplied map is kept by reference and filled in place; output is always JSON.
     */
    public static RequestPropertyBuilder2 init(LinkedHashMap<String, MraidBaseProperty> properties){
        return new RequestPropertyBuilder2(Type.JSON, properties);
    }

    public RequestPropertyBuilder2 setThrowOnNull(boolean throwOnNull) throws IllegalArgumentException {
        this.throwOnNull = throwOnNull;
        return this;
    }

    /**
     * Sets the default for the useQuotesOnKey argument in the overloads that omit it.
     */
    public RequestPropertyBuilder2 setUseQuotesOnKey(boolean useQuotes){
        this.defaultUseQuotesOnKey = useQuotes;
        return this;
    }

    public RequestPropertyBuilder2 addProperty(String key, String value) {
        return addProperty(key, value, defaultUseQuotesOnKey);
    }

    public RequestPropertyBuilder2 addProperty(String key, String value, boolean useQuotesOnKey) {
        // If creating the property throws IllegalArgumentException, nothing is stored and the
        // existing entry for the key, if any, stays.
        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, useQuotesOnKey));
        } catch (IllegalArgumentException e) {
            // The rethrow wraps the original message; without throwOnNull the failure leaves no
            // trace.
            if (throwOnNull) {
                throw new IllegalArgumentException("Error trying to add a property. " + e.getMessage());
            }
        }
        return this;
    }

    public RequestPropertyBuilder2 addProperty(String key, int value) {
        return addProperty(key, value, defaultUseQuotesOnKey);
    }

    public RequestPropertyBuilder2 addProperty(String key, int value, boolean useQuotesOnKey) {
        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, useQuotesOnKey));
        } catch (IllegalArgumentException e) {
            if (throwOnNull) {
                throw new IllegalArgumentException("Error trying to add a property. " + e.getMessage());
            }
        }
        return this;
    }

    public RequestPropertyBuilder2 addProperty(String key, float value) {
        return addProperty(key, value, defaultUseQuotesOnKey);
    }

    public RequestPropertyBuilder2 addProperty(String key, float value, boolean useQuotesOnKey) {
        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, useQuotesOnKey));
        } catch (IllegalArgumentException e) {
            if (throwOnNull) {
                throw new IllegalArgumentException("Error trying to add a property. " + e.getMessage());
            }
        }
        return this;
    }

    public RequestPropertyBuilder2 addProperty(MraidBaseProperty property) {
        if (property == null && throwOnNull)
            throw new IllegalArgumentException("Trying to add null property");
        // Unlike the older builder, a null property is never stored; it is either rejected or
        // skipped.
        if (property == null)
            return this;
        // The property's own key is the map key, so a property with the same key as an earlier one
        // replaces it.
        properties.put(property.getKey(), property);
        return this;
    }

    public RequestPropertyBuilder2 addMasterTag(int masterTagId) throws IllegalArgumentException {
        MraidMasterTagProperty masterTag = MraidMasterTagProperty.createWithMasterTag(masterTagId);
        // The exception is thrown whatever throwOnNull is set to.
        if (masterTag == null){
            throw new IllegalArgumentException("No master tag id is set. Skipping further parameter generation.");
        }
        if (!masterTag.isValid()) {
            throw new IllegalArgumentException("No master tag id is set. Skipping further parameter generation.");
        }
        properties.put(masterTag.getKey(), masterTag);
        return this;
    }

    public RequestPropertyBuilder2 addSize(AdformEnum.PlacementType placementType, AdSize size) {
        MraidPlacementProperty placementProperty = null;
        // Interstitials always get a 1 by 1 placement; for other types a null size leaves the map
        // unchanged.
        if (placementType == AdformEnum.PlacementType.INTERSTITIAL) {
            placementProperty = MraidPlacementProperty.createWithSize(1, 1);
        } else if (size != null) {
            placementProperty = MraidPlacementProperty.createWithDimension(size.toDimen());
        }

        if (placementProperty == null)
            return this;

        properties.put(placementProperty.getKey(), placementProperty);
        return this;
    }

    public RequestPropertyBuilder2 addCustomParamsAndPublisherId(){
        MraidPublisherIdProperty publisherProperty = MraidPublisherIdProperty.createWithPublisherId(AdformSDK.getPublisherId());
        if (publisherProperty == null)
            return this;
        // Custom data is stored only after a valid publisher id, and only then is hasCustomData
        // set to true.
        if (publisherProperty.isValid()) {
            properties.put(publisherProperty.getKey(), publisherProperty);
            if (AdformSDK.isCustomDataReadyForSending()) {
                MraidCustomProperty customProperty = MraidCustomProperty.createWithCustomParams(AdformSDK.getCustomData());
                properties.put(customProperty.getKey(), customProperty);
                hasCustomData = true;
            }
        }

        return this;
    }

    /**
     * The map values are copied into a list in insertion order before serialization; a type other
     * than JSON or GET yields null.
     */
    public String build() {
        if (type == Type.JSON)
            return MraidBaseProperty.getRequestPropertiesToString(new ArrayList<>(properties.values()));
        else if (type == Type.GET)
            return MraidBaseProperty.getUrlPropertiesToString(new ArrayList<>(properties.values()));
        return null;
    }

    /**
     * Returns a new list on each call, so adding to or removing from it does not change the
     * builder.
     */
    public ArrayList<MraidBaseProperty> getPropertyAsArrayList(){
        return new ArrayList<>(properties.values());
    }

    /**
     * Returns the live map; changes made through it affect later build() output.
     */
    public LinkedHashMap<String, MraidBaseProperty> getProperties() {
        return properties;
    }

    public boolean hasCustomData() {
        return hasCustomData;
    }
}
