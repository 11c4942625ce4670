/*
 * Represents a Linear creative: its skip offset, ad parameters, duration, media files, tracking
 * events, video clicks and icons. Each is filled through defineObject and XmlBinder.bind and read
 * back by a plain getter. Nested elements become their own parsable objects, while Duration and
 * skipoffset stay raw strings.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

@XmlClass(tagName="Linear")
public class VASTLinear implements XmlParsable {
	
	/**
	 * Raw skipoffset text, either a clock time or a percentage; null when absent.
	 */
	@XmlProperty(tagName="skipoffset", tagType=TagType.ATTRIBUTE, classType=String.class)
	String skipoffset;
	
	@XmlProperty(tagName="AdParameters", tagType=TagType.TAG, classType=VASTAdParameters.class)	
	VASTAdParameters adParameters;
	
	/**
	 * Duration is kept as the element's text without conversion, so callers must parse it before
	 * comparing it with a skip offset or icon timing.
	 */
	@XmlProperty(tagName="Duration", tagType=TagType.TEXT, classType=String.class)
	String duration;
	
	@XmlProperty(tagName="MediaFiles", tagType=TagType.TAG, classType=VASTMediaFiles.class)
	VASTMediaFiles mediaFiles;
	
	@XmlProperty(tagName="TrackingEvents", tagType=TagType.TAG, classType=VASTTrackingEvents.class)
	VASTTrackingEvents trackingEvents;
	
	@XmlProperty(tagName="VideoClicks", tagType=TagType.TAG, classType=VASTVideoClicks.class)
	VASTVideoClicks videoClicks;
	
	/**
	 * Links this creative to VASTIcons, whose fields have no getters, so outside the package only
	 * the container object itself is reachable.
	 */
	@XmlProperty(tagName="Icons", tagType=TagType.TAG, classType=VASTIcons.class)
	VASTIcons icons;
	
	public String getSkipoffset(){
		return skipoffset;
	}
	
	public VASTAdParameters getAdParameters(){
		return adParameters;
	}
	
	public String getDuration(){
		return duration;
	}
	
	public VASTMediaFiles getMediaFiles(){
		return mediaFiles;
	}
	
	public VASTTrackingEvents getTrackingEvents(){
		return trackingEvents;
	}
	
	public VASTVideoClicks getVideoClicks(){
		return videoClicks;
	}
	
	public VASTIcons getIcons(){
		return icons;
	}

	@Override
	public void defineObject(TagType tagType, String fieldName, Object fieldObject) {
		XmlBinder.bind(this, fieldName, fieldObject);
	}
}
