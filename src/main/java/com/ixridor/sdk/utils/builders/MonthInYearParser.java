/*
 * Parses month-of-year rules: parseAndPrint splits the response with the inherited daysInElement
 * and formats the list with printDayRule, while evaluateElement admits each month from 1 to 12
 * once, keyed by its number.
 */
package com.ixridor.sdk.utils.builders;

import java.util.ArrayList;
import java.util.HashMap;

public class MonthInYearParser extends AbstractDayParser {
    private static MonthInYearParser sInstance = null;

    private MonthInYearParser() {
    }

    public static MonthInYearParser getInstance() {
        if (sInstance == null) {
            sInstance = new MonthInYearParser();
        }
        return sInstance;
    }

    @Override
    public String parseAndPrint(String responseDays) {
        ArrayList<String> daysList = daysInElement(responseDays);
        return printDayRule(daysList);
    }

    @Override
    protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> result, int day)
            throws IllegalArgumentException {
        // check for duplicates
        if (result.containsKey(day)) {
            // A repeated month returns the map unchanged, before the range check.
            return result;
        }
        // For example, 0 or 13 throws.
        if (day > 12 || day < 1) {
            throw new IllegalArgumentException("Month interval must be between [1..12]");
        }
        result.put(day, String.valueOf(day));
        return result;

 }
}
