/*
 * Collects request properties in an ordered list and serializes them into one request string,
 * either JSON-style or as URL query parameters, depending on the type chosen by the factory
 * method. A caller starts with one of the static start methods, chains add calls that append
 * properties in call order, and finally calls build() or getPropertyList(). The class is marked
 * deprecated. Publisher-id and custom-data properties are read from the static AdformSDK state at
 * the time of the call.
 */
package com.ixridor.sdk.builders;

import com.ixridor.sdk.AdformSDK;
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

@Deprecated
public class RequestPropertyBuilder {

    /**
     * Thrown by every add, getPropertyList and build call when the list is null, which can happen
     * only through startPropertyBuilder(null).
     */
    public static final String ERROR_UNIINITIALIZED = "To start using builder invoke start[Json|Get]Builder() method. ";

    /**
     * ignoreNull makes null values and null properties be skipped silently; throwOnNull makes a
     * null property object raise an exception instead, and it takes precedence over ignoreNull.
     */
    private boolean ignoreNull = false;
    private boolean throwOnNull = false;
    private boolean hasCustomData = false;

    public enum Type {
        UNSPECIFIED, JSON, GET
    }

    private ArrayList<MraidBaseProperty> properties;

    private Type mType = Type.UNSPECIFIED;

    private RequestPropertyBuilder(Type type) {
        mType = type;
        properties = new ArrayList<>();
    }

    /**
     * The given list is kept by reference, not copied, so later add calls append to the caller's
     * own list.
     */
    private RequestPropertyBuilder(Type type, ArrayList<MraidBaseProperty> properties) {
        mType = type;
        this.properties = properties;
    }

    public static RequestPropertyBuilder startJsonBuilder() {
        return new RequestPropertyBuilder(Type.JSON);
    }

    public static RequestPropertyBuilder startGetBuilder() {
        return new RequestPropertyBuilder(Type.GET);
    }

    /**
     * Always uses JSON output; the returned builder appends to and serializes the supplied list.
     */
    public static RequestPropertyBuilder startPropertyBuilder(ArrayList<MraidBaseProperty> properties) {
        return new RequestPropertyBuilder(Type.JSON, properties);
    }

    public RequestPropertyBuilder setIgnoreNull(boolean ignoreNulls) throws AdParameterException {
        ignoreNull = ignoreNulls;
        return this;
    }

    public RequestPropertyBuilder setThrowOnNull(boolean throwError) throws AdParameterException {
        throwOnNull = throwError;
        return this;
    }

    public RequestPropertyBuilder addProperty(String key, String value) throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        // With ignoreNull off, a null value is still wrapped and added as a property.
        if (value == null && ignoreNull) return this;
        properties.add(SimpleMraidProperty.createWithKeyAndValue(key, value));
        return this;
    }

    public RequestPropertyBuilder addNullessProperty(String key, String value) throws AdParameterException {
        // A null value returns before the null-list check, so it never throws even on a builder
        // without a list.
        if (value == null) return this;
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
        // The throwOnNull check runs first; with both flags off, a null entry is appended to the
        // list as is.
        if (property == null && throwOnNull) throw new IllegalArgumentException("Trying to add null property");
        if (property == null && ignoreNull) return this;
        properties.add(property);
        return this;
    }

    public RequestPropertyBuilder addMasterTag(int masterTagId) throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        MraidMasterTagProperty masterTag = MraidMasterTagProperty.createWithMasterTag(masterTagId);
        // An invalid master tag aborts with an exception instead of being skipped, so the chain
        // stops here.
        if (!masterTag.isValid()) {
            throw new AdParameterException("No master tag id is set. Skipping parameter generation.");
        }
        properties.add(masterTag);
        return this;
    }

    public RequestPropertyBuilder addSize(AdformEnum.PlacementType placementType, AdSize size) throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }

        // Interstitials always get a 1 by 1 placement and the given size is ignored; for other
        // types a null size adds nothing.
        if (placementType == AdformEnum.PlacementType.INTERSTITIAL) {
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
        MraidPublisherIdProperty publisherProperty = MraidPublisherIdProperty.createWithPublisherId(AdformSDK.getPublisherId());
        // Custom data is added only together with a valid publisher id; with an invalid id neither
        // property is added and hasCustomData stays false.
        if (publisherProperty.isValid()) {
            properties.add(publisherProperty);
            if (AdformSDK.isCustomDataReadyForSending()) {
                properties.add(MraidCustomProperty.createWithCustomParams(AdformSDK.getCustomData()));
                hasCustomData = true;
            }
        }

        return this;
    }

    /**
     * Returns the live list, so changes made by the caller affect later build() output.
     */
    public ArrayList<MraidBaseProperty> getPropertyList() throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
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
        // Reached only for UNSPECIFIED, which none of the factory methods set.
        return null;
    }

    /**
     * True once addCustomParamsAndPublisherId has appended the custom-data property on this
     * builder.
     */
    public boolean hasCustomData() {
        return hasCustomData;
    }
}
