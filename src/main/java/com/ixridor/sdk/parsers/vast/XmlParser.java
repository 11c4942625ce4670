package com.ixridor.sdk.parsers.vast;

import android.util.Xml;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.Charset;

/**
 * Reads an XML document into a tree of {@link XmlParsable} model objects, led by their
 * {@link XmlClass} and {@link XmlProperty} annotations. Element and attribute names are matched
 * without regard to case; elements and attributes that no property names are skipped. Text is
 * trimmed before it is bound.
 *
 * @param <T> the class of the root element
 */
public class XmlParser<T> {

    private final Class<T> rootClass;

    public XmlParser(Class<T> rootClass) {
        this.rootClass = rootClass;
    }

    public static InputStream wrapStringAsInputStream(String content) {
        return new ByteArrayInputStream(content.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Parses the document in the stream, and closes it.
     *
     * @return the root object, or null when the document has no root element or its root element
     * is not the one the root class names in its {@link XmlClass}
     * @throws XmlPullParserException when the document is not well-formed XML
     */
    public T parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            int event = parser.next();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            if (event != XmlPullParser.START_TAG) return null;
            XmlClass xmlClass = rootClass.getAnnotation(XmlClass.class);
            if (xmlClass != null && !xmlClass.tagName().equalsIgnoreCase(parser.getName())) return null;
            return rootClass.cast(readObject(parser, rootClass));
        } finally {
            in.close();
        }
    }

    /**
     * Reads the element the parser stands on (a START_TAG) into a new object of type, and leaves
     * the parser on its END_TAG.
     */
    Object readObject(XmlPullParser parser, Class<?> type) throws IOException, XmlPullParserException {
        Object object = newInstance(type);

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            Field field = XmlBinder.findAttributeField(type, parser.getAttributeName(i));
            if (field != null) {
                define(object, TagType.ATTRIBUTE, field.getAnnotation(XmlProperty.class).tagName(), parser.getAttributeValue(i));
            }
        }

        StringBuilder ownText = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) break;
            if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unexpected end of document");
            if (event == XmlPullParser.TEXT) {
                ownText.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                readChild(parser, object, type);
            }
        }

        String text = ownText.toString().trim();
        if (text.length() > 0 && XmlBinder.findField(type, XmlBinder.SELF_TEXT, new TagType[]{TagType.TEXT}) != null) {
            define(object, TagType.TEXT, XmlBinder.SELF_TEXT, text);
        }
        return object;
    }

    private void readChild(XmlPullParser parser, Object object, Class<?> type) throws IOException, XmlPullParserException {
        Field field = XmlBinder.findChildField(type, parser.getName());
        if (field == null) {
            skip(parser);
            return;
        }
        XmlProperty property = field.getAnnotation(XmlProperty.class);
        if (property.tagType() == TagType.TEXT) {
            define(object, TagType.TEXT, property.tagName(), readText(parser));
        } else {
            define(object, TagType.TAG, property.tagName(), readObject(parser, property.classType()));
        }
    }

    /**
     * Returns the trimmed text of the current element (nested elements' text left out) and leaves
     * the parser on its END_TAG.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) break;
            if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unexpected end of document");
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                skip(parser);
            }
        }
        return text.toString().trim();
    }

    private void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unexpected end of document");
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
    }

    private void define(Object object, TagType tagType, String key, Object value) {
        if (object instanceof XmlParsable) {
            ((XmlParsable) object).defineObject(tagType, key, value);
        } else {
            XmlBinder.bind(object, key, value);
        }
    }

    private Object newInstance(Class<?> type) throws XmlPullParserException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new XmlPullParserException("Cannot create " + type.getName() + ": " + e);
        }
    }
}
