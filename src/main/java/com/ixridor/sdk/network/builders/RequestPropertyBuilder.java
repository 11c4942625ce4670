/*
 * Deprecated fluent builder that collects property objects in an ArrayList and renders them as a
 * JSON string or as URL parameters, depending on the type fixed by the factory method used. A
 * builder is created with startJsonBuilder, startGetBuilder or startPropertyBuilder, filled
 * through the add methods in the order the properties should appear, then finished with build or
 * getPropertyList. Publisher id and custom data are read from NetworkSettings rather than passed
 * in. Keys are not merged, so adding the same key twice yields two entries.
 */
package com.ixridor.sdk.network.builders;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCustomProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMasterTagProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPlacementProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPublisherIdProperty;
import com.ixridor.sdk.network.mraid.properties.SimpleMraidProperty;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;

/**
 * Builder which will construct json string or part of get/http url param string.
 * using builder methods.
 * Example Usage:
 *      String filledInParams = RequestPropertyBuilder
 *          .startJsonBuilder()
 *          .addProperty("name", "SillyCow")
 *          .build();
 *          // this name will contain String
 *          // { "name" : "SillyCow" }
 *
 */
@Deprecated
public class RequestPropertyBuilder {

    public enum Type {
        UNSPECIFIED, JSON, GET
    }

    /**
     * UNSPECIFIED is only the field's initial value; every factory replaces it with JSON or GET.
     */
    private Type mType = Type.UNSPECIFIED;
    /**
     * Null only when startPropertyBuilder is given null, in which case every add method,
     * getPropertyList and build throw AdParameterException.
     */
    private ArrayList<MraidBaseProperty> properties;

    public static final String ERROR_UNIINITIALIZED = "To start using builder invoke start[Json|Get]Builder() method. ";

    /**
     * Both flags are read at add time, so set them before the adds they should affect. ignoreNull
     * skips null values and null property objects; throwOnNull only makes a null property object
     * an error.
     */
    private boolean ignoreNull = false;
    private boolean throwOnNull = false;
    //custom data
    private boolean hasCustomData = false;

    private RequestPropertyBuilder(Type type) {
        this.mType = type;
        this.properties = new ArrayList<>();
    }

    private RequestPropertyBuilder(Type type, ArrayList<MraidBaseProperty> properties) {
        mType = type;
        this.properties = properties;
    }

    // initialing methods
    public static RequestPropertyBuilder startJsonBuilder() {
        return new RequestPropertyBuilder(Type.JSON);
    }

    public static RequestPropertyBuilder startGetBuilder() {
        return new RequestPropertyBuilder(Type.GET);
    }

    public static RequestPropertyBuilder startPropertyBuilder(ArrayList<MraidBaseProperty> properties) {
        // The caller's list is used directly, so adds change it, and this factory always builds
        // JSON.
        return new RequestPropertyBuilder(Type.JSON, properties);
    }

    // builder settings
    public RequestPropertyBuilder setIgnoreNull(boolean ignoreNull) throws AdParameterException {
        this.ignoreNull = ignoreNull;
        return this;
    }

    public RequestPropertyBuilder setThrowOnNull(boolean throwOnNull) throws AdParameterException {
        this.throwOnNull = throwOnNull;
        return this;
    }

    // Add properties
    public RequestPropertyBuilder addProperty(String key, String value) throws AdParameterException {

        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        // throwOnNull is not consulted for string values; without ignoreNull a null value is
        // stored as a property.
        if (value == null && ignoreNull) {
            return this;
        }
        properties.add(SimpleMraidProperty.createWithKeyAndValue(key, value));
        return this;
    }

    public RequestPropertyBuilder addNullessProperty(String key, String value) throws AdParameterException {
        // Null values are always dropped, whatever the flags. This check runs before the
        // initialisation check, so a null value never throws.
        if (value == null) {
            return this;
        }
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        properties.add(SimpleMraidProperty.createWithKeyAndValue(key, value));
        return this;
    }

    public RequestPropertyBuilder addProperty(MraidBaseProperty property) throws AdParameterException, IllegalArgumentException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        // throwOnNull is checked first, so a null property throws when both flags are set; with
        // neither flag set, null is appended to the list.
        if (property == null && throwOnNull) {
            throw new IllegalArgumentException("Trying to add null property");
        }
        if (property == null && ignoreNull) {
            return this;
        }
        properties.add(property);
        return this;
    }


    // adding mraid params
    public RequestPropertyBuilder addMasterTag(int masterTagId) throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        MraidMasterTagProperty masterTag = MraidMasterTagProperty.createWithMasterTag(masterTagId);
        // An invalid tag aborts with an exception and leaves the list as it was.
        if (!masterTag.isValid()) {
            throw new AdParameterException("No master tag id is set. Skipping parameter generation.");
        }
        properties.add(masterTag);
        return this;
    }

    public RequestPropertyBuilder addSize(AdformEnum.PlacementType type, AdSize size) throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        // Interstitials always get a 1x1 placement and the given size is ignored; for any other
        // type a null size adds nothing.
        if (type == AdformEnum.PlacementType.INTERSTITIAL) {
            properties.add(MraidPlacementProperty.createWithSize(1, 1));
        } else if (size != null) {
            properties.add(MraidPlacementProperty.createWithDimension(size.toDimen()));
        }
        return this;
    }

    public RequestPropertyBuilder addCustomParamsAndPublisherId() throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        MraidPublisherIdProperty publisherProperty =
                MraidPublisherIdProperty.createWithPublisherId(NetworkSettings.getPublisherId());
        // Custom data is only attached alongside a valid publisher id. This method does not mark
        // the data as sent, so until NetworkSettings.setCustomDataAsSent is called, every builder
        // that reaches here appends it again; hasCustomData reports whether it was appended.
        if (publisherProperty.isValid()) {
            properties.add(publisherProperty);
            if (NetworkSettings.isCustomDataReadyForSending()) {
                properties.add(MraidCustomProperty.createWithCustomParams(NetworkSettings.getCustomData()));
                hasCustomData = true;
            }
        }
        return this;
    }

    // collect
    public ArrayList<MraidBaseProperty> getPropertyList() throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        // Returns the live list, not a copy.
        return properties;
    }

    public String build() throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        if (mType == Type.JSON) {
            return MraidBaseProperty.getRequestPropertiesToString(properties);
        } else if (mType == Type.GET) {
            return MraidBaseProperty.getUrlPropertiesToString(properties);
        }
        // Reached only with UNSPECIFIED, which no factory produces.
        return null;
    }

    // secondary info
    public boolean hasCustomData() {
        return hasCustomData;
    }
}
