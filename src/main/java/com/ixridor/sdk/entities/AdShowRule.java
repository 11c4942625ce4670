package com.ixridor.sdk.entities;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered START before MID before END. Rules of the same type fall back to creation order, and MID
 * rules are first ordered by show time.
 */
public class AdShowRule implements Comparable<AdShowRule> {

    public static final String URL_ERROR = "Url is mandatory";

    public enum Type {
        START(0), MID(1), END(2);

        private int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    Type showType;
    /**
     * -1 means no show time. Only MID rules built by the factories carry a positive value.
     */
    long timeToShow = -1;
    List<String> ruleUrls;
    int createIndex;

    private AdShowRule() {
    }

    /**
     * Does no validation, and the list is stored as given. The factories below build a fresh
     * filtered list instead.
     */
    public AdShowRule(int createIndex, Type showType, long timeToShow, List<String> ruleUrls) {
        this.createIndex = createIndex;
        this.showType = showType;
        this.timeToShow = timeToShow;
        this.ruleUrls = ruleUrls;
    }

    /**
     * Creates a start rule, shown before the video content. It can contain multiple urls with the same content;
     * empty urls are skipped.
     *
     * @param createIndex order when rules were added
     * @param urls        one or many urls for start rule with same content.
     * @return rule with START type
     * @throws IllegalArgumentException throws exception when no non-empty urls were provided.
     */
    public static AdShowRule createStartRule(int createIndex, String... urls) throws IllegalArgumentException {
        // A null array, an empty array, or an array holding only null or empty strings all throw
        // IllegalArgumentException with URL_ERROR.
        if (urls == null)
            throw new IllegalArgumentException(URL_ERROR);
        if (urls.length == 0)
            throw new IllegalArgumentException(URL_ERROR);
        List<String> convUrls = new ArrayList<>();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                convUrls.add(url);
            }
        }
        if (convUrls.size() == 0)
            throw new IllegalArgumentException(URL_ERROR);
        // START rules always get timeToShow -1, so the time plays no part in their ordering.
        return new AdShowRule(createIndex, Type.START, -1, convUrls);
    }

    /**
     * Creates an end rule, shown after the video content. It can contain multiple urls with the same content;
     * empty urls are skipped.
     *
     * @param createIndex order when rules were added
     * @param urls        one or many urls for end rule with same content.
     * @return rule with END type
     * @throws IllegalArgumentException throws exception when no non-empty urls were provided.
     */
    public static AdShowRule createEndRule(int createIndex, String... urls) throws IllegalArgumentException {
        if (urls == null)
            throw new IllegalArgumentException(URL_ERROR);
        if (urls.length == 0)
            throw new IllegalArgumentException(URL_ERROR);
        List<String> convUrls = new ArrayList<>();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                convUrls.add(url);
            }
        }
        if (convUrls.size() == 0)
            throw new IllegalArgumentException(URL_ERROR);
        return new AdShowRule(createIndex, Type.END, -1, convUrls);
    }

    /**
     * Creates a middle rule, shown at the given time. It can contain multiple urls with the same content;
     * empty urls are skipped.
     *
     * @param createIndex  order when rule was added
     * @param timeToShowMs time in milliseconds when to show the ad
     * @param urls         one or many urls for middle rule with same content.
     * @return rule with MID type
     * @throws IllegalArgumentException throws exception when no urls were provided or time to show is 0 or negative.
     */
    public static AdShowRule createMidRule(int createIndex, long timeToShowMs, String... urls) throws IllegalArgumentException {
        if (urls == null)
            throw new IllegalArgumentException(URL_ERROR);
        if (urls.length == 0)
            throw new IllegalArgumentException(URL_ERROR);
        // The time is checked before the urls are filtered, so a non-positive time throws even
        // when every url is empty.
        if (timeToShowMs <= 0)
            throw new IllegalArgumentException("Time when to show the ad is mandatory and should be higher than 0");
        List<String> convUrls = new ArrayList<>();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                convUrls.add(url);
            }
        }
        if (convUrls.size() == 0)
            throw new IllegalArgumentException(URL_ERROR);
        return new AdShowRule(createIndex, Type.MID, timeToShowMs, convUrls);
    }

    public int getCreateIndex() {
        return createIndex;
    }

    public Type getShowType() {
        return showType;
    }

    public long getTimeToShow() {
        return timeToShow;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this rule.
     */
    public List<String> getRuleUrls() {
        return ruleUrls;
    }

    @Override
    public int compareTo(AdShowRule another) {
        // Ascending order
        if (getShowType() == another.getShowType()) {
            // For example, a MID rule at 8000 ms with index 1 sorts after one at 5000 ms with
            // index 3. Equal times fall through to the creation index.
            if (getShowType() == Type.MID) {
                if (getTimeToShow() > another.getTimeToShow())
                    return 1;
                else if (getTimeToShow() < another.getTimeToShow())
                    return -1;
            }
            if (getCreateIndex() > another.getCreateIndex())
                return 1;
            else if (getCreateIndex() < another.getCreateIndex())
                return -1;
            else
                return 0;
        }

        else if (getShowType().getValue() < another.getShowType().getValue())
            return -1;
        else if (getShowType().getValue() > another.getShowType().getValue())
            return 1;
        return 0;
    }

}
