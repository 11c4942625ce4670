package com.ixridor.sdk.utils.builders;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Days in month parser.
 */
public class DayInMonthParser extends AbstractDayParser {

    private static DayInMonthParser sInstance;

    /**
     * Private constructor.
     */
    private DayInMonthParser() {
    }

    /**
     * Returns singleton instance of this class.
     *
     * @return Singleton {@link DayInMonthParser} class.
     */
    public static DayInMonthParser getInstance() {
        // Created lazily without synchronization. The parser has no fields, so an extra instance
        // from racing first calls holds no state.
        if (sInstance == null) sInstance = new DayInMonthParser();
        return sInstance;
    }

    @Override
    public String parseAndPrint(String dayInput) {
        // get input, parse and print
        ArrayList<String> inputDays = daysInElement(dayInput);
        return printDayRule(inputDays);
    }

    @Override
    protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> resultDays, int parsed) throws IllegalArgumentException {
        // Duplicates are skipped before the range check. The range is -53..53 inclusive, including
        // 0. An out-of-range value throws, and daysInElement drops only that token.
        if (!resultDays.containsKey(parsed)) {
            if (parsed > 53 || parsed < -53) {
                throw new IllegalArgumentException("Day interval must be between [-53..53]");
            }
            resultDays.put(parsed, String.valueOf(parsed));
        }
        return resultDays;
    }
}
