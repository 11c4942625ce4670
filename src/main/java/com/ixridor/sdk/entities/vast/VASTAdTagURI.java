/*
 * The object is filled by the XML parser through defineObject, and getText returns null until that
 * has run.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

/**
 * A Wrapper's "VASTAdTagURI" element: the address of the next VAST document, as its text.
 */
@XmlClass(tagName = "VASTAdTagURI")
public class VASTAdTagURI implements XmlParsable, Serializable {
    @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
    String text;

    public String getText() {
        return text;
    }

    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        // Every key and value goes to XmlBinder together with this object; tagType is not used
        // here.
        XmlBinder.bind(this, key, value);
    }
}
