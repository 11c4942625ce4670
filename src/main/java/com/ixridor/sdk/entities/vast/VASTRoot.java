/*
 * Top of the parsed model, holding the version attribute, the list of ads and the error texts. It
 * also extends ContractEntity, so it can be passed wherever that type is expected. Values arrive
 * through defineObject and XmlBinder.bind like the rest of the model.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Root class for VAST model
 */
@XmlClass(
        tagName = "VAST"
)
public class VASTRoot extends ContractEntity implements XmlParsable, Serializable {

    @XmlProperty(
            tagName = "version",
            tagType = TagType.ATTRIBUTE,
            classType = String.class
    )
    String version;
    /**
     * Bound from tags named "ad" as an array; getAds returns the list as is, so it is null when no
     * such tag was bound.
     */
    @XmlProperty(
            tagName = "ad",
            tagType = TagType.TAG,
            classType = VASTAd.class,
            objType = ObjType.ARRAY
    )
    ArrayList<VASTAd> ads;
    /**
     * Each Error tag's text becomes one string; the list is also null when none were bound.
     */
    @XmlProperty(
            tagName = "Error",
            tagType = TagType.TEXT,
            classType = String.class,
            objType = ObjType.ARRAY
    )
    ArrayList<String> errors;

    public VASTRoot() {
    }

    public String getVersion() {
        return version;
    }

    public ArrayList<VASTAd> getAds() {
        return ads;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        XmlBinder.bind(this, key, value);
    }
}
