/*
 * Models the Extensions element as a list of Extension entries. Each Extension keeps its type
 * attribute, its own text, an optional CustomTracking list and an optional Schedule child, so a
 * caller checks getType to choose which part to read. All values arrive through defineObject,
 * which delegates to XmlBinder.bind.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.util.ArrayList;

@XmlClass(tagName="Extensions")
public class VASTExtensions implements XmlParsable {
	
	/**
	 * ARRAY mapping: each Extension child adds an entry. The getter returns this list itself, null
	 * when no Extension was bound.
	 */
	@XmlProperty(tagName="Extension", tagType=TagType.TAG, classType=VASTExtension.class, objType=ObjType.ARRAY)
	ArrayList<VASTExtension> extensions;
	
	public ArrayList<VASTExtension> getExtensions(){
		return extensions;
	}

	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
	
	@XmlClass(tagName="Extension")
	public static class VASTExtension implements XmlParsable {
		
		@XmlProperty(tagName="type", tagType=TagType.ATTRIBUTE, classType=String.class)
		String type;
		
		/**
		 * CustomTracking and Schedule are separate fields, so one Extension can carry both or
		 * neither.
		 */
		@XmlProperty(tagName="CustomTracking", tagType=TagType.TAG, classType=VASTCustomTracking.class)
		VASTCustomTracking customTracking;
		
		@XmlProperty(tagName="__self-text", tagType=TagType.TEXT, classType=String.class)
		String text;

		/**
		 * The mid-roll schedule an Extension of type "MidRollSchedule" carries; null otherwise.
		 */
		@XmlProperty(tagName="Schedule", tagType=TagType.TAG, classType=VASTMidRollSchedule.class)
		VASTMidRollSchedule midRollSchedule;
		
		public String getType(){
			return type;
		}
		
		public VASTCustomTracking getCustomTracking(){
			return customTracking;
		}
		
		public String getText(){
			return text;
		}

		public VASTMidRollSchedule getMidRollSchedule(){
			return midRollSchedule;
		}

		@Override
		public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
			XmlBinder.bind(this, fieldName, fieldObject);
		}
	}
}
