/*
 * Turns a string map of calendar fields received from JavaScript into Android calendar values.
 * start() wraps the map, then the caller chains validate and add methods, each reading the JS map
 * and writing into a separate result map keyed by CalendarContract names, and finally takes that
 * map from buildParams() or copies it into an Intent with buildIntent(). Methods that target the
 * same calendar key overwrite each other, so the later call in the chain wins. Recurrence is
 * assembled into one RRULE string from frequency, interval, day and month lists checked by the day
 * parsers, and an expiry date.
 */
package com.ixridor.sdk.utils.builders;

import android.content.Intent;

import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builder for parameter checking and stringBuilding.
 */
public class CalendarEventBuilder {
    /**
     * JS-side keys that callers pass to the add and validate methods; the generic methods accept
     * only keys registered in mCalJsPair.
     */
    public static final String JS_PARAM_DESCRIPTION = "description";
    public static final String JS_PARAM_START = "start";
    public static final String JS_PARAM_END = "end";
    public static final String JS_PARAM_LOCATION = "location";
    public static final String JS_PARAM_SUMMARY = "summary";
    public static final String JS_PARAM_TRANSPARENCY = "transparency";
    public static final String JS_PARAM_STATUS = "status";
    public static final String JS_PARAM_FREQUENCY = "frequency";
    public static final String JS_PARAM_INTERVAL = "interval";
    public static final String JS_PARAM_DAYS_IN_WEEK = "daysInWeek";
    public static final String JS_PARAM_DAYS_IN_MONTH = "daysInMonth";
    public static final String JS_PARAM_WEEKS_IN_MONTH = "weeksInMonth";
    public static final String JS_PARAM_MONTHS_IN_YEAR = "monthsInYear";
    public static final String JS_PARAM_EXPIRES = "expires";
    public static final String JS_PARAM_DAYS_IN_YEAR = "daysInYear";
    /**
     * Same string as JS_PARAM_FREQUENCY, so both constants address the same JS entry, which maps
     * to RRULE.
     */
    private static final String JS_PARAM_RECURRENCE = "frequency";

    /**
     * Already prepared calendar parameters.
     */
    private HashMap<String, Object> mCalendarParams;

    /**
     * Parameters from JavaScript.
     */
    private Map<String, String> mJsParams;

    /**
     * Matching between js param and calendar param.
     */
    private HashMap<String, String> mCalJsPair = new HashMap<String, String>();

    /**
     * Creates an instance.
     *
     * @param params JS parameters {@link Map<String,String>}.
     * @return {@link CalendarEventBuilder}.
     * @throws IllegalArgumentException If {@link Map<String,String>} was invalid.
     */
    public static CalendarEventBuilder start(Map<String, String> params) throws IllegalArgumentException {
        // Only a null map is rejected here; no other validation happens until the chained calls.
        return new CalendarEventBuilder(params);
    }

    /**
     * Constructs a builder instance.
     *
     * @param params JS parameters {@link Map< String,String>}.
     */
    private CalendarEventBuilder(Map<String, String> params) throws IllegalArgumentException {
        if (params == null) {
            throw new IllegalArgumentException("Javascript parameters cannot be null.");
        }
        // The caller's map is kept by reference, so entries changed after start() are what the
        // later calls read.
        mJsParams = params;
        mCalendarParams = new HashMap<String, Object>();
        // initialize calendar parameter match
        mCalJsPair.put(JS_PARAM_DESCRIPTION, android.provider.CalendarContract.Events.TITLE);
        // start and end map to the begin and end time extras; addValidDate stores them as
        // epoch-millisecond longs, while addParamIfNotNull would store the raw string under the
        // same key.
        mCalJsPair.put(JS_PARAM_START, android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME);
        mCalJsPair.put(JS_PARAM_END, android.provider.CalendarContract.EXTRA_EVENT_END_TIME);
        mCalJsPair.put(JS_PARAM_LOCATION, android.provider.CalendarContract.Events.EVENT_LOCATION);
        // JS summary goes to the event description, while JS description goes to the title.
        mCalJsPair.put(JS_PARAM_SUMMARY, android.provider.CalendarContract.Events.DESCRIPTION);
        // addValidTransparency and addValidStatus write int constants under these keys, whereas
        // addParamIfNotNull would write the raw text.
        mCalJsPair.put(JS_PARAM_TRANSPARENCY, android.provider.CalendarContract.Events.AVAILABILITY);
        mCalJsPair.put(JS_PARAM_STATUS, android.provider.CalendarContract.Events.STATUS);
        // Registering frequency here lets validateNotNull accept it; addReccurence writes the
        // assembled rule under RRULE.
        mCalJsPair.put(JS_PARAM_RECURRENCE, android.provider.CalendarContract.Events.RRULE);
    }

    /**
     * Validates that parameter is provided.
     *
     * @param key - javascript key.
     * @return {@link CalendarEventBuilder}.
     * @throws IllegalArgumentException If parameter was missing.
     */
    public CalendarEventBuilder validateNotNull(String key) throws IllegalArgumentException {
        // An unknown key fails first, even if the JS map contains it.
        if (!mCalJsPair.containsKey(key)) {
            throw new IllegalArgumentException("No such calendar event: " + key);
        }
        // Only presence is checked, so a key present with a null or empty value passes.
        if (!mJsParams.containsKey(key)) {
            throw new IllegalArgumentException("Parameter '" + key + "' is mandatory to be provided!");
        }
        return this;
    }

    /**
     * Add parameter if key in js matches and value is not null.
     *
     * @param key - javascript key.
     * @return {@link CalendarEventBuilder}.
     * @throws IllegalArgumentException If key is not a known calendar parameter.
     */
    public CalendarEventBuilder addParamIfNotNull(String key) throws IllegalArgumentException {
        // Unlike validateNotNull, an absent or empty value is silently skipped; only an unknown
        // key throws.
        if (!mCalJsPair.containsKey(key)) {
            throw new IllegalArgumentException("No such calendar event: " + key);
        }
        if (mJsParams.containsKey(key) && mJsParams.get(key) != null &&
                mJsParams.get(key).length() > 0) {
            // The value is copied as a String under the calendar name, e.g. location goes under
            // EVENT_LOCATION.
            mCalendarParams.put(mCalJsPair.get(key), mJsParams.get(key));
        }
        return this;
    }

    /**
     * Add parameter only if key is START or END and contains in a valid date format.
     *
     * @param key - javascript key.
     * @return {@link CalendarEventBuilder}.
     * @throws {@link IllegalArgumentException}, If parameter key was not START or END. Or was in wrong format.
     */
    public CalendarEventBuilder addValidDate(String key) {

        // This guard runs before any lookup, so a wrong key throws even when nothing would be
        // added.
        if (!(key.equals(JS_PARAM_START) || key.equals(JS_PARAM_END))) {
            throw new IllegalArgumentException("Method addValidDate can only be used with 'start','end' key'." +
                    " '" + key + "' was used.");
        }

        // A missing or empty date is not an error; only a present value that no pattern matches
        // throws.
        if (mJsParams.containsKey(key) && mJsParams.get(key) != null &&
                mJsParams.get(key).length() > 0) {

            Date d = parseDate(mJsParams.get(key));
            if (d == null) {
                throw new IllegalArgumentException("Invalid date format. Possible patterns: " + printPatterns());
            }
            // Stored as a Long of epoch milliseconds, which buildIntent puts as a long extra.
            mCalendarParams.put(mCalJsPair.get(key), d.getTime());
        }
        return this;
    }

    /**
     * Valid dates formats.
     */
    private static final String[] CALENDAR_FORMAT = new String[]{
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ssZZZ",
            "yyyy-MM-dd'T'HH:mmZZZ"};

    /**
     * Parses date from given string.
     *
     * @param toParse - string date.
     * @return new date or null if not parsed.
     */
    private Date parseDate(String toParse) {
        // Patterns are tried in array order and the first that parses wins; a failure of any kind
        // moves on to the next. The XXX patterns take offsets like +02:00, the ZZZ ones like
        // +0200.
        for (String format : CALENDAR_FORMAT) {
            try {
                // A fresh formatter per attempt; if the platform does not support a pattern letter
                // the constructor throws IllegalArgumentException, and the catch moves on to the
                // next pattern.
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                // parse(String) needs only a matching prefix, so text after a full match is
                // ignored.
                return formatter.parse(toParse);
            } catch (ParseException e) {
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            }
        }
        // Null tells callers that no pattern matched, and both callers turn it into an
        // IllegalArgumentException.
        return null;
    }

    /**
     * Prints date patterns.
     *
     * @return stringbuilder of date patterns.
     */
    private String printPatterns() {
        // Joins the patterns with commas and ends with a period, for use in the error messages.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < CALENDAR_FORMAT.length; i++) {
            result.append(CALENDAR_FORMAT[i]);
            if (i < CALENDAR_FORMAT.length - 1) {
                result.append(",");
            }
        }
        result.append(".");
        return result.toString();
    }

    /**
     * Add transparency parameter only if transparency is provided.
     *
     * @param key - javascript key
     * @return {@link CalendarEventBuilder}.
     * @throws {@link IllegalArgumentException} If parameter is not valid.
     */
    public CalendarEventBuilder addValidTransparency(String key) {
        // Only the transparency key is allowed, and this is checked before the registration check
        // below.
        if (!key.equals(JS_PARAM_TRANSPARENCY)) {
            throw new IllegalArgumentException("Method addValidTransparency() can only be used with 'transparency' key." +
                    "  '" + key + "' was used.");
        }

        if (!mCalJsPair.containsKey(key)) {
            throw new IllegalArgumentException("No such calendar event: " + key);
        }
        // Matching is case-insensitive: transparent becomes AVAILABILITY_FREE, opaque becomes
        // AVAILABILITY_BUSY, and any other text leaves the map unchanged without error.
        if (mJsParams.containsKey(key) && mJsParams.get(key) != null) {
            if (mJsParams.get(key).toLowerCase().equals("transparent")) {
                mCalendarParams.put(android.provider.CalendarContract.Events.AVAILABILITY, android.provider.CalendarContract.Events.AVAILABILITY_FREE);
            } else if (mJsParams.get(key).toLowerCase().equals("opaque")) {
                mCalendarParams.put(android.provider.CalendarContract.Events.AVAILABILITY, android.provider.CalendarContract.Events.AVAILABILITY_BUSY);
            }
        }
        return this;
    }

    /**
     * Add valid status, if it is provided.
     *
     * @param key - key of status.
     * @return {@link CalendarEventBuilder}
     * @throws {@link IllegalArgumentException}, if key was invalid.
     */
    public CalendarEventBuilder addValidStatus(String key) {
        if (!key.equals(JS_PARAM_STATUS)) {
            throw new IllegalArgumentException("Method addValidStatus() can only be used with 'status' key." +
                    " '" + key + "' was used.");
        }

        if (!mCalJsPair.containsKey(key)) {
            throw new IllegalArgumentException("No such calendar event: " + key);
        }
        if (mJsParams.containsKey(key) && mJsParams.get(key) != null) {
            // Case-insensitive: pending and tentative both become STATUS_TENTATIVE, confirmed
            // becomes STATUS_CONFIRMED, cancelled becomes STATUS_CANCELED, and other text is
            // ignored.
            if (mJsParams.get(key).toLowerCase().equals("pending")) {
                mCalendarParams.put(android.provider.CalendarContract.Events.STATUS,
                        android.provider.CalendarContract.Events.STATUS_TENTATIVE);
            } else if (mJsParams.get(key).toLowerCase().equals("tentative")) {
                mCalendarParams.put(android.provider.CalendarContract.Events.STATUS,
                        android.provider.CalendarContract.Events.STATUS_TENTATIVE);
            } else if (mJsParams.get(key).toLowerCase().equals("confirmed")) {
                mCalendarParams.put(android.provider.CalendarContract.Events.STATUS,
                        android.provider.CalendarContract.Events.STATUS_CONFIRMED);
            } else if (mJsParams.get(key).toLowerCase().equals("cancelled")) {
                mCalendarParams.put(android.provider.CalendarContract.Events.STATUS,
                        android.provider.CalendarContract.Events.STATUS_CANCELED);
            }
        }
        return this;
    }

    /**
     * Add recurrence setting if provided.
     *
     * @return {@link CalendarEventBuilder}
     */
    public CalendarEventBuilder addReccurence() {

        // Nothing is written, not even an RRULE entry, unless a non-null frequency value is
        // present.
        if (mJsParams.containsKey(JS_PARAM_RECURRENCE) && mJsParams.get(JS_PARAM_RECURRENCE) != null) {
            // Matching is exact and case-sensitive, so weekly works while Weekly gives UNDEFINED.
            ReccurenceFrequency freq = ReccurenceFrequency.parseType(mJsParams.
                    get(JS_PARAM_RECURRENCE));
            // An unrecognised frequency also skips interval, day lists and expiry, and no RRULE
            // entry is added.
            if (freq == ReccurenceFrequency.UNDEFINED) {
                // return and no further building is required
                return this;
            }

            // Parts are appended in the order FREQ, INTERVAL, BY parts, UNTIL, each ending with
            // ';'; e.g. weekly with interval 2 gives FREQ=WEEKLY;INTERVAL=2; followed by any BYDAY
            // and UNTIL parts.
            StringBuilder result = new StringBuilder();

            // add frequency
            result.append("FREQ=" + freq.getValue().toUpperCase() + ";");

            // add interval if is available
            if (mJsParams.containsKey(JS_PARAM_INTERVAL)) {
                // -1 marks that there is no usable interval, and it stays -1 if parsing fails.
                int interval = -1;
                try {
                    // A null value also throws NumberFormatException here, so it is logged and
                    // skipped like non-numeric text.
                    interval = Integer.parseInt(mJsParams.get(JS_PARAM_INTERVAL));
                    if (interval <= 0) {
                        interval = -1;
                        // Zero and negatives go through the same catch and are only logged; 0 or
                        // -3 omit INTERVAL, while 2 gives INTERVAL=2;.
                        throw new NumberFormatException("Interval number cannot be lower than 1");
                    }
                } catch (NumberFormatException e) {
                    Log.d("Error parsing interval for reccurence setting. " + e.getMessage());
                }
                if (interval > 0) result.append("INTERVAL=" + interval + ";");
            }

            // complex rules that require parsing
            try {
                // The frequency decides which lists are read: weekly reads daysInWeek, monthly
                // reads daysInMonth and weeksInMonth, yearly reads daysInYear and monthsInYear,
                // and daily reads none. All share one catch, so a failure drops that part and any
                // later one in the same branch but keeps what was appended before.
                if (freq == ReccurenceFrequency.WEEKLY &&
                        mJsParams.containsKey(JS_PARAM_DAYS_IN_WEEK)) {

                    // append line
                    result.append(
                            "BYDAY=" +
                                    DayInWeekParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_WEEK))
                                    + ";"
                    );

                } else if (freq == ReccurenceFrequency.MONTHLY) {

                    // append line
                    if (mJsParams.containsKey(JS_PARAM_DAYS_IN_MONTH)) {
                        // DayInMonthParser drops numbers outside -31..31; if none remain, the
                        // exception skips BYMONTHDAY and also the weeksInMonth step.
                        result.append(
                                "BYMONTHDAY=" +
                                        DayInMonthParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_MONTH))
                                        + ";");
                    }

                    if (mJsParams.containsKey(JS_PARAM_WEEKS_IN_MONTH)) {
                        Log.d("weeksInMonth is supported by providing it from year start to end.");
                        // weeksInMonth values are written as BYWEEKNO, week numbers within the
                        // year, checked against the -53..53 instance.
                        result.append(
                                "BYWEEKNO=" +
                                        DayInMonthParser.getWeekInstance().parseAndPrint(mJsParams.get(JS_PARAM_WEEKS_IN_MONTH))
                                        + ";");
                    }
                } else if (freq == ReccurenceFrequency.YEARLY) {
                    // is a year - special setup
                    if (mJsParams.containsKey(JS_PARAM_DAYS_IN_YEAR)) {
                        //append line
                        result.append(
                                "BYYEARDAY=" +
                                        DayInYearlyParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_YEAR))
                                        + ";");
                    }
                    // If MonthInYearParser throws, BYMONTH is left out, but a BYYEARDAY already
                    // appended stays.
                    if (mJsParams.containsKey(JS_PARAM_MONTHS_IN_YEAR)) {
                        // append line
                        result.append(
                                "BYMONTH=" +
                                        MonthInYearParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_MONTHS_IN_YEAR))
                                        + ";");
                    }
                }
            } catch (IllegalArgumentException e) {
                // Bad day lists land here; the FREQ and INTERVAL parts already appended are kept.
                Log.d("Ignoring additional parameter adding. " + e.getMessage());
            }

            // add expiracion
            if (mJsParams.containsKey(JS_PARAM_EXPIRES) && mJsParams.get(JS_PARAM_EXPIRES) != null &&
                    mJsParams.get(JS_PARAM_EXPIRES).length() > 0) {

                // An unparseable expiry drops only UNTIL, and the rest of the rule is still saved.
                try {
                    Date exDate = parseDate(mJsParams.get(JS_PARAM_EXPIRES));
                    if (exDate == null) {
                        throw new IllegalArgumentException("Invalid date format. Possible patterns: " + printPatterns());
                    }
                    // UNTIL is the expiry re-formatted as date and time digits with no offset, in
                    // the formatter's default time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                    result.append("UNTIL=" +
                            dateFormat.format(exDate) + ";");
                } catch (IllegalArgumentException e) {
                    Log.d("Ignoring expire parameter. " + e.getMessage());
                }
            }

            // Overwrites any raw frequency text that addParamIfNotNull may have stored under
            // RRULE.
            mCalendarParams.put(android.provider.CalendarContract.Events.RRULE, result.toString());
        }
        return this;
    }

    /**
     * Return builded parameters.
     *
     * @return {@link HashMap<String,Object>} parameters.
     */
    public HashMap<String, Object> buildParams() throws IllegalArgumentException {
        // Returns the live map, not a copy, so later chained calls change what the caller holds.
        return mCalendarParams;
    }

    /**
     * Returns new intent with builded parameters.
     *
     * @param intent Input intent.
     * @return Filled intent.
     */
    public Intent buildIntent(Intent intent) {

        Iterator<String> it = mCalendarParams.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object input = mCalendarParams.get(key);

            // Dates arrive as Long and availability or status constants as Integer, and every
            // other value this class adds is a String.
            if (input instanceof Long) {
                intent.putExtra(key, ((Long) input).longValue());
            } else if (input instanceof Integer) {
                intent.putExtra(key, ((Integer) input).intValue());
            } else {
                // The cast matches what addParamIfNotNull and addReccurence store.
                intent.putExtra(key, (String) input);
            }
        }
        return intent;
    }

    /**
     * Reccurence frequency enum.
     */
    public enum ReccurenceFrequency {
        /**
         * UNDEFINED is what parseType returns for any unrecognised text.
         */
        UNDEFINED(""),
        DAILY("daily"),
        WEEKLY("weekly"),
        MONTHLY("monthly"),
        YEARLY("yearly");

        private String value;

        ReccurenceFrequency(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * The argument must not be null; addReccurence checks that before calling.
         */
        public static ReccurenceFrequency parseType(String value) {
            if (value.equals(DAILY.getValue())) {
                return DAILY;
            } else if (value.equals(WEEKLY.getValue())) {
                return WEEKLY;
            } else if (value.equals(MONTHLY.getValue())) {
                return MONTHLY;
            } else if (value.equals(YEARLY.getValue())) {
                return YEARLY;
            }
            return UNDEFINED;
        }
    }

    @Override
    public String toString() {
        // Shows both the JS input and the built output.
        return "CalendarEventBuilder{" +
                "mCalendarParams=" + mCalendarParams +
                ", mJsParams=" + mJsParams +
                ", mCalJsPair=" + mCalJsPair +
                '}';
    }
}
