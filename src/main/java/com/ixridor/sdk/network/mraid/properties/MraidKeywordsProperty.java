/*
 * Holds a filtered list of keywords and writes them as a JSON array of quoted strings under
 * "keywords". The factory drops keywords that are null, empty, contain a comma or contain a double
 * quote, and returns null when none remain, so a built property holds at least one keyword.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.text.TextUtils;

import java.util.ArrayList;

public class MraidKeywordsProperty extends MraidBaseProperty {
    public static final String KEY = "keywords";
    public static final String SEPERATOR = ",";
    public static final String[] INVALID_CHARS = new String[] { "\"" };

    private final ArrayList<String> keywords;

    private MraidKeywordsProperty(ArrayList<String> keywords){
        this.keywords = keywords;
    }

    public static MraidKeywordsProperty createWithKeywords(ArrayList<String> keywords){
        if(keywords == null) return null;
        keywords = validateKeywords(keywords);
        if (keywords.size() == 0) {
            return null;
        }
        return new MraidKeywordsProperty(keywords);
    }

    /**
     * Returns a new list, so the caller's list is left untouched, and kept keywords stay in their
     * original order.
     */
    static ArrayList<String> validateKeywords(ArrayList<String> keywords) {
        ArrayList<String> results = new ArrayList<>();
        if(keywords == null) return results;
        for (String keyword : keywords) {
            if (isValid(keyword)) {
                results.add(keyword);
            }
        }
        return results;
    }

    static boolean isValid(String keyword) {
        // TextUtils.isEmpty rejects null as well as the empty string.
        if (TextUtils.isEmpty(keyword)) return false;
        if(keyword.contains(SEPERATOR)) return false;
        for(String badChar : INVALID_CHARS){
            if(keyword.contains(badChar)){
                return false;
            }
        }
        return true;
    }

    @Override
    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append("\"");
        json.append(KEY);
        json.append("\"");
        json.append(":");
        json.append("[");
        // For the keywords a and b the loop writes "a","b", and the trailing comma is trimmed
        // below, giving "keywords":["a","b"].
        for(String key : keywords){
            json.append("\"");
            json.append(key);
            json.append("\"");
            json.append(SEPERATOR);
        }
        if(json.length() > 0)
            // delete last comma, assumes we appended at least 1 item
            json.delete(json.length() - 1, json.length());
        json.append("]");

        return json.toString();
    }
}
