/*
 * Represents the InLine element of an ad: its ad system, title, impressions, creatives,
 * description, advertiser, pricing, survey, error entries and extensions. Parsed children arrive
 * through defineObject and are stored by XmlBinder.bind according to the @XmlProperty mappings.
 * The getters return the stored objects directly.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.util.ArrayList;

@XmlClass(tagName="InLine")
public class VASTInLine implements XmlParsable {
	
	@XmlProperty(tagName="AdSystem", tagType=TagType.TAG, classType=VASTAdSystem.class)
	VASTAdSystem adSystem;
	
	@XmlProperty(tagName="AdTitle", tagType=TagType.TEXT, classType=String.class)
	String adTitle;
	
	/**
	 * Impression and Error are the only ARRAY mappings in this class, so repeated tags of those
	 * names accumulate in lists while each other field holds a single value.
	 */
	@XmlProperty(tagName="Impression", tagType=TagType.TAG, classType=VASTImpression.class, objType=ObjType.ARRAY)
	ArrayList<VASTImpression> impression;
	
	@XmlProperty(tagName="Creatives", tagType=TagType.TAG, classType=VASTCreatives.class)
	VASTCreatives creatives;
	
	@XmlProperty(tagName="Description", tagType=TagType.TEXT, classType=String.class)
	String description;
	
	@XmlProperty(tagName="Advertiser", tagType=TagType.TEXT, classType=String.class)
	String advertiser;
	
	@XmlProperty(tagName="Pricing", tagType=TagType.TAG, classType=VASTPricing.class)
	VASTPricing pricing;
	
	@XmlProperty(tagName="Survey", tagType=TagType.TEXT, classType=String.class)
	String survey;
	
	@XmlProperty(tagName="Error", tagType=TagType.TEXT, classType=String.class, objType=ObjType.ARRAY)
	ArrayList<String> error;
	
	@XmlProperty(tagName="Extensions", tagType=TagType.TAG, classType=VASTExtensions.class)
	VASTExtensions extensions;
	
	public VASTAdSystem getAdSystem(){
		return adSystem;
	}
	
	public String getAdTitle(){
		return adTitle;
	}
	
	/**
	 * Returns the live list, not a copy, so a caller that modifies it changes this object's state.
	 * It is null when no Impression was bound.
	 */
	public ArrayList<VASTImpression> getImpression(){
		return impression;
	}
	
	public VASTCreatives getCreatives(){
		return creatives;
	}
	
	public String getDescription(){
		return description;
	}
	
	public String getAdvertiser(){
		return advertiser;
	}
	
	public VASTPricing getPricing(){
		return pricing;
	}
	
	public String getSurvey(){
		return survey;
	}
	
	/**
	 * Each Error entry is kept as the element's raw text, in the order the list received it.
	 */
	public ArrayList<String> getError(){
		return error;
	}
	
	public VASTExtensions getExtensions(){
		return extensions;
	}

	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
}
