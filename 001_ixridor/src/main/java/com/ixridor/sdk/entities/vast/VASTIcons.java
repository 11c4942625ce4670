/*
 * Models the Icons element of a VAST ad and its nested Icon, StaticResource, IconClicks and
 * IconClickTracking elements as annotated data holders. Each class names its element with
 * @XmlClass. Through @XmlProperty, each field gets a tag name, a source (an attribute, a child tag
 * or text) and the Java type to build. Every class here implements defineObject by handing the
 * field name and the built object to XmlBinder.bind, so one shared binder fills the fields of all
 * of them. The fields are package-private and no getters are declared, so the values are read only
 * from within the package.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.util.ArrayList;

@XmlClass(tagName="Icons")
public class VASTIcons implements XmlParsable {
	
	/**
	 * Declared with ObjType.ARRAY, so repeated Icon children collect in this list rather than one
	 * field. The list stays null until something binds it.
	 */
	@XmlProperty(tagName="Icon", tagType=TagType.TAG, classType=VASTIcon.class, objType=ObjType.ARRAY)
	ArrayList<VASTIcon> icons;

	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
	
	@XmlClass(tagName="Icon")
	public static class VASTIcon implements XmlParsable {
		
		@XmlProperty(tagName="program", tagType=TagType.ATTRIBUTE, classType=String.class)
		String program;
		
		@XmlProperty(tagName="width", tagType=TagType.ATTRIBUTE, classType=Integer.class)
		int width;
		
		@XmlProperty(tagName="height", tagType=TagType.ATTRIBUTE, classType=Integer.class)
		int height;
		
		/**
		 * Both positions are declared as Float and held as primitives. An unbound position keeps
		 * the default 0.0, which cannot be told apart from an explicit position of 0.
		 */
		@XmlProperty(tagName="xPosition", tagType=TagType.ATTRIBUTE, classType=Float.class)
		float xPosition;
		
		@XmlProperty(tagName="yPosition", tagType=TagType.ATTRIBUTE, classType=Float.class)
		float yPosition;
		
		/**
		 * Duration and offset stay unparsed Strings (a clock time such as "00:00:15"), null when
		 * absent, and callers must convert them themselves.
		 */
		@XmlProperty(tagName="duration", tagType=TagType.ATTRIBUTE, classType=String.class)
		String duration;
		
		@XmlProperty(tagName="offset", tagType=TagType.ATTRIBUTE, classType=String.class)
		String offset;
		
		@XmlProperty(tagName="apiFramework", tagType=TagType.ATTRIBUTE, classType=String.class)
		String apiFramework;
		
		@XmlProperty(tagName="StaticResource", tagType=TagType.TAG, classType=IconStaticResource.class)
		IconStaticResource staticResource;
		
		/**
		 * IFrameResource and HTMLResource are mapped as element text, so their content is held as
		 * a plain String rather than a nested object.
		 */
		@XmlProperty(tagName="IFrameResource", tagType=TagType.TEXT, classType=String.class)
		String iFrameResource;
		
		@XmlProperty(tagName="HTMLResource", tagType=TagType.TEXT, classType=String.class)
		String htmlResource;
		
		@XmlProperty(tagName="IconClicks", tagType=TagType.TAG, classType=IconClicks.class)
		IconClicks iconClicks;
		
		@XmlProperty(tagName="IconViewTracking", tagType=TagType.TEXT, classType=String.class)
		String iconViewTracking;
		
		/**
		 * The name __self-text, used across these classes, marks the element's own character
		 * content rather than a child tag.
		 */
		@XmlProperty(tagName="__self-text", tagType=TagType.TEXT, classType=String.class)
		String text;

		@Override
		public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
			XmlBinder.bind(this, fieldName, fieldObject);
		}
	}
	
	@XmlClass(tagName="StaticResource")
	public static class IconStaticResource implements XmlParsable {
		
		@XmlProperty(tagName="creativeType", tagType=TagType.ATTRIBUTE, classType=String.class)
		String creativeType;
		
		@XmlProperty(tagName="__self-text", tagType=TagType.TEXT, classType=String.class)
		String text;

		@Override
		public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
			XmlBinder.bind(this, fieldName, fieldObject);
		}
	}
	
	@XmlClass(tagName="IconClicks")
	public static class IconClicks implements XmlParsable {
		
		@XmlProperty(tagName="IconClickThrough", tagType=TagType.TEXT, classType=String.class)
		String iconClickThrough;
		
		@XmlProperty(tagName="IconClickTracking", tagType=TagType.TAG, classType=IconClickTracking.class)
		IconClickTracking iconClickTracking;
		
		/**
		 * IconViewTracking is also mapped on VASTIcon, so the same tag name has a field in both
		 * holders, and the value lands in whichever holder it is nested under.
		 */
		@XmlProperty(tagName="IconViewTracking", tagType=TagType.TEXT, classType=String.class)
		String iconViewTracking;

		@Override
		public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
			XmlBinder.bind(this, fieldName, fieldObject);
		}
	}
	
	@XmlClass(tagName="IconClickTracking")
	public static class IconClickTracking implements XmlParsable {
		
		@XmlProperty(tagName="id", tagType=TagType.ATTRIBUTE, classType=String.class)
		String id;
		
		@XmlProperty(tagName="__self-text", tagType=TagType.TEXT, classType=String.class)
		String text;

		@Override
		public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
			XmlBinder.bind(this, fieldName, fieldObject);
		}
	}
}
