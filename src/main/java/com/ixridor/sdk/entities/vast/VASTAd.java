/*
 * Represents one ad with its id and sequence attributes and an InLine or Wrapper body, each bound
 * through defineObject and XmlBinder.bind and read through getters. The two body fields are
 * declared independently, so callers must check which one is non-null.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

@XmlClass(tagName="ad")
public class VASTAd implements XmlParsable {
	
	@XmlProperty(tagName="id", tagType=TagType.ATTRIBUTE, classType=String.class)
	String id;
	
	/**
	 * Held as a primitive int, so an ad without the attribute reports sequence 0.
	 */
	@XmlProperty(tagName="sequence", tagType=TagType.ATTRIBUTE, classType=Integer.class)
	int sequence;
	
	@XmlProperty(tagName="InLine", tagType=TagType.TAG, classType=VASTInLine.class)
	VASTInLine inLine;
	
	@XmlProperty(tagName="Wrapper", tagType=TagType.TAG, classType=VASTWrapper.class)
	VASTWrapper wrapper;
	
	public String getId(){
		return id;
	}
	
	public int getSequence(){
		return sequence;
	}
	
	public VASTInLine getInLine(){
		return inLine;
	}
	
	public VASTWrapper getWrapper(){
		return wrapper;
	}

	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
}
