/*
 * Models a VAST Wrapper element, which refers onward through VASTAdTagURI and carries impressions,
 * creatives, ad system, extensions and error entries. defineObject passes every parsed value to
 * XmlBinder.bind, matched by the names on the field annotations. Its three boolean attributes are
 * exposed as plain flags.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;
import java.util.ArrayList;

@XmlClass(tagName = "Wrapper")
public class VASTWrapper implements XmlParsable, Serializable {

    /**
     * Unlike the lazily created lists in the click and tracking entities, getImpression and
     * getError return the raw field, so they are null when nothing was bound.
     */
    @XmlProperty(tagType = TagType.TAG, tagName = "Impression", objType = ObjType.ARRAY, classType = VASTImpression.class)
    ArrayList<VASTImpression> impression;
    @XmlProperty(tagType = TagType.TAG, tagName = "Creatives", classType = VASTCreatives.class)
    VASTCreatives creatives;
    @XmlProperty(tagType = TagType.TAG, tagName = "AdSystem", classType = VASTAdSystem.class)
    VASTAdSystem adSystem;
    @XmlProperty(tagType = TagType.TAG, tagName = "Extensions", classType = VASTExtensions.class)
    VASTExtensions extensions;
    /**
     * Declared as TEXT of type String, so each Error is held as a plain string rather than as a
     * nested entity.
     */
    @XmlProperty(tagType = TagType.TEXT, tagName = "Error", classType = String.class, objType = ObjType.ARRAY)
    ArrayList<String> error;
    @XmlProperty(tagType = TagType.TAG, tagName = "VASTAdTagURI", classType = VASTAdTagURI.class)
    VASTAdTagURI adTagUri;
    /**
     * Initialized to true, so a wrapper without this attribute reads as allowing further wrappers,
     * while the other two flags start false.
     */
    @XmlProperty(tagType = TagType.ATTRIBUTE, tagName = "followAdditionalWrappers", classType = Boolean.class)
    boolean followAdditionalWrappers = true;
    @XmlProperty(tagType = TagType.ATTRIBUTE, tagName = "allowMultipleAds", classType = Boolean.class)
    boolean allowMultipleAds;
    @XmlProperty(tagType = TagType.ATTRIBUTE, tagName = "fallbackOnNoAd", classType = Boolean.class)
    boolean fallbackOnNoAd;

    public ArrayList<VASTImpression> getImpression() {
        return impression;
    }

    public VASTCreatives getCreatives() {
        return creatives;
    }

    public VASTAdSystem getAdSystem() {
        return adSystem;
    }

    public ArrayList<String> getError() {
        return error;
    }

    public VASTAdTagURI getAdTagUri() {
        return adTagUri;
    }

    public boolean isFollowAdditionalWrappers() {
        return followAdditionalWrappers;
    }

    public boolean isAllowMultipleAds() {
        return allowMultipleAds;
    }

    public boolean isFallbackOnNoAd() {
        return fallbackOnNoAd;
    }

    public VASTExtensions getExtensions() {
        return extensions;
    }

    @Override
    public void defineObject(TagType tagType, String name, Object object) {
        XmlBinder.bind(this, name, object);
    }
}
