package com.ixridor.sdk.builders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventBuilderTest {

    private static Object rrule(String... keyValues) {
        HashMap<String, String> js = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            js.put(keyValues[i], keyValues[i + 1]);
        }
        return CalendarEventBuilder.start(js).addReccurence().buildParams().get(CalendarContract.Events.RRULE);
    }

    /** The page's day, month-day and month numbers become RRULE parts; bad or out-of-range ones are dropped. */
    @Test
    public void recurrenceRulesFromCalendarNumbers() {
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=SU,MO,WE,SA;",
                rrule("frequency", "weekly", "interval", "2", "daysInWeek", "3, 1,0,6,7,x,1"));
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=1,15;",
                rrule("frequency", "monthly", "daysInMonth", "15,1,54"));
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=1;BYWEEKNO=40;",
                rrule("frequency", "monthly", "daysInMonth", "40,1", "weeksInMonth", "40"));
        assertEquals("FREQ=YEARLY;BYYEARDAY=365;BYMONTH=1,12;",
                rrule("frequency", "yearly", "daysInYear", "365,366", "monthsInYear", "12,1,13,0"));
    }

    /** A list with no usable day leaves its part out and keeps the rest of the rule. */
    @Test
    public void noUsableDayLeavesPartOut() {
        assertEquals("FREQ=WEEKLY;", rrule("frequency", "weekly", "daysInWeek", "7,-1"));
    }

    /** A pending status goes out as the tentative status number. */
    @Test
    public void pendingStatusIsTentative() {
        HashMap<String, String> js = new HashMap<>();
        js.put("status", "pending");
        Intent intent = CalendarEventBuilder.start(js).addValidStatus("status").buildIntent(new Intent(Intent.ACTION_INSERT));
        assertEquals(CalendarContract.Events.STATUS_TENTATIVE, intent.getIntExtra(CalendarContract.Events.STATUS, -1));
    }
}
