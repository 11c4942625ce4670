/*
 * Turns an ExpandProperties into an MRAID expandProperties entry, as query-style text or as
 * JSON-style text. Width and height are in dp, and isModal is written as true in both forms.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;

public class MraidExpandProperty extends MraidBaseProperty
{
	private final ExpandProperties mExpandProperties;

	public static MraidExpandProperty createWithExpandProperties( ExpandProperties expandProperties )
	{
		return new MraidExpandProperty(expandProperties);
	}

	private MraidExpandProperty( ExpandProperties expandProperties )
	{
		mExpandProperties = expandProperties;
	}

	@Override
	public String toGet()
	{
		// Example: width 320, height 480 and no custom close give
		// "width"=320&"height"=480&"useCustomClose"=false&"isModal"=true.
		return "\"width\"=" + mExpandProperties.getWidthDp() + "&\"height\"=" + mExpandProperties.getHeightDp() + "&" +
			   "\"useCustomClose\"=" + mExpandProperties.useCustomClose() + "&\"isModal\"=true";
	}

	@Override
	public String getKey()
	{
		return "expandProperties";
	}

	@Override
	public String toJson()
	{
		// The key comes before the object without quotes, as in
		// expandProperties:{"width":320,...}.
		return "expandProperties:{\"width\":" + mExpandProperties.getWidthDp() + ",\"height\":" +
			   mExpandProperties.getHeightDp() + ",\"useCustomClose\":" + mExpandProperties.useCustomClose() +
			   ",\"isModal\":true}";
	}
}
