/*
 * Holds one viewable percentage and writes it as a viewablePercentage MRAID entry. Only the JSON
 * form is available, because toGet throws IllegalStateException.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;

public class MraidViewablePercentageProperty extends MraidBaseProperty
{
    private final int viewablePercentage;

    MraidViewablePercentageProperty( int viewablePercentage )
    {
        this.viewablePercentage = viewablePercentage;
    }

    public static MraidViewablePercentageProperty createWithViewablePercentage( int viewablePercentage )
    {
        return new MraidViewablePercentageProperty( viewablePercentage );
    }

    @Override
    public String toGet()
    {
        throw new IllegalStateException( "Function not implemented" );
    }

    @Override
    public String getKey()
    {
        return "viewablePercentage";
    }

    @Override
    public String toJson()
    {
        // Example: 50 gives "viewablePercentage: 50", with a space after the colon.
        return "viewablePercentage: " + viewablePercentage;
    }
}
