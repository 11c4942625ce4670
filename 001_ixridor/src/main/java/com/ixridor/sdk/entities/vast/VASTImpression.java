/*
 * Holds one Impression element: its id attribute and its own text, which VASTInLine collects into
 * a list. defineObject routes each parsed value through XmlBinder.bind, and the getters return the
 * bound values, null when never set.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

@XmlClass(tagName="Impression")
public class VASTImpression implements XmlParsable {
	
	@XmlProperty(tagName="id", tagType=TagType.ATTRIBUTE, classType=String.class)
	String id;
	
	@XmlProperty(tagName="__self-text", tagType=TagType.TEXT, classType=String.class)
	String text;
	
	public String getId(){
		return id;
	}
	
	public String getText(){
		return text;
	}

	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
}
