/*
 * Holds the Model and Currency attributes of a Pricing element as strings, filled only through
 * defineObject and XmlBinder.bind. The class has no getters, so the values can be read only from
 * inside this package.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

@XmlClass(tagName = "Pricing")
public class VASTPricing implements XmlParsable, Serializable {
    @XmlProperty(tagName = "Model", tagType = TagType.ATTRIBUTE, classType = String.class)
    String model;
    @XmlProperty(tagName = "Currency", tagType = TagType.ATTRIBUTE, classType = String.class)
    String currency;

    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        XmlBinder.bind(this, key, value);
    }
}
