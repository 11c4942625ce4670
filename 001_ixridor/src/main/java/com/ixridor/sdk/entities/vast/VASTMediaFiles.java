/*
 * Models the MediaFiles element as a list of MediaFile entries. Each entry carries delivery, type,
 * bitrate, size, scaling, codec and API framework attributes plus its own text. Objects come
 * either from parsing, where defineObject passes values to XmlBinder.bind, or from code that
 * builds VASTMediaFile directly and installs a list through setMediaFiles. The list is shared by
 * reference: the setter stores the given list and the getter returns that same list.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.util.ArrayList;

@XmlClass(tagName="MediaFiles")
public class VASTMediaFiles implements XmlParsable {
	
	@XmlProperty(tagName="MediaFile", tagType=TagType.TAG, classType=VASTMediaFile.class, objType=ObjType.ARRAY)
	ArrayList<VASTMediaFile> mediaFiles;
	
	/**
	 * Stores the caller's list itself, so later changes the caller makes to it show through
	 * getMediaFiles. Passing null clears the field.
	 */
	public void setMediaFiles(ArrayList<VASTMediaFile> mediaFiles){
		this.mediaFiles = mediaFiles;
	}
	
	public ArrayList<VASTMediaFile> getMediaFiles(){
		return mediaFiles;
	}

	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
	
	@XmlClass(tagName="MediaFile")
	public static class VASTMediaFile implements XmlParsable {
		
		@XmlProperty(tagName="id", tagType=TagType.ATTRIBUTE, classType=String.class)
		String id;
		
		@XmlProperty(tagName="delivery", tagType=TagType.ATTRIBUTE, classType=String.class)
		String delivery;
		
		@XmlProperty(tagName="type", tagType=TagType.ATTRIBUTE, classType=String.class)
		String type;
		
		/**
		 * Bitrates are held as primitive floats and read 0 when the attribute was never bound, so
		 * 0 cannot be told apart from a missing value.
		 */
		@XmlProperty(tagName="bitrate", tagType=TagType.ATTRIBUTE, classType=Float.class)
		float bitrate;
		
		@XmlProperty(tagName="minBitrate", tagType=TagType.ATTRIBUTE, classType=Float.class)
		float minBitrate;
		
		@XmlProperty(tagName="maxBitrate", tagType=TagType.ATTRIBUTE, classType=Float.class)
		float maxBitrate;
		
		@XmlProperty(tagName="width", tagType=TagType.ATTRIBUTE, classType=Integer.class)
		int width;
		
		@XmlProperty(tagName="height", tagType=TagType.ATTRIBUTE, classType=Integer.class)
		int height;
		
		/**
		 * Booleans read false when unbound, so a missing scalable or maintainAspectRatio looks the
		 * same as an explicit false.
		 */
		@XmlProperty(tagName="scalable", tagType=TagType.ATTRIBUTE, classType=Boolean.class)
		boolean scalable;
		
		@XmlProperty(tagName="maintainAspectRatio", tagType=TagType.ATTRIBUTE, classType=Boolean.class)
		boolean maintainAspectRatio;
		
		@XmlProperty(tagName="codec", tagType=TagType.ATTRIBUTE, classType=String.class)
		String codec;
		
		@XmlProperty(tagName="apiFramework", tagType=TagType.ATTRIBUTE, classType=String.class)
		String apiFramework;
		
		@XmlProperty(tagName="__self-text", tagType=TagType.TEXT, classType=String.class)
		String text;
		
		/**
		 * The no-argument constructor leaves every field at its default for the binder to fill.
		 */
		public VASTMediaFile(){}
		
		/**
		 * Builds an entry by hand with only delivery, type and size. The id, codec, apiFramework
		 * and text stay null and the bitrates stay 0; for example, new
		 * VASTMediaFile("progressive", "video/mp4", 640, 360) reports bitrate 0 and codec null.
		 */
		public VASTMediaFile(String delivery, String type, int width, int height)
		{
			// The explicit super() calls Object's constructor and adds nothing to the implicit
			// call.
			super();
			this.delivery = delivery;
			this.type = type;
			this.width = width;
			this.height = height;
		}
		
		public String getDelivery(){
			return delivery;
		}
		
		public String getType(){
			return type;
		}
		
		public int getWidth(){
			return width;
		}
		
		public int getHeight(){
			return height;
		}
		
		public String getId(){
			return id;
		}
		
		public float getBitrate(){
			return bitrate;
		}
		
		public float getMinBitrate(){
			return minBitrate;
		}
		
		public float getMaxBitrate(){
			return maxBitrate;
		}
		
		public boolean isScalable(){
			return scalable;
		}
		
		public boolean isMaintainAspectRatio(){
			return maintainAspectRatio;
		}
		
		public String getCodec(){
			return codec;
		}
		
		public String getApiFramework(){
			return apiFramework;
		}
		
		public String getText(){
			return text;
		}

		@Override
		public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
			XmlBinder.bind(this, fieldName, fieldObject);
		}
	}
}
