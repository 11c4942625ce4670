/*
 * Checks day-of-year numbers for a yearly recurrence rule, built on the shared parsing in
 * AbstractDayParser, and is reached through one lazily created shared instance.
 */
package com.ixridor.sdk.utils.builders;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Days in year parser.
 */
public class DayInYearlyParser extends AbstractDayParser {

    private static DayInYearlyParser sInstance;

    /**
     * Private constructor.
     */
    private DayInYearlyParser() {
    }

    /**
     * Returns singleton instance of this class.
     *
     * @return Singleton {@link DayInYearlyParser} class.
     */
    public static DayInYearlyParser getInstance() {
        // Created lazily without locking; the class has no instance fields, so a second instance
        // from racing first calls behaves the same.
        if (sInstance == null) sInstance = new DayInYearlyParser();
        return sInstance;
    }

    @Override
    public String parseAndPrint(String dayInput) {
        // get input, parse and print
        ArrayList<String> inputDays = daysInElement(dayInput);
        return printDayRule(inputDays);
    }

    @Override
    protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> resultDays, int parsed)
            throws IllegalArgumentException {
        // A repeated number is skipped before the range test, so it neither throws nor is added
        // twice.
        if (!resultDays.containsKey(parsed)) {
            // The accepted range is -364 through 365 inclusive, zero included: 365 passes, while
            // 366 and -365 throw and daysInElement drops just that token.
            if (parsed > 365 || parsed < -364) {
                throw new IllegalArgumentException("Day interval must be between [-365..364]");
            }
            resultDays.put(parsed, String.valueOf(parsed));
        }
        return resultDays;
    }
}
