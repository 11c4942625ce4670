package com.ixridor.sdk.network.mraid.properties;

import java.util.ArrayList;

/**
 * One property of an ad request (or of an MRAID state update). Each property renders itself as a
 * JSON member ("key":value) for a request body and as "key=value" for a URL query.
 */
public abstract class MraidBaseProperty {

    public abstract String toGet();

    public abstract String getKey();

    public abstract String toJson();

    /**
     * Joins the JSON members of the properties into one object, e.g. {"a":1,"b":"x"}. Null
     * properties and properties with no JSON (toJson returns null) are left out.
     */
    public static String getRequestPropertiesToString(ArrayList<MraidBaseProperty> properties) {
        StringBuilder json = new StringBuilder();
        json.append("{");
        if (properties != null) {
            boolean first = true;
            for (MraidBaseProperty property : properties) {
                if (property == null) continue;
                String member = property.toJson();
                if (member == null) continue;
                if (!first) json.append(",");
                json.append(member);
                first = false;
            }
        }
        json.append("}");
        return json.toString();
    }

    /**
     * Joins the properties into a URL query, e.g. ?a=1&b=x. Null properties are left out, and no
     * property gives an empty string.
     */
    public static String getUrlPropertiesToString(ArrayList<MraidBaseProperty> properties) {
        StringBuilder query = new StringBuilder();
        if (properties != null) {
            for (MraidBaseProperty property : properties) {
                if (property == null) continue;
                String parameter = property.toGet();
                if (parameter == null) continue;
                query.append(query.length() == 0 ? "?" : "&");
                query.append(parameter);
            }
        }
        return query.toString();
    }
}
