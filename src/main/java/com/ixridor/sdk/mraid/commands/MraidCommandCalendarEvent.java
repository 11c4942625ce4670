/*
 * Turns the page's createCalendarEvent call into an ACTION_INSERT intent and gives it to the web
 * view's MRAID listener, or reports a failure back to the page.
 */
package com.ixridor.sdk.mraid.commands;

import android.content.Intent;

import com.ixridor.sdk.builders.CalendarEventBuilder;
import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.interfaces.MraidListener;

import java.util.Map;

/**
 * mraid.createCalendarEvent(event): the event's fields (and its recurrence's, flattened) make an
 * insert intent for the calendar app. description and start are required.
 */
public class MraidCommandCalendarEvent extends MraidBaseCommand {

    /**
     * MIME type of a single calendar event, set on the insert intent so a calendar app handles it.
     */
    private static final String CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";

    public MraidCommandCalendarEvent(Map<String, String> parameters, AdWebView view) {
        super(parameters, view);
    }

    @Override
    public void execute() {
        Intent intent;
        try {
            // The required checks run at the head of the chain, before any field is added; any
            // IllegalArgumentException the chain throws is caught below.
            intent = CalendarEventBuilder.start(mParameters)
                    .validateNotNull(CalendarEventBuilder.JS_PARAM_DESCRIPTION)
                    .validateNotNull(CalendarEventBuilder.JS_PARAM_START)
                    .addParamIfNotNull(CalendarEventBuilder.JS_PARAM_DESCRIPTION)
                    .addParamIfNotNull(CalendarEventBuilder.JS_PARAM_LOCATION)
                    .addParamIfNotNull(CalendarEventBuilder.JS_PARAM_SUMMARY)
                    .addValidDate(CalendarEventBuilder.JS_PARAM_START)
                    .addValidDate(CalendarEventBuilder.JS_PARAM_END)
                    .addValidTransparency(CalendarEventBuilder.JS_PARAM_TRANSPARENCY)
                    .addValidStatus(CalendarEventBuilder.JS_PARAM_STATUS)
                    .addReccurence()
                    .buildIntent(new Intent(Intent.ACTION_INSERT).setType(CALENDAR_CONTENT_TYPE));
        } catch (IllegalArgumentException e) {
            // The page gets an error tagged CREATE_CALENDAR_EVENT with the builder's message, and
            // no intent leaves this method.
            mWebView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.CREATE_CALENDAR_EVENT, e.getMessage());
            return;
        }
        MraidListener listener = mWebView.getListener();
        // With no listener set, the built intent is dropped and the page is told nothing.
        if (listener != null) listener.onMraidCalendarEvent(intent);
    }
}
