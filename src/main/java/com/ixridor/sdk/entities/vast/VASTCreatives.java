/*
 * Models the Creatives element as a list of Creative entries. Each entry has id, sequence, ad id
 * and API framework attributes plus optional creative extensions and a linear part. Values reach
 * both classes through defineObject and XmlBinder.bind, and the getters hand back the stored
 * objects by reference. A caller therefore navigates from InLine to Creatives, then to each
 * Creative and its Linear.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.util.ArrayList;

@XmlClass(tagName="Creatives")
public class VASTCreatives implements XmlParsable {
	
	@XmlProperty(tagName="Creative", tagType=TagType.TAG, classType=VASTCreative.class, objType=ObjType.ARRAY)
	ArrayList<VASTCreative> creatives;

	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
	
	/**
	 * Returns the list itself, or null if no Creative was bound, so callers should check for null
	 * before iterating.
	 */
	public ArrayList<VASTCreative> getCreatives(){
		return creatives;
	}
	
	@XmlClass(tagName="Creative")
	public static class VASTCreative implements XmlParsable {
		
		@XmlProperty(tagName="id", tagType=TagType.ATTRIBUTE, classType=String.class)
		String id;
		
		/**
		 * Defaults to 0 when absent, so sorting ascending by sequence puts creatives without the
		 * attribute ahead of one with sequence 1.
		 */
		@XmlProperty(tagName="sequence", tagType=TagType.ATTRIBUTE, classType=Integer.class)
		int sequence;
		
		@XmlProperty(tagName="adID", tagType=TagType.ATTRIBUTE, classType=String.class)
		String adId;
		
		@XmlProperty(tagName="apiFramework", tagType=TagType.ATTRIBUTE, classType=String.class)
		String apiFramework;
		
		@XmlProperty(tagName="CreativeExtensions", tagType=TagType.TAG, classType=VASTCreativeExtensions.class)
		VASTCreativeExtensions creativeExtensions;
		
		/**
		 * Only a Linear child is mapped, so a Creative with any other kind of body leaves linear
		 * null.
		 */
		@XmlProperty(tagName="Linear", tagType=TagType.TAG, classType=VASTLinear.class)
		VASTLinear linear;
		
		public String getId(){
			return id;
		}
		
		public int getSequence(){
			return sequence;
		}
		
		public String getAdId(){
			return adId;
		}
		
		public String getApiFramework(){
			return apiFramework;
		}
		
		public VASTCreativeExtensions getCreativeExtensions(){
			return creativeExtensions;
		}
		
		public VASTLinear getLinear(){
			return linear;
		}

		@Override
		public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
			XmlBinder.bind(this, fieldName, fieldObject);
		}
	}
}
