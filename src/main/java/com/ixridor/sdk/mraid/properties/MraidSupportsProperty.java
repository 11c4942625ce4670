/*
 * Reports one MRAID "supports" feature flag for the device. Each static factory works out a
 * boolean for one Type, and the private constructor stores it. The toGet, getKey and toJson
 * methods all take the feature name from printType, so the numeric enum values play no part in the
 * output.
 */
package com.ixridor.sdk.mraid.properties;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;

public class MraidSupportsProperty extends MraidBaseProperty implements Serializable
{
	public static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";

	private final Type mType;
	private final boolean mValue;

	public enum Type
	{
		TEL(0),
		SMS(1),
		STORE_PICTURE(2),
		CALENDAR(3),
		VIDEO(4),
		VIEWABLE_PERCENTAGE(5);

		private int value;

		Type( int value )
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * Maps each Type to its MRAID feature name; VIDEO is printed as inlineVideo.
		 */
		public static String printType(Type mType)
		{
			switch (mType)
			{
				case TEL:
					return "tel";
				case SMS:
					return "sms";
				case STORE_PICTURE:
					return "storePicture";
				case CALENDAR:
					return "calendar";
				case VIDEO:
					return "inlineVideo";
				case VIEWABLE_PERCENTAGE:
					return "viewablePercentage";
				default:
					return null;
			}
		}
	}

	private MraidSupportsProperty( Type type, boolean value )
	{
		mType = type;
		mValue = value;
	}

	@Override
	public String toGet()
	{
		// Example: TEL with true gives "tel=true", and toJson gives "tel:true".
		return Type.printType(mType) + "=" + mValue;
	}

	@Override
	public String getKey()
	{
		return Type.printType(mType);
	}

	@Override
	public String toJson()
	{
		return Type.printType(mType) + ":" + mValue;
	}

	public static MraidSupportsProperty createWithTelephoneAvailability( Context context )
	{
		// Telephone support depends on whether Utils.isIntentAvailable accepts a dial intent with
		// a bare tel: URI. The SMS check below works the same way, using a view intent with sms:.
		Intent telIntent = new Intent(Intent.ACTION_DIAL);
		telIntent.setData(Uri.parse("tel:"));
		return new MraidSupportsProperty(Type.TEL, Utils.isIntentAvailable(context, telIntent));
	}

	public static MraidSupportsProperty createWithSmsAvailability( Context context )
	{
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setData(Uri.parse("sms:"));

		return new MraidSupportsProperty(Type.SMS, Utils.isIntentAvailable(context, smsIntent));
	}

	public static MraidSupportsProperty createWithExternalStorageAvailability( Context context )
	{
		// Both conditions are needed: external storage must be mounted, and this app or its caller
		// must hold the WRITE_EXTERNAL_STORAGE permission.
		boolean fileIsAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && (PackageManager.PERMISSION_GRANTED ==  context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE"));
		return new MraidSupportsProperty(Type.STORE_PICTURE, fileIsAvailable);
	}

	public static MraidSupportsProperty createWithCalendarAvailability( Context context )
	{
		return new MraidSupportsProperty(Type.CALENDAR, Utils.isCalendarSupported(context));
	}

	public static MraidSupportsProperty createWithVideoAvailability( Context context )
	{
		// Reported as true only on API levels above 14.
		return new MraidSupportsProperty(Type.VIDEO, Build.VERSION.SDK_INT > 14);
	}

	public static MraidSupportsProperty createWithViewablePercentageAvailability( Context context )
	{
		// Reported as true without any check.
		return new MraidSupportsProperty(Type.VIEWABLE_PERCENTAGE, true);
	}
}
