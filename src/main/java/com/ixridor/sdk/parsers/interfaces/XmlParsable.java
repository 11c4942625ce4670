package com.ixridor.sdk.parsers.interfaces;

import com.ixridor.sdk.parsers.enums.TagType;

/**
 * A model class that the XML parser can fill. The parser hands every value it reads for an
 * annotated property to defineObject, keyed by the property's tag name.
 */
public interface XmlParsable {
    void defineObject(TagType tagType, String key, Object value);
}
