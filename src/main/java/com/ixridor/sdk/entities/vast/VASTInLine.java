/*
 * Models an InLine element, gathering its text fields, nested objects and two repeated lists as
 * bound by XmlBinder through defineObject. Single values are plain fields, while Impression and
 * Error are marked as arrays so that repeated tags collect into lists. Getters return fields as
 * they are, except the two list getters, which build and store an empty list on first call when
 * nothing was bound.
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

@XmlClass(tagName = "InLine")
public class VASTInLine implements XmlParsable, Serializable {
    @XmlProperty(tagName = "AdSystem", tagType = TagType.TAG, classType = VASTAdSystem.class)
    VASTAdSystem adSystem;
    @XmlProperty(tagName = "AdTitle", tagType = TagType.TEXT, classType = String.class)
    String adTitle;
    @XmlProperty(tagName = "Impression", tagType = TagType.TAG, classType = VASTImpression.class, objType = ObjType.ARRAY)
    ArrayList<VASTImpression> impression;
    @XmlProperty(tagName = "Creatives", tagType = TagType.TAG, classType = VASTCreatives.class)
    VASTCreatives creatives;
    @XmlProperty(tagName = "Description", tagType = TagType.TEXT, classType = String.class)
    String description;
    @XmlProperty(tagName = "Advertiser", tagType = TagType.TEXT, classType = String.class)
    String advertiser;
    @XmlProperty(tagName = "Pricing", tagType = TagType.TAG, classType = VASTPricing.class)
    VASTPricing pricing;
    @XmlProperty(tagName = "Survey", tagType = TagType.TEXT, classType = String.class)
    String survey;
    /**
     * Error tags are bound as text and collected as strings, one entry per tag.
     */
    @XmlProperty(tagName = "Error", tagType = TagType.TEXT, classType = String.class, objType = ObjType.ARRAY)
    ArrayList<String> error;
    @XmlProperty(tagName = "Extensions", tagType = TagType.TAG, classType = VASTExtensions.class)
    VASTExtensions extensions;

    public VASTAdSystem getAdSystem() {
        return adSystem;
    }

    public String getAdTitle() {
        return adTitle;
    }

    /**
     * The new list is stored, not just returned, so items a caller adds to it stay on this object
     * and later calls return the same list.
     */
    public ArrayList<VASTImpression> getImpression() {
        if (impression == null) {
            impression = new ArrayList<>();
        }
        return impression;
    }

    public VASTCreatives getCreatives() {
        return creatives;
    }

    public String getDescription() {
        return description;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public VASTPricing getPricing() {
        return pricing;
    }

    public String getSurvey() {
        return survey;
    }

    /**
     * Same lazy creation as getImpression: callers get an empty list, never null, when no Error
     * tag was bound.
     */
    public ArrayList<String> getError() {
        if (error == null) {
            error = new ArrayList<>();
        }
        return error;
    }

    public VASTExtensions getExtensions() {
        return extensions;
    }

    /**
     * Accepts null; the next getImpression call then replaces it with a fresh empty list.
     */
    public void setImpression(ArrayList<VASTImpression> impression) {
        this.impression = impression;
    }

    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        XmlBinder.bind(this, key, value);
    }
}
