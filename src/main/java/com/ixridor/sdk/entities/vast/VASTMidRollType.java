/*
 * Wraps the text of a Type element as a single string. getValue and setValue use the same field
 * that XmlBinder.bind fills through defineObject under the __self-text key.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

@XmlClass(tagName = "Type")
public class VASTMidRollType implements XmlParsable, Serializable {

    @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
    String text;

    public String getValue() {
        return text;
    }

    public void setValue(String text) {
        this.text = text;
    }

    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        XmlBinder.bind(this, key, value);
    }
}
