package com.ixridor.sdk.utils.builders;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCustomProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMasterTagProperty;
import com.ixridor.sdk.mraid.properties.MraidPlacementProperty2;
import com.ixridor.sdk.network.mraid.properties.MraidPublisherIdProperty;
import com.ixridor.sdk.network.mraid.properties.SimpleMraidProperty;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.network.entities.AdformEnum;

import java.util.ArrayList;

/**
 * Builder for request properties, to be sent to server.
 * Can create both get url request and json post request
 */
public class RequestPropertyBuilder {
    /**
     * Builder type
     */
    public enum Type {
        /**
         * UNSPECIFIED is only the field default, since the constructors always set JSON or GET.
         * build() returns null for UNSPECIFIED.
         */
        UNSPECIFIED, JSON, GET
    }

    public static final String ERROR_UNIINITIALIZED = "To start using builder invoke start[Json|Get]Builder() method. ";

    private ArrayList<MraidBaseProperty> mProperties;
    private boolean ignoreNull = false;
    private boolean throwOnNull = false;
    private boolean hasCustomData = false;
    private Type mType = Type.UNSPECIFIED;

    private RequestPropertyBuilder(Type type) {
        mType = type;
        mProperties = new ArrayList<MraidBaseProperty>();
    }

    /**
     * Uses the given list itself, so later additions also appear in the caller's list. A null list
     * makes every method that checks mProperties throw AdParameterException.
     */
    private RequestPropertyBuilder(Type type, ArrayList<MraidBaseProperty> properties) {
        mType = type;
        mProperties = properties;
    }

    /**
     * Start json properties builder
     * @return instance of current builder
     */
    public static RequestPropertyBuilder startJsonBuilder() {
        return new RequestPropertyBuilder(Type.JSON);
    }

    /**
     * Start url get bilder
     * @return instance of current builder
     */
    public static RequestPropertyBuilder startGetBuilder() {
        return new RequestPropertyBuilder(Type.GET);
    }

    /**
     * Start builder from existing properties list
     * @param existingProperties existing properties
     * @return instance of current builder
     */
    public static RequestPropertyBuilder startPropertyBuilder( ArrayList<MraidBaseProperty> existingProperties ){
        // Always JSON. Existing lists cannot be started as a GET builder.
        return new RequestPropertyBuilder( Type.JSON, existingProperties );
    }

    /**
     * Set builder behavivour in case null values are added
     *
     * @param value skip null values (true) | add them (false, default)
     * @return instance of current builder
     */
    public RequestPropertyBuilder setIgnoreNull(boolean value) throws AdParameterException {
        this.ignoreNull = value;
        return this;
    }

    /**
     * Set builder behavivour in case null properties are added
     *
     * @param value throw exception on null property (true) | don't throw (false, default)
     * @return instance of current builder
     */
    public RequestPropertyBuilder setThrowOnNull(boolean value) throws AdParameterException {
        this.throwOnNull = value;
        return this;
    }

    /**
     * Add simple property with key and value
     * @param key key to add
     * @param value value to add (can be null, in this case behavior depends on builders setIgnoreNull() setting
     * @return instance of current builder
     * @throws AdParameterException in case start[Json|Get]Builder() was not called
     */
    public RequestPropertyBuilder addProperty( String key, String value ) throws AdParameterException {
        if( mProperties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
        // Only ignoreNull applies here, and throwOnNull is not consulted. Without ignoreNull, a
        // null value is still added as a property.
        if( value == null && ignoreNull ) return this;
        mProperties.add( SimpleMraidProperty.createWithKeyAndValue( key, value ) );
        return this;
    }

    /**
     * Add property and specify its type explicitly
     * @param property property to add (can be null, in this case behavior depends on builders setIgnoreNull() setting
     * @return instance of current builder
     * @throws AdParameterException in case start[Json|Get]Builder() was not called
     * @throws IllegalArgumentException in case property is null and setThrowOnNull is set to true
     */
    public RequestPropertyBuilder addProperty( MraidBaseProperty property ) throws AdParameterException, IllegalArgumentException {
        if( mProperties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
        // throwOnNull is checked first, so with both flags set a null property throws. With
        // neither flag set, null goes into the list.
        if( property == null && throwOnNull ) throw new IllegalArgumentException("Trying to add null property");
        if( property == null && ignoreNull ) return this;
        mProperties.add(property);
        return this;
    }

    /**
     * Add master tag property
     * @param masterAdId id to add
     * @return instance of current builder
     * @throws AdParameterException in case start[Json|Get]Builder() was not called or masterAdId is not a valid master id to
     * set with
     */
    public RequestPropertyBuilder addMasterTag(int masterAdId ) throws AdParameterException {
        if( mProperties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
        MraidMasterTagProperty tag = MraidMasterTagProperty.createWithMasterTag( masterAdId );
        // An invalid tag throws and nothing is added.
        if( !tag.isValid() )
            throw new AdParameterException("No master tag id is set. Skipping parameter generation.");
        mProperties.add( tag );
        return this;
    }

    /**
     * Add size param.
     *
     * @param type placement type. AdSize will be ignored if placement type is interstitial
     * @param adSize dimentions to use with banner type
     * @return instance of current builder
     * @throws AdParameterException in case start[Json|Get]Builder() was not called
     */
    public RequestPropertyBuilder addSize( AdformEnum.PlacementType type, AdSize adSize ) throws AdParameterException {
        if( mProperties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
        // Interstitial always adds a 1x1 placement and ignores adSize. Any other type with a null
        // adSize adds nothing.
        if (type == AdformEnum.PlacementType.INTERSTITIAL) {
            mProperties.add(MraidPlacementProperty2.createWithSize( 1, 1 ));
        }else if (adSize != null) {
            mProperties.add(MraidPlacementProperty2.createWithDimension(adSize.toDimen()));
        }
        return this;
    }

    /**
     * Add publisher id and custom properties, if they are there
     * @return instance of current builder
     * @throws AdParameterException in case start[Json|Get]Builder() was not called
     */
    public RequestPropertyBuilder addCustomParamsAndPublisherId() throws AdParameterException {
        if( mProperties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
        final MraidPublisherIdProperty publisherProperty = MraidPublisherIdProperty.createWithPublisherId(AdformSDK.getPublisherId());
        // Custom data is added only alongside a valid publisher id, and hasCustomData is set only
        // then. Each call appends again, so calling twice duplicates the properties.
        if( publisherProperty.isValid()) {
            mProperties.add(publisherProperty);
            if (AdformSDK.isCustomDataReadyForSending()) {
                mProperties.add(MraidCustomProperty.createWithCustomParams(AdformSDK.getCustomData()));
                hasCustomData = true;
            }
        }
        return this;
    }

    /**
     * Get properties, which are being built
     * @return properties being built currently
     * @throws AdParameterException in case start[Json|Get]Builder() was not called
     */
    public ArrayList<MraidBaseProperty> getPropertyList() throws AdParameterException {
        if( mProperties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
        // Returns the live list, so changes made by the caller affect build().
        return mProperties;
    }

    /**
     * Build request properties in appropriate format
     * @return built request properties
     */
    public String build() throws AdParameterException {
        if( mProperties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
        if( mType == Type.JSON ) {
            return MraidBaseProperty.getRequestPropertiesToString(mProperties);
        }
        else if( mType == Type.GET ) {
            return MraidBaseProperty.getUrlPropertiesToString(mProperties);
        }
        else return null;
    }

    /**
     * Check if builder has custom data
     *
     * @return true if custom data has been set, otherwise - false
     */
    public boolean hasCustomData() {
        // Becomes true only through addCustomParamsAndPublisherId and is never reset.
        return hasCustomData;
    }
}
