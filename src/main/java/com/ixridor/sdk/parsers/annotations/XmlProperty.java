package com.ixridor.sdk.parsers.annotations;

import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is filled from XML: an attribute, a child element (parsed into classType), or
 * text (a child element's text, or the element's own text under the name "__self-text").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlProperty {
    String tagName();

    TagType tagType();

    Class<?> classType();

    ObjType objType() default ObjType.SINGLE;
}
