package com.ixridor.sdk.parsers.vast;

import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts parsed values into the {@link XmlProperty} fields of model objects.
 */
public class XmlBinder {

    /**
     * The tag name under which an element's own text is bound.
     */
    public static final String SELF_TEXT = "__self-text";

    /**
     * Binds value to the field of target whose {@link XmlProperty} tag name is key (an exact match
     * first, else one that differs only in case). A String value is converted to the property's
     * class type first; a value that cannot be converted is not bound. An ARRAY property gets the
     * value added to its list, which is created when the field is still null.
     */
    @SuppressWarnings("unchecked")
    public static void bind(Object target, String key, Object value) {
        if (target == null || key == null || value == null) return;
        Field field = findField(target.getClass(), key, null);
        if (field == null) return;
        XmlProperty property = field.getAnnotation(XmlProperty.class);
        Object converted = convert(value, property.classType());
        if (converted == null) return;
        try {
            field.setAccessible(true);
            if (property.objType() == ObjType.ARRAY) {
                List<Object> list = (List<Object>) field.get(target);
                if (list == null) {
                    list = new ArrayList<>();
                    field.set(target, list);
                }
                list.add(converted);
            } else {
                field.set(target, converted);
            }
        } catch (IllegalAccessException | IllegalArgumentException | ClassCastException e) {
            // the field cannot hold this value: it stays as it was
        }
    }

    /**
     * Finds the field of type (or of its superclasses) whose property has tagName, an exact match
     * before one that differs only in case. With tagTypes, only properties of those types match;
     * with null, any does.
     */
    static Field findField(Class<?> type, String tagName, TagType[] tagTypes) {
        Field caseless = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                XmlProperty property = field.getAnnotation(XmlProperty.class);
                if (property == null || !matches(property.tagType(), tagTypes)) continue;
                if (property.tagName().equals(tagName)) return field;
                if (caseless == null && property.tagName().equalsIgnoreCase(tagName)) caseless = field;
            }
        }
        return caseless;
    }

    static Field findAttributeField(Class<?> type, String name) {
        return findField(type, name, new TagType[]{TagType.ATTRIBUTE});
    }

    static Field findChildField(Class<?> type, String name) {
        return findField(type, name, new TagType[]{TagType.TAG, TagType.TEXT});
    }

    private static boolean matches(TagType tagType, TagType[] tagTypes) {
        if (tagTypes == null) return true;
        for (TagType t : tagTypes) {
            if (t == tagType) return true;
        }
        return false;
    }

    /**
     * Returns value as an instance of type: Strings are parsed into numbers and booleans, other
     * values are kept when they already are of that type. Returns null when that cannot be done.
     */
    static Object convert(Object value, Class<?> type) {
        if (!(value instanceof String)) {
            return box(type).isInstance(value) ? value : null;
        }
        String text = ((String) value).trim();
        try {
            if (type == String.class || type == Object.class || type == CharSequence.class) return value;
            if (type == Integer.class || type == int.class) return Integer.valueOf(text);
            if (type == Long.class || type == long.class) return Long.valueOf(text);
            if (type == Float.class || type == float.class) return Float.valueOf(text);
            if (type == Double.class || type == double.class) return Double.valueOf(text);
            if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    private static Class<?> box(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }
}
