/*
 * Builds the MRAID "video" combined property with a fixed protocols child. The factory returns
 * null unless the banner is a video banner and an ad size is given.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.mraid.properties.CombinedMraidProperty;
import com.ixridor.sdk.utils.AdSize;

public class VideoProperty extends CombinedMraidProperty
{
	public static final String KEY = "video";

	private VideoProperty()
	{
		super( KEY, null, false );
		useQuotesByDefault = false;
		useQuotesByDefaultOnChildren = false;
		addProperty( "protocols", "asdc" );
	}

	/**
	 * The adSize is only checked for null; its value does not affect the property that is built.
	 */
	public static VideoProperty create( AdformEnum.BannerType bannerType, AdSize adSize )
	{
		if ( bannerType == null )
		{
			return null;
		}

		if ( bannerType != AdformEnum.BannerType.VIDEO )
		{
			return null;
		}

		if ( adSize == null )
		{
			return null;
		}

		return new VideoProperty();
	}

	@Override
	public String getKey()
	{
		return KEY;
	}
}
