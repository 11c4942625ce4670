/*
 * Holds the AdParameters element. The xmlEncoded attribute is kept as a boolean that reads false
 * when absent, and the element's own text is kept as an unconverted String. No getters are
 * declared, so the values are read within the package.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

@XmlClass(tagName="AdParameters")
public class VASTAdParameters implements XmlParsable {
	
	@XmlProperty(tagName="xmlEncoded", tagType=TagType.ATTRIBUTE, classType=Boolean.class)
	boolean xmlEncoded;
	
	@XmlProperty(tagName="__self-text", tagType=TagType.TEXT, classType=String.class)
	String text;

	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
}
