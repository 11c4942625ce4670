/*
 * Models a CustomTracking element as a list of Tracking entries, each pairing an event attribute
 * with its own text. It sits under VASTExtension, and like the other holders it receives parsed
 * values through defineObject and XmlBinder.bind.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.util.ArrayList;

@XmlClass(tagName="CustomTracking")
public class VASTCustomTracking implements XmlParsable {
	
	/**
	 * ARRAY mapping: every Tracking child is added to this list, which stays null if none was
	 * bound.
	 */
	@XmlProperty(tagName="Tracking", tagType=TagType.TAG, classType=VASTTracking.class, objType=ObjType.ARRAY)
	ArrayList<VASTTracking> tracking;
	
	public ArrayList<VASTTracking> getTracking(){
		return tracking;
	}
	
	/**
	 * Stores the given list by reference, replacing whatever list the field held. Passing null
	 * clears it.
	 */
	public void setTracking(ArrayList<VASTTracking> tracking){
		this.tracking = tracking;
	}

	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
	
	@XmlClass(tagName="Tracking")
	public static class VASTTracking implements XmlParsable {
		
		@XmlProperty(tagName="event", tagType=TagType.ATTRIBUTE, classType=String.class)
		String event;
		
		@XmlProperty(tagName="__self-text", tagType=TagType.TEXT, classType=String.class)
		String text;
		
		public String getEvent(){
			return event;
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
