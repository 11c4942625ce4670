/*
 * Models an icon container read from XML: the outer class holds a list of icons, and each nested
 * class stands for one element inside an icon. Every field carries an XmlProperty annotation that
 * names its tag, says whether the value comes from an attribute, a child tag or text, and gives
 * its Java type. Every class answers defineObject by forwarding the key and value to
 * XmlBinder.bind, so filling the tree depends on the binder and these annotations agreeing. All
 * classes are Serializable, so any type added as a field must be Serializable too.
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

@XmlClass(tagName = "Icons")
public class VASTIcons implements XmlParsable, Serializable {
    /**
     * Marked as an array, so repeated Icon tags are collected into one list; it stays null when
     * none were bound, and nothing here replaces it with an empty list.
     */
    @XmlProperty(tagName = "Icon", tagType = TagType.TAG, classType = VASTIcon.class, objType = ObjType.ARRAY)
    ArrayList<VASTIcon> icons;

    /**
     * The tagType argument is not passed on, so the key and the field annotations alone decide
     * where a value goes.
     */
    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        XmlBinder.bind(this, key, value);
    }

    @XmlClass(tagName = "Icon")
    public static class VASTIcon implements XmlParsable, Serializable {
        @XmlProperty(tagName = "program", tagType = TagType.ATTRIBUTE, classType = String.class)
        String program;
        /**
         * Numeric attributes are primitives, so an icon missing width, height or a position keeps
         * 0, which can't be told apart from an explicit zero.
         */
        @XmlProperty(tagName = "width", tagType = TagType.ATTRIBUTE, classType = Integer.class)
        int width;
        @XmlProperty(tagName = "height", tagType = TagType.ATTRIBUTE, classType = Integer.class)
        int height;
        @XmlProperty(tagName = "xPosition", tagType = TagType.ATTRIBUTE, classType = Float.class)
        float xPosition;
        @XmlProperty(tagName = "yPosition", tagType = TagType.ATTRIBUTE, classType = Float.class)
        float yPosition;
        /**
         * Duration and offset stay unparsed Strings (a clock time such as "00:00:15"), and callers
         * must convert them themselves.
         */
        @XmlProperty(tagName = "duration", tagType = TagType.ATTRIBUTE, classType = String.class)
        String duration;
        @XmlProperty(tagName = "offset", tagType = TagType.ATTRIBUTE, classType = String.class)
        String offset;
        @XmlProperty(tagName = "apiFramework", tagType = TagType.ATTRIBUTE, classType = String.class)
        String apiFramework;
        @XmlProperty(tagName = "StaticResource", tagType = TagType.TAG, classType = IconStaticResource.class)
        IconStaticResource staticResource;
        /**
         * The iframe and HTML resources are kept as plain text, while the static resource is a
         * child object because it also carries a creativeType attribute.
         */
        @XmlProperty(tagName = "IFrameResource", tagType = TagType.TEXT, classType = String.class)
        String iFrameResource;
        @XmlProperty(tagName = "HTMLResource", tagType = TagType.TEXT, classType = String.class)
        String htmlResource;
        @XmlProperty(tagName = "IconClicks", tagType = TagType.TAG, classType = IconClicks.class)
        IconClicks iconClicks;
        @XmlProperty(tagName = "IconViewTracking", tagType = TagType.TEXT, classType = String.class)
        String iconViewTracking;
        /**
         * Bound under the __self-text key with TEXT type, the key these classes use for an
         * element's own text.
         */
        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @Override
        public void defineObject(TagType tagType, String key, Object value) {
            XmlBinder.bind(this, key, value);
        }
    }

    @XmlClass(tagName = "StaticResource")
    public static class IconStaticResource implements XmlParsable, Serializable {
        @XmlProperty(tagName = "creativeType", tagType = TagType.ATTRIBUTE, classType = String.class)
        String creativeType;
        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @Override
        public void defineObject(TagType tagType, String key, Object value) {
            XmlBinder.bind(this, key, value);
        }
    }

    @XmlClass(tagName = "IconClicks")
    public static class IconClicks implements XmlParsable, Serializable {
        @XmlProperty(tagName = "IconClickThrough", tagType = TagType.TEXT, classType = String.class)
        String iconClickThrough;
        @XmlProperty(tagName = "IconClickTracking", tagType = TagType.TAG, classType = IconClickTracking.class)
        IconClickTracking iconClickTracking;
        @XmlProperty(tagName = "IconViewTracking", tagType = TagType.TEXT, classType = String.class)
        String iconViewTracking;

        @Override
        public void defineObject(TagType tagType, String key, Object value) {
            XmlBinder.bind(this, key, value);
        }
    }

    /**
     * Holds the text of an IconClickTracking element together with its id attribute.
     */
    @XmlClass(tagName = "IconClickTracking")
    public static class IconClickTracking implements XmlParsable, Serializable {
        @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
        String id;
        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @Override
        public void defineObject(TagType tagType, String key, Object value) {
            XmlBinder.bind(this, key, value);
        }
    }
}
