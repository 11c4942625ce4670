/*
 * Models a Linear creative and turns its time strings into numbers. Fields are filled through
 * defineObject and XmlBinder.bind. getSkipOffsetSeconds then reads skipoffset and, for
 * percentages, duration as well. Both go through parseDuration, which tries an
 * hours-minutes-seconds clock format and then one with milliseconds. Tracking events and video
 * clicks are created empty on demand, while the other object getters may return null.
 */
package com.ixridor.sdk.entities.vast;

import androidx.annotation.Nullable;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@XmlClass(tagName = "Linear")
public class VASTLinear implements XmlParsable, Serializable {
    /**
     * Kept as the raw attribute text, either a percentage such as "25%" or a clock time;
     * getSkipOffsetSeconds converts it.
     */
    @XmlProperty(tagName = "skipoffset", tagType = TagType.ATTRIBUTE, classType = String.class)
    String skipoffset;
    @XmlProperty(tagName = "AdParameters", tagType = TagType.TAG, classType = VASTAdParameters.class)
    VASTAdParameters adParameters;
    @XmlProperty(tagName = "Duration", tagType = TagType.TEXT, classType = String.class)
    String duration;
    @XmlProperty(tagName = "MediaFiles", tagType = TagType.TAG, classType = VASTMediaFiles.class)
    VASTMediaFiles mediaFiles;
    @XmlProperty(tagName = "TrackingEvents", tagType = TagType.TAG, classType = VASTTrackingEvents.class)
    VASTTrackingEvents trackingEvents;
    @XmlProperty(tagName = "VideoClicks", tagType = TagType.TAG, classType = VASTVideoClicks.class)
    VASTVideoClicks videoClicks;
    @XmlProperty(tagName = "Icons", tagType = TagType.TAG, classType = VASTIcons.class)
    VASTIcons icons;

    public String getSkipoffset() {
        return skipoffset;
    }

    public VASTAdParameters getAdParameters() {
        return adParameters;
    }

    /**
     * Calculates a 'skipoffset' attribute value in seconds.
     * The 'skipoffset' attribute may be a simple percentage or in time format.
     */
    public long getSkipOffsetSeconds() {
        // Stays 0 when skipoffset is missing, empty or unparsable, or when a percentage is given
        // but duration can't be parsed.
        long skipOffsetSeconds = 0;
        if (skipoffset != null && skipoffset.contains("%")) {
            // Only the last character is dropped, so the percentage must end with the sign and be
            // a whole number, or parseInt throws NumberFormatException.
            int percents = Integer.parseInt(skipoffset.substring(0, skipoffset.length() - 1));
            Date date = parseDuration(duration);
            if (date != null) {
                // With the zone set to UTC, the parsed date's epoch milliseconds equal the clock
                // time, so dividing by 1000 yields whole seconds and drops any milliseconds.
                long seconds = date.getTime() / 1000;
                // Example: skipoffset "25%" and duration "00:00:40" give 40 seconds, then 40 /
                // 100.0 * 25 = 10.0, cast to 10.
                skipOffsetSeconds = (long) ((seconds / 100.0f) * percents);
            }
        } else {
            Date date = parseDuration(skipoffset);
            if (date != null) {
                // Example: "00:00:05" parses to 5000 ms, so 5 seconds.
                skipOffsetSeconds = date.getTime() / 1000;
            }
        }
        return skipOffsetSeconds;
    }

    public String getDuration() {
        return duration;
    }

    public VASTMediaFiles getMediaFiles() {
        return mediaFiles;
    }

    public VASTTrackingEvents getTrackingEvents() {
        // Creates an empty object on first call and keeps it, so callers need no null check;
        // getVideoClicks does the same.
        if (trackingEvents == null) trackingEvents = new VASTTrackingEvents();
        return trackingEvents;
    }

    public VASTVideoClicks getVideoClicks() {
        if (videoClicks == null) videoClicks = new VASTVideoClicks();
        return videoClicks;
    }

    public VASTIcons getIcons() {
        return icons;
    }

    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        XmlBinder.bind(this, key, value);
    }

    @Nullable
    public Date parseDuration(String duration) {
        // Null or empty text returns null without trying either format.
        if (duration != null && duration.length() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            Date date = parseDuration(duration, dateFormat);
            if (date == null) {
                SimpleDateFormat dateFormatMilliseconds = new SimpleDateFormat("HH:mm:ss.SSS");
                date = parseDuration(duration, dateFormatMilliseconds);
            }
            return date;
        }
        return null;
    }

    @Nullable
    private Date parseDuration(String duration, DateFormat dateFormat) {
        try {
            // UTC is set before parsing; with the default local zone the epoch time would be
            // shifted by the zone offset, and the seconds computed from it would be off by that
            // amount.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.parse(duration);
        } catch (ParseException e) {
            // A failed parse is logged and turned into null so the caller can try the next format.
            e.printStackTrace();
        }

        return null;
    }
}
