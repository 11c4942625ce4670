/*
 * Holds one Impression element, its id attribute and its text. Both are read-only to callers and
 * null until XmlBinder.bind sets them through defineObject, which forwards each key without its
 * tag type.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

@XmlClass(tagName = "Impression")
public class VASTImpression implements XmlParsable, Serializable {
    @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
    String id;
    @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
    String text;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        XmlBinder.bind(this, key, value);
    }
}
