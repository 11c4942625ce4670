package com.ixridor.sdk.utils.builders;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Days in month parser.
 */
public class DayInMonthParser extends AbstractDayParser {

    private static DayInMonthParser sInstance;
    private static DayInMonthParser sWeekInstance;
    private final int mMax;

    /**
     * Private constructor.
     */
    private DayInMonthParser(int max) {
        mMax = max;
    }

    /**
     * Returns singleton instance of this class.
     *
     * @return Singleton {@link DayInMonthParser} class.
     */
    public static DayInMonthParser getInstance() {
        // Created lazily without synchronization. The only field is the fixed range, so an extra
        // instance from racing first calls holds no state.
        if (sInstance == null) sInstance = new DayInMonthParser(31);
        return sInstance;
    }

    /**
     * The same parser with the BYWEEKNO range -53..53, for weeksInMonth.
     */
    public static DayInMonthParser getWeekInstance() {
        if (sWeekInstance == null) sWeekInstance = new DayInMonthParser(53);
        return sWeekInstance;
    }

    @Override
    public String parseAndPrint(String dayInput) {
        // get input, parse and print
        ArrayList<String> inputDays = daysInElement(dayInput);
        return printDayRule(inputDays);
    }

    @Override
    protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> resultDays, int parsed) throws IllegalArgumentException {
        // Duplicates are skipped before the range check. The range is -mMax..mMax inclusive,
        // including 0. An out-of-range value throws, and daysInElement drops only that token.
        if (!resultDays.containsKey(parsed)) {
            if (parsed > mMax || parsed < -mMax) {
                throw new IllegalArgumentException("Day interval must be between [-" + mMax + ".." + mMax + "]");
            }
            resultDays.put(parsed, String.valueOf(parsed));
        }
        return resultDays;
    }
}
