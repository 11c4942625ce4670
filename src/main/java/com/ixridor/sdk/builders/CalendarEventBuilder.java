package com.ixridor.sdk.builders;

import android.content.Intent;
import android.provider.CalendarContract;

import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.builders.DayInMonthParser;
import com.ixridor.sdk.utils.builders.DayInWeekParser;
import com.ixridor.sdk.utils.builders.DayInYearlyParser;
import com.ixridor.sdk.utils.builders.MonthInYearParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Calendar event parameters builder with javascript parameters as a base for imitating MRAID behaviour,
 * where user provides a mapping of the values based on javascript's parameters.
 *
 */
public class CalendarEventBuilder {

    private HashMap<String, Object> mCalendarParams;
    private Map<String, String> mJsParams;
    /**
     * Maps each accepted JS key to a CalendarContract column or extra name. A key missing here is
     * rejected as "No such calendar event".
     */
    private HashMap<String, String> mCalJsPair = new HashMap<String, String>();

    public static final String JS_PARAM_DESCRIPTION = "description";
    public static final String JS_PARAM_START = "start";
    public static final String JS_PARAM_END = "end";
    public static final String JS_PARAM_LOCATION = "location";
    public static final String JS_PARAM_SUMMARY = "summary";
    public static final String JS_PARAM_TRANSPARENCY = "transparency";
    public static final String JS_PARAM_STATUS = "status";
    /**
     * Shares the value "frequency" with JS_PARAM_FREQUENCY. The same JS entry is the RRULE key in
     * mCalJsPair and the input read by addReccurence.
     */
    private static final String JS_PARAM_RECURRENCE = "frequency";

    public static final String JS_PARAM_FREQUENCY = "frequency";
    public static final String JS_PARAM_INTERVAL = "interval";
    public static final String JS_PARAM_DAYS_IN_WEEK = "daysInWeek";
    public static final String JS_PARAM_DAYS_IN_MONTH = "daysInMonth";
    public static final String JS_PARAM_WEEKS_IN_MONTH = "weeksInMonth";
    public static final String JS_PARAM_MONTHS_IN_YEAR = "monthsInYear";
    public static final String JS_PARAM_EXPIRES = "expires";

    public static final String JS_PARAM_DAYS_IN_YEAR = "daysInYear";

    public static CalendarEventBuilder start(Map<String, String> jsMap) throws IllegalArgumentException {
        return new CalendarEventBuilder(jsMap);
    }

    private CalendarEventBuilder(Map<String, String> jsMap) throws IllegalArgumentException {
        if (jsMap == null) {
            throw new IllegalArgumentException("Javascript parameters cannot be null.");
        }

        mJsParams = jsMap;
        mCalendarParams = new HashMap<String, Object>();
        mCalJsPair.put(JS_PARAM_DESCRIPTION, CalendarContract.Events.TITLE);
        mCalJsPair.put(JS_PARAM_START, CalendarContract.EXTRA_EVENT_BEGIN_TIME);
        mCalJsPair.put(JS_PARAM_END, CalendarContract.EXTRA_EVENT_END_TIME);
        mCalJsPair.put(JS_PARAM_LOCATION, CalendarContract.Events.EVENT_LOCATION);
        mCalJsPair.put(JS_PARAM_SUMMARY, CalendarContract.Events.DESCRIPTION);
        mCalJsPair.put(JS_PARAM_TRANSPARENCY, CalendarContract.Events.AVAILABILITY);
        mCalJsPair.put(JS_PARAM_STATUS, CalendarContract.Events.STATUS);
        mCalJsPair.put(JS_PARAM_RECURRENCE, CalendarContract.Events.RRULE);
    }

    /**
     * Check if valid javascript parameter key was used and that it was provided.
     *
     * @param key Javascript key value.
     * @return CalendarEventBuilder instance.
     * @throws IllegalArgumentException
     */
    public CalendarEventBuilder validateNotNull(String key) throws IllegalArgumentException {

        // Checks only that the key is present. A present key with a null or empty value passes,
        // and nothing is added to the params.
        if (!mCalJsPair.containsKey(key)) {
            throw new IllegalArgumentException("No such calendar event: " + key);
        }

        if (!mJsParams.containsKey(key)) {
            throw new IllegalArgumentException("Parameter '" + key + "' is mandatory to be provided!");
        }

        return this;
    }

    /**
     * Check if valid and non-empty javascript parameter key was used and automatically add it if it not empty.
     *
     * @param key Javascript key value.
     * @return CalendarEventBuilder instance.
     * @throws IllegalArgumentException
     */
    public CalendarEventBuilder addParamIfNotNull(String key) throws IllegalArgumentException {
        if (!mCalJsPair.containsKey(key)) {
            throw new IllegalArgumentException("No such calendar event: " + key);
        }

        // Null or empty values are skipped silently. Any other value is stored unchanged as a
        // String under the mapped name.
        if (mJsParams.containsKey(key) && mJsParams.get(key) != null && mJsParams.get(key).length() > 0) {
            mCalendarParams.put(mCalJsPair.get(key), mJsParams.get(key));
        }

        return this;
    }

    /**
     * Check if valid date was provided with 'start' or 'end' keys. Date validity is checked by the pattern.
     *
     * @param key Javascript key value. Only 'start' or end' keys are allowed.
     * @return CalendarEventBuilder instance.
     * @throws IllegalArgumentException if parsing failed, or non proper key was used.
     */
    public CalendarEventBuilder addValidDate(String key) {

        boolean isValid = false;
        // A null key throws NullPointerException here.
        for (String s : new String[]{"start", "end"}) {
            if (key.equals(s)) {
                isValid = true;
                break;
            }
        }

        if (!isValid) {
            throw new IllegalArgumentException("Method addValidDate can only be used with 'start','end' key'. '" + key + "' was used.");
        }

        // A missing or empty value adds nothing, but a non-empty value that matches no pattern
        // throws. The value is stored as epoch milliseconds (Long), so buildIntent puts it as a
        // long extra.
        if (mJsParams.containsKey(key) && mJsParams.get(key) != null && mJsParams.get(key).length() > 0) {
            final Date startDateTime = parseDate(mJsParams.get(key));
            if (startDateTime != null) {
                mCalendarParams.put(mCalJsPair.get(key), startDateTime.getTime());
            } else {
                throw new IllegalArgumentException("Invalid date format. Possible patterns: " + printPatterns());
            }
        }

        return this;
    }

    /**
     * The patterns are tried in order and the first that parses wins. XXX takes offsets like
     * +02:00 or Z, and ZZZ takes offsets like +0200. A value with seconds fails the first pattern
     * at ":ss" and falls through to the second.
     */
    private final static String[] CALENDAR_FORMAT = new String[]{
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ssZZZ",
            "yyyy-MM-dd'T'HH:mmZZZ"};

    /**
     * Parse javascript date based on patterns.
     *
     * @param date Date in string representation.
     * @return Date in {@link java.util.Date} representation, or null, if parse failed.
     */
    private Date parseDate(String date) {
        for (String pattern : CALENDAR_FORMAT) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            } catch (ParseException | IllegalArgumentException ex) {
            } catch (Exception e) {
                //Catch any other exceptions.
            }
        }
        return null;
    }

    private String printPatterns() {
        StringBuilder builder = new StringBuilder();
        // Output is the patterns joined by "," with no spaces, followed by a final ".".
        for (int i = 0; i < CALENDAR_FORMAT.length; i++) {
            builder.append(CALENDAR_FORMAT[i]);
            if (i < CALENDAR_FORMAT.length - 1) {
                builder.append(",");
            }
        }
        return builder.append(".").toString();
    }

    /**
     * Add transparency to calendar params. Recognized parameters are only: TRANSPARENT or OPAQUE, others are ignored.
     *
     * @param key Javascript key value. Only 'transparency' key is allowed.
     * @return CalendarEventBuilder instance.
     * @throws IllegalArgumentException if key is not transparency.
     */
    public CalendarEventBuilder addValidTransparency(String key) {
        if (!key.equals("transparency")) {
            throw new IllegalArgumentException("Method addValidTransparency() can only be used with 'transparency' key.  '" + key + "' was used.");
        }

        if (!mCalJsPair.containsKey(key)) {
            throw new IllegalArgumentException("No such calendar event: " + key);
        }

        // Any value other than transparent or opaque, including an empty one, leaves AVAILABILITY
        // unset.
        if (mJsParams.containsKey(key) && mJsParams.get(key) != null) {

            // Comparison ignores case, so "Transparent" matches. The stored value is an Integer,
            // so buildIntent puts it as an int extra.
            if (mJsParams.get(key).toLowerCase().equals("transparent")) {
                //0 for opaque (default) and 1 for transparent
                mCalendarParams.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
            } else if (mJsParams.get(key).toLowerCase().equals("opaque")) {
                mCalendarParams.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            }
        }

        return this;
    }

    /**
     * Add status to calendar params. Recognized parameters are only: pending, tentative, confirmed, cancelled, others are ignored.
     *
     * @param key Javascript key value. Only 'status' key is allowed.
     * @return CalendarEventBuilder instance.
     * @throws IllegalArgumentException if key is not status.
     */
    public CalendarEventBuilder addValidStatus(String key) {
        if (!key.equals("status")) {
            throw new IllegalArgumentException("Method addValidStatus() can only be used with 'status' key. '" + key + "' was used.");
        }

        if (!mCalJsPair.containsKey(key)) {
            throw new IllegalArgumentException("No such calendar event: " + key);
        }

        // Values not listed below leave STATUS unset.
        if (mJsParams.containsKey(key) && mJsParams.get(key) != null) {
            if (mJsParams.get(key).toLowerCase().equals("pending")) {
                //Event status column can have value 0 (tentative), 1(confirmed) or 2(cancelled), so pending is stored as tentative.
                mCalendarParams.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_TENTATIVE);
            } else if (mJsParams.get(key).toLowerCase().equals("tentative")) {
                //Event status 0 for tentative.
                mCalendarParams.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_TENTATIVE);
            } else if (mJsParams.get(key).toLowerCase().equals("confirmed")) {
                //Event status 1 for confirmed.
                mCalendarParams.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
            } else if (mJsParams.get(key).toLowerCase().equals("cancelled")) {
                //Event status 2 for cancelled.
                mCalendarParams.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED);
            }
        }
        return this;
    }

    /**
     * Add RRULE (standard data format for recurring event) to calendar params. Valid frequencies are only: daily, weekly, monthly or yearly.
     * Javascript keys used:
     * - frequency - daily, weekly, monthly or yearly.
     * - interval - used as a number, must be greater than 0.
     * - daysInWeek - used with weekly frequency.
     * - daysInMonth, weeksInMonth - used with monthly frequency.
     * - daysInYear, monthsInYear - used with yearly frequency.
     * - expires - expiration for the event.
     *
     * @return CalendarEventBuilder instance.
     */
    public CalendarEventBuilder addReccurence() {

        // Does nothing unless "frequency" is present and not null.
        if (mJsParams.containsKey(JS_PARAM_RECURRENCE) && mJsParams.get(JS_PARAM_RECURRENCE) != null) {

            ReccurenceFrequency rf = ReccurenceFrequency.parseType(mJsParams.get(JS_PARAM_RECURRENCE));
            // Matching is case-sensitive, so "Daily" is UNDEFINED and no RRULE is stored.
            if (rf == ReccurenceFrequency.UNDEFINED) {
                //We ignore undefined recurrences.
                return this;
            }

            StringBuilder stringBuilder = new StringBuilder();

            // Every part ends with ";", including the last. For example, frequency "daily" with
            // interval "3" and no expires gives "FREQ=DAILY;INTERVAL=3;".
            stringBuilder.append("FREQ=" + rf.getValue().toUpperCase() + ";");
            if (mJsParams.containsKey(JS_PARAM_INTERVAL)) {
                // A non-numeric interval or one below 1 is logged and left out, and the rule is
                // still built without it.
                int interval = -1;
                try {
                    interval = Integer.parseInt(mJsParams.get(JS_PARAM_INTERVAL));
                    //Values smaller are error.
                    if (interval <= 0) {
                        interval = -1;
                        throw new NumberFormatException("Interval number cannot be lower than 1");
                    }
                } catch (NumberFormatException ex) {
                    Log.d("Error parsing interval for reccurence setting. " + ex.getMessage());
                }

                if (interval > 0) {
                    stringBuilder.append("INTERVAL=" + interval + ";");
                }
            }

            // A single try covers all BY* parts. If a parser throws, the parts appended before it
            // stay and the later ones are skipped. NumberFormatException is also caught here,
            // since it is an IllegalArgumentException.
            try {

                // Each BY* key is read only for its own frequency. daysInWeek is ignored unless
                // weekly, and DAILY gets no BY* part.
                if (rf == ReccurenceFrequency.WEEKLY && mJsParams.containsKey(JS_PARAM_DAYS_IN_WEEK)) {
                    stringBuilder.append("BYDAY=" + DayInWeekParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_WEEK)) + ";");
                } else if (rf == ReccurenceFrequency.MONTHLY) {
                    if (mJsParams.containsKey(JS_PARAM_DAYS_IN_MONTH)) {
                        stringBuilder.append("BYMONTHDAY=" + DayInMonthParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_MONTH)) + ";");
                    }

                    if (mJsParams.containsKey(JS_PARAM_WEEKS_IN_MONTH)) {

                        Log.d("weeksInMonth is supported by providing it from year start to end.");
                        // weeksInMonth is parsed by DayInMonthParser with the BYWEEKNO range -53..53
                        // and written as BYWEEKNO.
                        stringBuilder.append("BYWEEKNO=" + DayInMonthParser.getWeekInstance().parseAndPrint(mJsParams.get(JS_PARAM_WEEKS_IN_MONTH)) + ";");
                    }

                } else if (rf == ReccurenceFrequency.YEARLY) {

                    if (mJsParams.containsKey(JS_PARAM_DAYS_IN_YEAR)) {
                        stringBuilder.append("BYYEARDAY=" + DayInYearlyParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_YEAR)) + ";");
                    }

                    if (mJsParams.containsKey(JS_PARAM_MONTHS_IN_YEAR)) {
                        stringBuilder.append("BYMONTH=" + MonthInYearParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_MONTHS_IN_YEAR)) + ";");
                    }
                }
            } catch (IllegalArgumentException ex) {
                Log.d("Ignoring additional parameter adding. " + ex.getMessage());
            }

            // An unparseable expires is logged and UNTIL is left out, but the rule is still
            // stored. The throw below exists only to reach that log.
            if (mJsParams.containsKey(JS_PARAM_EXPIRES) && mJsParams.get(JS_PARAM_EXPIRES) != null && mJsParams.get(JS_PARAM_EXPIRES).length() > 0) {
                try {
                    final Date expiresDateTime = parseDate(mJsParams.get(JS_PARAM_EXPIRES));
                    if (expiresDateTime != null) {
                        // Formats in the device's default time zone with no trailing Z. On a UTC+2
                        // device, an instant at 18:00 UTC is written as "...T200000".
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
                        stringBuilder.append("UNTIL=" + simpleDateFormat.format(expiresDateTime) + ";");
                    } else {
                        throw new IllegalArgumentException("Invalid date format. Possible patterns: " + printPatterns());
                    }
                } catch (IllegalArgumentException ex) {
                    Log.d("Ignoring expire parameter. " + ex.getMessage());
                }
            }

            // Calling this again replaces the earlier RRULE.
            mCalendarParams.put(CalendarContract.Events.RRULE, stringBuilder.toString());
        }
        return this;
    }

    /**
     * Prepared params map.
     *
     * @return Prepared HashMap with java values.
     * @throws IllegalArgumentException
     */
    public HashMap<String, Object> buildParams() throws IllegalArgumentException {
        // Returns the live map rather than a copy.
        return mCalendarParams;
    }

    /**
     * Prepared event intent with prepared parameters.
     *
     * @param intent Intent that you want to create.
     * @return Intent with provided parameters.
     */
    public Intent buildIntent(Intent intent) {
        // The methods shown store only Long, Integer or String values. Any other type would throw
        // ClassCastException at the String cast.
        for (String key : mCalendarParams.keySet()) {

            Object value = mCalendarParams.get(key);
            if (value instanceof Long) {
                intent.putExtra(key, ((Long) value).longValue());
            } else if (value instanceof Integer) {
                intent.putExtra(key, ((Integer) value).intValue());
            } else {
                intent.putExtra(key, (String) value);
            }
        }
        return intent;
    }


    @Override
    public String toString() {
        return "CalendarEventBuilder{" +
                "mCalendarParams=" + mCalendarParams +
                ", mJsParams=" + mJsParams +
                ", mCalJsPair=" + mCalJsPair +
                '}';
    }

    /**
     * Enum for all possible frequencies, usable for reccurence events.
     */
    public static enum ReccurenceFrequency {

        /**
         * UNDEFINED's empty value is never written, because addReccurence returns before building
         * a rule for it.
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
            return this.value;
        }

        /**
         * Parse type and provide enum.
         *
         * @param type String representation of frequency.
         * @return Enum - ReccurenceFrequency
         */
        public static ReccurenceFrequency parseType(String type) {

            // Exact, case-sensitive match. Any other string, including an empty one, gives
            // UNDEFINED, and null throws NullPointerException.
            if (type.equals(DAILY.getValue())) {
                return DAILY;
            } else if (type.equals(WEEKLY.getValue())) {
                return WEEKLY;
            } else if (type.equals(MONTHLY.getValue())) {
                return MONTHLY;
            } else if (type.equals(YEARLY.getValue())) {
                return YEARLY;
            }

            return ReccurenceFrequency.UNDEFINED;
        }
    }
}
