/*
 * Fluent builder that gathers request properties into an insertion-ordered map keyed by each
 * property's key, then renders them as a JSON string or as URL parameters. Because entries are
 * keyed, adding a second property with an existing key replaces the first while keeping its
 * original position in the output. A builder starts from one of the init methods, optionally has
 * its null-handling and key-quoting defaults set, is filled through the add methods, and is
 * finished with build or one of the getters. Publisher id and custom data for
 * addCustomParamsAndPublisherId come from NetworkSettings; other values are passed in.
 */
package com.ixridor.sdk.network.builders;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCreativeDimensionsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCustomDataProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCustomProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMasterTagProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPriceProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPublisherIdProperty;
import com.ixridor.sdk.network.mraid.properties.SimpleMraidProperty2;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.SmartAdSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Builder which will construct json string or part of get/http url param string.
 * using builder methods.
 * Example Usage:
 *      String filledInParams = RequestPropertyBuilder2
 *          .init()
 *          .addProperty("name", "SillyCow")
 *          .build();
 *
 * Builds a Json String by default.
 */
public class RequestPropertyBuilder2 {

    public enum Type {
        JSON, GET
    }

    /**
     * Insertion order is that of first insertion: adding keys a, b, then a again builds a (with
     * the new value) followed by b.
     */
    private LinkedHashMap<String, MraidBaseProperty> properties;
    /**
     * Defaults to JSON. init(Type) can set GET, or null, in which case build returns null.
     */
    private Type type = Type.JSON;

    /**
     * Read at add time. When false, an IllegalArgumentException from property creation is
     * swallowed and a null property is skipped; when true, both cases throw
     * IllegalArgumentException. Set it before the adds it should govern.
     */
    private boolean throwOnNull = false;
    //custom data
    private boolean hasCustomData = false;
    /**
     * Used by the two-argument addProperty overloads at the moment of adding; changing it later
     * does not alter properties already added.
     */
    private boolean defaultUseQuotesOnKey = false;

    private RequestPropertyBuilder2() {
        properties = new LinkedHashMap<>();
    }

    private RequestPropertyBuilder2(Type type) {
        this.type = type;
        this.properties = new LinkedHashMap<>();
    }

    private RequestPropertyBuilder2(Type type, LinkedHashMap<String, MraidBaseProperty> properties) {
        this.type = type;
        // The caller's map is kept, not copied, so every add also writes into it; null gives a
        // fresh map.
        this.properties = properties;
        if (this.properties == null) {
            this.properties = new LinkedHashMap<>();
        }
    }

    // initialing methods
    public static RequestPropertyBuilder2 init() {
        return new RequestPropertyBuilder2(Type.JSON);
    }

    public static RequestPropertyBuilder2 init(Type type) {
        return new RequestPropertyBuilder2(type);
    }

    public static RequestPropertyBuilder2 init(LinkedHashMap<String, MraidBaseProperty> properties) {
        return new RequestPropertyBuilder2(Type.JSON, properties);
    }

    // builder settings
    // by default no
    public RequestPropertyBuilder2 setThrowOnNull(boolean throwOnNull) throws IllegalArgumentException {
        this.throwOnNull = throwOnNull;
        return this;
    }

    public RequestPropertyBuilder2 setUseQuotesOnKey(boolean useQuotesOnKey) {
        this.defaultUseQuotesOnKey = useQuotesOnKey;
        return this;
    }

    // Add string properties
    public RequestPropertyBuilder2 addProperty(final String propertyKey, final String value) {
        return addProperty(propertyKey, value, defaultUseQuotesOnKey);
    }

    public RequestPropertyBuilder2 addProperty(final String propertyKey, final String value,
                                               final boolean useQuoteOnKey) {
        try {
            // Only IllegalArgumentException from property creation is caught. With throwOnNull off
            // the put is skipped, so an earlier value under the same key stays in place; the int
            // and float overloads behave the same way.
            properties.put(propertyKey, SimpleMraidProperty2.createWithKeyAndValue(propertyKey, value, useQuoteOnKey));
        } catch (IllegalArgumentException error) {
            if (throwOnNull) {
                throw new IllegalArgumentException("Error trying to add a property. " + error.getMessage());
            }
        }
        return this;
    }

    // Add int properties
    public RequestPropertyBuilder2 addProperty(final String propertyKey, final int value) {
        return addProperty(propertyKey, value, defaultUseQuotesOnKey);
    }

    public RequestPropertyBuilder2 addProperty(final String propertyKey, final int value, final boolean useQuoteOnKey) {
        try {
            properties.put(propertyKey, SimpleMraidProperty2.createWithKeyAndValue(propertyKey, value, useQuoteOnKey));
        } catch (IllegalArgumentException error) {
            if (throwOnNull) {
                throw new IllegalArgumentException("Error trying to add a property. " + error.getMessage());
            }
        }
        return this;
    }

    // Add float properties
    public RequestPropertyBuilder2 addProperty(final String propertyKey, final float value) {
        return addProperty(propertyKey, value, defaultUseQuotesOnKey);
    }

    public RequestPropertyBuilder2 addProperty(final String propertyKey, final float value, final boolean useQuoteOnKey) {
        try {
            properties.put(propertyKey, SimpleMraidProperty2.createWithKeyAndValue(propertyKey, value, useQuoteOnKey));
        } catch (IllegalArgumentException error) {
            if (throwOnNull) {
                throw new IllegalArgumentException("Error trying to add a property. " + error.getMessage());
            }
        }
        return this;
    }


    // add MRaid Property
    public RequestPropertyBuilder2 addProperty(MraidBaseProperty property) {
        // A null property is never stored: it throws when throwOnNull is set and is dropped
        // otherwise.
        if (property == null && throwOnNull) {
            throw new IllegalArgumentException("Trying to add null property");
        } else if (property == null) {
            return this;
        }
        properties.put(property.getKey(), property);
        return this;
    }

    public RequestPropertyBuilder2 addMasterTag(final int primaryMasterTag, final int secondaryMasterTag, final boolean useSecondaryMasterTag) throws IllegalArgumentException {
        MraidMasterTagProperty masterTag = null;

        // Exactly one of the two ids is used; the other is ignored even if it is valid.
        if (!useSecondaryMasterTag) {
            masterTag = buildMasterTag(primaryMasterTag);
        } else {
            masterTag = buildMasterTag(secondaryMasterTag);
        }

        properties.put(masterTag.getKey(), masterTag);
        return this;
    }

    private MraidMasterTagProperty buildMasterTag(final int masterTag) {
        // try masterTagProperty
        MraidMasterTagProperty masterTagProperty = MraidMasterTagProperty.createWithMasterTag(masterTag);

        // function must construct a valid property, otherwise an exception is thrown
        if (masterTagProperty == null){
            // A null or invalid tag throws here, so addMasterTag adds nothing and the exception
            // reaches the caller regardless of throwOnNull.
            throw new IllegalArgumentException("No master tag id is set. Skipping further parameter generation.");
        }

        // check if property is valid. if not valid isValid() returns false
        // such situation may occur if invalid masterTag id is provided
        if (!masterTagProperty.isValid()) {
            // build failed
            // invalidMasterTag. Property already exists, but is not valid.
            // library should stop further processing
            throw new IllegalArgumentException("No master tag id is set. Skipping further parameter generation.");
        }

        // Property is valid
        return masterTagProperty;
    }

    public RequestPropertyBuilder2 addSizes(AdformEnum.PlacementType placementType,
                                            AdSize preferredSize,
                                            AdSize[] sacondaryAdSize,
                                            boolean ignoreSpeciafiedAds) {

        // The choice is made in priority order: an interstitial placement first, then the ignore
        // flag or a SmartAdSize preferred size, either of which discards every listed size, then
        // the collected sizes.
        MraidCreativeDimensionsProperty sizeProperty = null;

        // special case for interstitials
        if (placementType == AdformEnum.PlacementType.INTERSTITIAL) {
            // Interstitials always request 1x1, ignoring all given sizes.
            sizeProperty = MraidCreativeDimensionsProperty.createWithSize(1, 1);
        } else if (ignoreSpeciafiedAds || preferredSize instanceof SmartAdSize) {
            // create a dimension property with no sizes
            sizeProperty = MraidCreativeDimensionsProperty.createWithDimension(new AdSize[0]);
        } else {
            // collect the preferred size followed by the secondary sizes
            int count = 0;
            // Example: a preferred size plus two secondary sizes gives a count of 3 and the array
            // [preferred, secondary0, secondary1]; if both are null the array is empty, matching
            // the ignore case.
            if (preferredSize != null) count += 1;
            if (sacondaryAdSize != null) count += sacondaryAdSize.length;

            AdSize allSizes[] = new AdSize[count];

            int index = 0;
            if (preferredSize != null) {
                allSizes[index] = preferredSize;
                index++;
            }

            if (sacondaryAdSize != null) {
                for (int i = 0; i < sacondaryAdSize.length; i++) {
                    // Null entries in the secondary array are copied as they are.
                    allSizes[index] = sacondaryAdSize[i];
                    index++;
                }
            }

            // got a list of all specified sizes
            // in order to include them add Dimension Property
            sizeProperty = MraidCreativeDimensionsProperty.createWithDimension(allSizes);
        }

        // failed to build a size property
        if (sizeProperty == null) {
            // Keeps any size property added earlier rather than removing it.
            return this;
        }

        // add size property
        properties.put(sizeProperty.getKey(), sizeProperty);
        return this;
    }

    public RequestPropertyBuilder2 addPrice(double price) {
        // no need to add a price property if price is zero
        if (price == 0) {
            // Only exactly zero returns here; negative values and NaN, which is not equal to zero,
            // are still added.
            return this;
        }

        MraidPriceProperty priceProperty = new MraidPriceProperty(price);

        // add price property
        properties.put(priceProperty.getKey(), priceProperty);
        return this;
    }

    public RequestPropertyBuilder2 addCustomData(HashMap<String, String> customData) {
        // Works from the given map only and leaves NetworkSettings and hasCustomData untouched.
        if (customData == null || customData.isEmpty()) {
            return this;
        }

        MraidCustomDataProperty customDataProperty = MraidCustomDataProperty.createWithCustomData(customData);

        // add custom data property
        properties.put(customDataProperty.getKey(), customDataProperty);
        return this;
    }

    public RequestPropertyBuilder2 addCustomParamsAndPublisherId() {

        MraidPublisherIdProperty publisherProperty =
                MraidPublisherIdProperty.createWithPublisherId(NetworkSettings.getPublisherId());

        // this is junk property or failed to build property, custom data associated with property should not be added
        if (publisherProperty == null) {
            // A null or invalid id adds nothing, and custom data is then not considered either.
            return this;
        }

        // check if property is valid
        if (!publisherProperty.isValid()) {
            return this;
        }

        // Property is valid
        properties.put(publisherProperty.getKey(), publisherProperty);

        // everything is valid, check if custom data already used
        if (NetworkSettings.isCustomDataReadyForSending()) {
            // Does not mark the data as sent itself, so until NetworkSettings.setCustomDataAsSent
            // is called, each call here adds it again.
            MraidCustomProperty customProperty = MraidCustomProperty.createWithCustomParams(NetworkSettings.getCustomData());

            // add property
            properties.put(customProperty.getKey(), customProperty);

            hasCustomData = true;
        }

        return this;
    }

    // collect
    public String build() {
        String result = null;

        // Values come out in the map's insertion order, which sets the order of the output.
        ArrayList<MraidBaseProperty> propertiesList = new ArrayList<MraidBaseProperty>(properties.values());

        if (type == Type.JSON) {
            result = MraidBaseProperty.getRequestPropertiesToString(propertiesList);
        } else if (type == Type.GET) {
            result = MraidBaseProperty.getUrlPropertiesToString(propertiesList);
        }
        return result;
    }

    public ArrayList<MraidBaseProperty> getPropertyAsArrayList() {
        // Returns a new list on each call, holding the same property objects as the map.
        return new ArrayList<MraidBaseProperty>(properties.values());
    }

    public LinkedHashMap<String, MraidBaseProperty> getProperties() {
        // Returns the live map, so changes made through it show up in later build calls.
        return properties;
    }

    // secondary info
    public boolean hasCustomData() {
        return hasCustomData;
    }
}
