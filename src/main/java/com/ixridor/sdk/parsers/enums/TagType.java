package com.ixridor.sdk.parsers.enums;

/**
 * Where a property's value comes from: an attribute of the element, a child element parsed into
 * its own object, or text.
 */
public enum TagType {
    ATTRIBUTE,
    TAG,
    TEXT
}
