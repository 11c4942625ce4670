/*
 * Models a CreativeExtensions element as a list of CreativeExtension entries, each reduced to its
 * own text. Both classes forward parsed values to XmlBinder.bind through defineObject.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.util.ArrayList;

@XmlClass(tagName="CreativeExtensions")
public class VASTCreativeExtensions implements XmlParsable {
	
	/**
	 * Declared as ARRAY, so several CreativeExtension children collect here. The list has no
	 * getter and is null until bound.
	 */
	@XmlProperty(tagName="CreativeExtension", tagType=TagType.TAG, classType=VASTCreativeExtension.class, objType=ObjType.ARRAY)
	ArrayList<VASTCreativeExtension> creativeExtensions;

	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
	
	@XmlClass(tagName="CreativeExtension")
	public static class VASTCreativeExtension implements XmlParsable {
		
		/**
		 * Only the text is mapped, so attributes of a CreativeExtension have no field to land in.
		 */
		@XmlProperty(tagName="__self-text", tagType=TagType.TEXT, classType=String.class)
		String text;

		@Override
		public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
			XmlBinder.bind(this, fieldName, fieldObject);
		}
	}
}
