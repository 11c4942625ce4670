/*
 * Maps calendar day numbers to recurrence day codes: parseAndPrint passes the input through the
 * inherited daysInElement and printDayRule, and evaluateElement adds each day's code to the result
 * map, rejecting days outside 0..6.
 */
package com.ixridor.sdk.utils.builders;

import java.util.HashMap;

/**
 * Days in week parser: the calendar's day numbers 0 (Sunday) to 6 (Saturday) become the
 * recurrence rule's day codes, e.g. "1,3" gives "MO,WE".
 */
public class DayInWeekParser extends AbstractDayParser {

    /**
     * Indexed by day number, so index 0 is Sunday.
     */
    private static final String[] DAY_CODES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    private static DayInWeekParser sInstance;

    private DayInWeekParser() {
    }

    public static DayInWeekParser getInstance() {
        // Made on first call and shared afterwards.
        if (sInstance == null) sInstance = new DayInWeekParser();
        return sInstance;
    }

    @Override
    public String parseAndPrint(String dayInput) {
        return printDayRule(daysInElement(dayInput));
    }

    @Override
    protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> resultDays, int day) throws IllegalArgumentException {
        // A repeated day is skipped, so "1,1" stores MO once.
        if (!resultDays.containsKey(day)) {
            if (day > 6 || day < 0) {
                throw new IllegalArgumentException("Day in week must be between [0..6]");
            }
            resultDays.put(day, DAY_CODES[day]);
        }
        return resultDays;
    }
}
