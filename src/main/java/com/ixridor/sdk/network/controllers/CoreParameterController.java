/*
 * Holds the targeting and placement parameters for an ad request: keywords, multi-valued key/value
 * pairs and search words, plus ad sizes, tag ids, debug settings, price, custom data and a
 * timeout. Every keyword, key, value and search word that comes in through the setters and add
 * methods passes through trimStringByLength, which cuts strings longer than 200 characters to
 * their first 200 and logs a warning. The three collections are created in the constructor, and no
 * shown method sets them to null afterwards. The other fields are stored and returned exactly as
 * given.
 */
package com.ixridor.sdk.network.controllers;

import android.text.TextUtils;

import org.apache.commons.collections.map.MultiValueMap;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.AdSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CoreParameterController implements Serializable {

    /**
     * Upper bound applied by trimStringByLength; a 250-character string keeps only characters 0
     * through 199.
     */
    private static final int MAX_VALUE_LENGTH = 200;

    protected ArrayList<String> keywords;
    /**
     * Each key maps to a collection of values, so repeated puts under one key add values rather
     * than replace them.
     */
    protected MultiValueMap keyValues;
    protected MultiValueMap searchWords;

    protected AdSize contractAdSize = null;
    protected AdSize adSize = null;
    protected AdSize[] adSupportedSizes = null;

    protected String adTag;

    /**
     * Stays -1 until setMasterTagId or setFallbackMasterTagId is called.
     */
    protected int masterTagId = -1;
    protected int fallbackMasterTagId = -1;
    protected boolean debug = false;
    protected String debugContent;
    protected double price;
    /**
     * Stored and returned as given; unlike the other collections, its entries are not trimmed.
     */
    protected HashMap<String, String> customData;
    protected boolean enableAdditionalDimensions;
    private int requestTimeOut;

    public CoreParameterController() {
        this.keywords = new ArrayList<>();
        // The collections start empty, so the getters, add methods and clear methods can use them
        // without null checks.
        this.keyValues = MultiValueMap.decorate(new HashMap<String, String>());
        this.searchWords = MultiValueMap.decorate(new HashMap<String, String>());
    }

    public ArrayList<String> getKeywords() {
        return this.keywords;
    }

    public MultiValueMap getKeyValues() {
        return this.keyValues;
    }

    public MultiValueMap getSearchWords(){
        return this.searchWords;
    }

    public void setKeywords(ArrayList<String> keywords) {
        if(keywords == null){
            return;
        }
        // A null list is ignored above, which keeps the current keywords. Otherwise the field gets
        // a new trimmed copy, so later edits to the caller's list do not reach it.
        this.keywords = trimArrayList(keywords);

    }

    @Deprecated
    public void setKeyValues(HashMap<String, String> keyValues) {
        if(keyValues == null){
            return;
        }
        // Clears and refills the existing map in place, so a map obtained earlier from
        // getKeyValues sees the new contents. The MultiValueMap overload swaps in a new map
        // instead.
        this.keyValues.clear();
        this.keyValues.putAll(trimHashMap(keyValues));
    }

    public void setKeyValues(MultiValueMap keyValues) {
        // The argument is not checked for null. Every value under every key is copied with its key
        // and value trimmed. Two keys that agree in their first 200 characters end up merged under
        // one trimmed key.
        MultiValueMap trimedMap = MultiValueMap.decorate(new HashMap<String,String>());
        Iterator it = keyValues.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Collection values = keyValues.getCollection(key);
            for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                String value = (String) iterator.next();
                trimedMap.put(trimStringByLength(key), trimStringByLength(value));
            }
        }
        // Replaces the reference, so a map obtained earlier from getKeyValues keeps its old
        // contents.
        this.keyValues = trimedMap;
    }

    /**
     * Add keyValue.
     *
     * @param key Key must have {@link String#length()} larger than zero. If not, this method
     *            returns.
     * @param value value of key
     */
    public void addKeyValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // MultiValueMap.put appends to the key's collection, so adding the same key twice keeps
        // both values.
        keyValues.put(trimStringByLength((key)), trimStringByLength(value));
    }

    public void setSearchWords(MultiValueMap searchWords) {
        // Uses the same copy-and-trim as setKeyValues(MultiValueMap), including the merge of keys
        // that are equal after trimming.
        MultiValueMap trimedMap = MultiValueMap.decorate(new HashMap<String,String>());
        Iterator it = searchWords.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Collection values = searchWords.getCollection(key);
            for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                String value = (String) iterator.next();
                trimedMap.put(trimStringByLength(key), trimStringByLength(value));
            }
        }
        this.searchWords = trimedMap;
    }

    /**
     * Add searchWord.
     *
     * @param searchWord Search word must have {@link String#length()} larger than zero. If not, this method
     *            returns.
     * @param value value of search word
     */
    public void addSearchWord(String searchWord, String value) {
        if (TextUtils.isEmpty(searchWord)) {
            return;
        }
        searchWords.put(trimStringByLength(searchWord), trimStringByLength(value));
    }

    /**
     * Add keywords
     *
     * @param keyword Keyword must have {@link String#length()} larger than zero. If not, this method
     *                returns.
     */
    public void addKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Duplicates are kept, because the list does not remove repeated keywords.
        keywords.add(trimStringByLength(keyword));
    }

    public void clearKeywords() {
        this.keywords.clear();
    }

    public void clearKeyValues() {
        this.keyValues.clear();
    }

    public void clearSearchWords() {
        this.searchWords.clear();
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setSupportedAdSizes(AdSize... supportedAdSizes) {
        // The varargs array is stored as is, so later changes to that array show through
        // getAdSupportedSizes.
        this.adSupportedSizes = supportedAdSizes;
    }

    public AdSize[] getAdSupportedSizes() {
        return adSupportedSizes;
    }

    public void setMasterTagId(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public void setFallbackMasterTagId(int masterTagId) {
        this.fallbackMasterTagId = masterTagId;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugContent(String debugContent) {
        this.debugContent = debugContent;
    }

    public int getMasterTagId() {
        return this.masterTagId;
    }

    public int getFallbackMasterTagId() {
        return this.fallbackMasterTagId;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public String getDebugContent() {
        return this.debugContent;
    }

    public AdSize getContractAdSize() {
        return contractAdSize;
    }

    public String getAdTag() {
        return this.adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public void setContractAdSize(AdSize contractAdSize) {
        this.contractAdSize = contractAdSize;
    }

    public void setEnableAdditionalDimensions(boolean enableAdditionalDimensions) {
        this.enableAdditionalDimensions = enableAdditionalDimensions;
    }

    public boolean isEnableAdditionalDimensions() {
        return enableAdditionalDimensions;
    }

    /**
     * Set request time out interval
     */
    public void setRequestTimeOut(int timeOut) {
        this.requestTimeOut = timeOut;
    }

    /**
     * Get request time out interval
     */
    public int getRequestTimeOut() {
        return requestTimeOut;
    }
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public HashMap<String, String> getCustomData() {
        return customData;
    }

    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }

    /**
     * Create new ArrayList with trimmed string
     *
     * @param arrayList Array list of string to trim
     */
    private ArrayList<String> trimArrayList(ArrayList<String> arrayList) {
        if (arrayList == null) {
            return null;
        }
        ArrayList<String> trimmedArrayList = new ArrayList<String>();
        // Null elements stay null, because trimStringByLength passes null through.
        for (String val: arrayList) {
            trimmedArrayList.add(trimStringByLength(val));
        }
        return trimmedArrayList;
    }

    /**
     * Create new HashMap with trimmed keys and values
     *
     * @param hashMap Map to trim
     */
    private HashMap<String, String> trimHashMap(HashMap<String, String> hashMap) {
        if (hashMap == null) {
            return null;
        }
        // A LinkedHashMap keeps the trimmed entries in the iteration order of the source map's
        // entrySet.
        HashMap<String, String> newMap = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            newMap.put(trimStringByLength(entry.getKey()), trimStringByLength(entry.getValue()));
        }
        return newMap;
    }

    private String trimStringByLength(String string) {
        if (string == null) {
            return null;
        }
        // Strings of 200 characters or fewer are returned as the same instance, unchanged.
        if (string.length() > MAX_VALUE_LENGTH) {
            String trimmedString = string.substring(0, Math.min(string.length(), MAX_VALUE_LENGTH));
            // The log shows only the first 30 characters of the original string. substring(0, 30)
            // cannot go out of range here, because this branch runs only when the length is over
            // 200.
            Log.w("String:" + string.substring(0, 30) +
                    "... exceeds maximum length:" + MAX_VALUE_LENGTH +
                    ", trimmed to: " + trimmedString);
            return trimmedString;
        }
        return string;
    }

}
