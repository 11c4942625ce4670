/*
 * Models a VAST VideoClicks element: one ClickThrough plus lists of ClickTracking and CustomClick
 * entries. Every class here hands parsed values to XmlBinder.bind in defineObject, using the tag,
 * attribute and text names on its field annotations. The three child classes share the same id
 * attribute and element text. BaseClickEventTracking lets callers handle any of them through getId
 * and getText.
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

@XmlClass(tagName = "VideoClicks")
public class VASTVideoClicks implements XmlParsable, Serializable {

    /**
     * Held as a single object, not a list. Its getter has no fallback, so it returns null until a
     * ClickThrough is bound and callers must check for that.
     */
    @XmlProperty(tagName = "ClickThrough", classType = VASTClickThrough.class, tagType = TagType.TAG)
    VASTClickThrough clickThrough;

    @XmlProperty(tagType = TagType.TAG, tagName = "ClickTracking", classType = VASTClickTracking.class, objType = ObjType.ARRAY)
    ArrayList<VASTClickTracking> clickTracking;

    @XmlProperty(tagType = TagType.TAG, tagName = "CustomClick", classType = VASTCustomClick.class, objType = ObjType.ARRAY)
    ArrayList<VASTCustomClick> customClick;

    public VASTClickThrough getClickThrough() {
        return clickThrough;
    }

    /**
     * Creates the list lazily, so it is never null and entries added by callers persist here;
     * getCustomClick follows the same pattern.
     */
    public ArrayList<VASTClickTracking> getClickTracking() {
        if (clickTracking == null) {
            clickTracking = new ArrayList<>();
        }
        return clickTracking;
    }

    public ArrayList<VASTCustomClick> getCustomClick() {
        if (customClick == null) {
            customClick = new ArrayList<>();
        }
        return customClick;
    }

    @Override
    public void defineObject(TagType tagType, String name, Object object) {
        XmlBinder.bind(this, name, object);
    }

    /**
     * Common view over the three click kinds, each of which returns its id attribute and element
     * text unchanged.
     */
    public interface BaseClickEventTracking {
        String getId();

        String getText();
    }

    /**
     * ClickThrough, ClickTracking and CustomClick have identical fields and binding and differ
     * only in the tag name given to XmlClass.
     */
    @XmlClass(tagName = "ClickThrough")
    public static class VASTClickThrough implements XmlParsable, Serializable, BaseClickEventTracking {
        @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
        String id;

        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @Override
        public void defineObject(TagType tagType, String name, Object object) {
            XmlBinder.bind(this, name, object);
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    @XmlClass(tagName = "ClickTracking")
    public static class VASTClickTracking implements XmlParsable, Serializable, BaseClickEventTracking {
        @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
        String id;
        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @Override
        public void defineObject(TagType tagType, String name, Object object) {
            XmlBinder.bind(this, name, object);
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    @XmlClass(tagName = "CustomClick")
    public static class VASTCustomClick implements XmlParsable, Serializable, BaseClickEventTracking {
        @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
        String id;
        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @Override
        public void defineObject(TagType tagType, String name, Object object) {
            XmlBinder.bind(this, name, object);
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }
}
