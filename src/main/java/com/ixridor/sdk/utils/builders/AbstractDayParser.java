/*
 * Shared steps for turning a comma-separated list of integers into a comma-joined rule value.
 * Subclasses supply the per-number check in evaluateElement, and the shown subclasses implement
 * parseAndPrint as daysInElement followed by printDayRule.
 */
package com.ixridor.sdk.utils.builders;

import com.ixridor.sdk.network.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractDayParser {
    public abstract String parseAndPrint(String dayInput);

    /**
     * Receives the map built so far and one parsed number, returns the map to use next, and throws
     * IllegalArgumentException to reject that number.
     */
    protected abstract HashMap<Integer, String> evaluateElement(HashMap<Integer, String> resultDays, int day) throws IllegalArgumentException;

    protected String printDayRule(ArrayList<String> sortedDays) throws IllegalArgumentException {

        // An empty list, e.g. when every token was rejected, is an error the caller must catch,
        // not an empty result.
        if (sortedDays.size() == 0) {
            throw new IllegalArgumentException("No reccurence days were provided.");
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (String dayInWeek : sortedDays) {
            stringBuilder.append(dayInWeek + ",");
        }

        // Drops the comma left after the last entry, so ["1","3"] becomes "1,3".
        if (stringBuilder.length() > 1) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    protected ArrayList<String> daysInElement(String dayInput) {
        HashMap<Integer, String> resultDays = new HashMap<Integer, String>();

        // Each token is trimmed before parsing, so " 1, 3" reads as 1 and 3.
        String[] jsDays = dayInput.split(",");
        for (String s : jsDays) {
            try {
                int parsed = Integer.parseInt(s.trim());
                resultDays = evaluateElement(resultDays, parsed);
            } catch (IllegalArgumentException e) {
                Log.d("Error parsing. " + e.getMessage());
            }
        }
        // Values come out in HashMap iteration order, not input order, with one entry per distinct
        // number because the map is keyed by it.
        return new ArrayList<String>(resultDays.values());
    }
}
