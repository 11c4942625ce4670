/*
 * Collects Offset tags into a list of VASTOffset entries, either bound through defineObject and
 * XmlBinder.bind or replaced as a whole through setOffsets.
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

@XmlClass(tagName = "Offsets")
public class VASTOffsets implements XmlParsable, Serializable {

    @XmlProperty(tagName = "Offset", tagType = TagType.TAG, classType = VASTOffset.class, objType = ObjType.ARRAY)
    ArrayList<VASTOffset> offsets;

    /**
     * Returns the stored list itself, or null when none was bound or set; no empty list is created
     * here.
     */
    public ArrayList<VASTOffset> getOffsets() {
        return offsets;
    }

    public void setOffsets(ArrayList<VASTOffset> offsets) {
        this.offsets = offsets;
    }

    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        XmlBinder.bind(this, key, value);
    }
}
