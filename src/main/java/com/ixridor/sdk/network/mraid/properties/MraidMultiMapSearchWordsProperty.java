package com.ixridor.sdk.network.mraid.properties;

import org.apache.commons.collections.map.MultiValueMap;

/**
 * Search words, each with one or more values: "search_words":{"query":["shoes","boots"]}.
 * Serialisation is left to MraidMultiMapKeyValuesProperty.
 */
public class MraidMultiMapSearchWordsProperty extends MraidMultiMapKeyValuesProperty {

    public static final String KEY = "search_words";

    private MraidMultiMapSearchWordsProperty(MultiValueMap searchWords) {
        super(searchWords);
    }

    /**
     * A null or empty map gives null, so no empty object is sent.
     */
    public static MraidMultiMapSearchWordsProperty createWithSearchWords(MultiValueMap searchWords) {
        if (searchWords == null || searchWords.keySet().isEmpty()) return null;
        return new MraidMultiMapSearchWordsProperty(searchWords);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
