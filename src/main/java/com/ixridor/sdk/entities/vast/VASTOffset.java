/*
 * Holds one Offset element's text as a string and converts it to a number only when it is read.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

@XmlClass(tagName = "Offset")
public class VASTOffset implements XmlParsable, Serializable {

    @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
    String value;

    public VASTOffset() {
    }

    public VASTOffset(String value) {
        this.value = value;
    }

    /**
     * Parsed on every call; text such as "30" gives 30, while null, blank, decimal or space-padded
     * text throws NumberFormatException.
     */
    public Integer getValue() {
        return Integer.valueOf(value);
    }

    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        XmlBinder.bind(this, key, value);
    }
}
