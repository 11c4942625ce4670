/*
 * Turns a week expression into the week values it names, using the inherited daysInElement and
 * printDayRule, and accepts only values from -3 to 4, each kept once.
 */
package com.ixridor.sdk.utils.builders;

import java.util.HashMap;

public class WeeksInMonthParser extends AbstractDayParser{

    private static WeeksInMonthParser sInstance;

    private WeeksInMonthParser() {

    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static WeeksInMonthParser getInstance() {
        if(sInstance == null) {
            sInstance = new WeeksInMonthParser();
        }

        return sInstance;
    }

    /**
     * Parse the expression and print the resulting week rule.
     * @param expression input expression
     * @return week list
     */
    @Override
    public String parseAndPrint(String expression) {
        return printDayRule(daysInElement(expression));
    }

    @Override
    protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> resultDays, int day) throws IllegalArgumentException{
        // A value already in the map is returned unchanged without the range check.
        if (!resultDays.containsKey(day)) {
            // The accepted range is -3 to 4 inclusive: 5 or -4 throws, while 0 passes.
            if (day > 4 || day < -3) {
                throw new IllegalArgumentException("Day interval must be between [-3..4]");
            }

            // The value is the key's decimal string, so -2 maps to "-2".
            resultDays.put(day, String.valueOf(day));
        }

        return resultDays;
    }
}
