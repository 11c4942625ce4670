/*
 * Holds the AdSystem element, pairing its version attribute with the element's own text. Values
 * arrive through defineObject, which forwards them to XmlBinder.bind, and the getters return them
 * as bound, null when the attribute or text was never set.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

@XmlClass(tagName="AdSystem")
public class VASTAdSystem implements XmlParsable {
	
	@XmlProperty(tagName="version", tagType=TagType.ATTRIBUTE, classType=String.class)
	String version;
	
	@XmlProperty(tagName="__self-text", tagType=TagType.TEXT, classType=String.class)
	String text;
	
	public String getVersion(){
		return version;
	}
	
	public String getText(){
		return text;
	}
	
	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
}
