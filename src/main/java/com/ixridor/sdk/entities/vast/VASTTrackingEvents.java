/*
 * Models a VAST TrackingEvents element as a list of Tracking entries, each holding an event name,
 * its element text and an optional offset. Both classes pass parsed values to XmlBinder.bind
 * through defineObject, using the XML names on their field annotations. Callers read the offset
 * raw, as milliseconds via TimeSplitObject, or as a whole percent, and call identifyOffsetType to
 * choose which reading applies.
 */
package com.ixridor.sdk.entities.vast;

import android.text.TextUtils;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;
import com.ixridor.sdk.utils.TimeSplitObject;

import java.io.Serializable;
import java.util.ArrayList;

@XmlClass(tagName = "TrackingEvents")
public class VASTTrackingEvents implements XmlParsable, Serializable {
    @XmlProperty(tagName = "Tracking", classType = VASTTracking.class, tagType = TagType.TAG, objType = ObjType.ARRAY)
    ArrayList<VASTTracking> events;

    /**
     * Creates the list on first read, so callers never get null and entries they add are kept in
     * this object.
     */
    public ArrayList<VASTTracking> getEvents() {
        if (events == null) {
            events = new ArrayList<>();
        }
        return events;
    }

    public void setEvents(ArrayList<VASTTracking> events) {
        this.events = events;
    }

    @Override
    public void defineObject(TagType tagType, String name, Object object) {
        XmlBinder.bind(this, name, object);
    }

    @XmlClass(tagName = "Tracking")
    public static class VASTTracking implements XmlParsable, Serializable {

        @XmlProperty(tagType = TagType.ATTRIBUTE, tagName = "event", classType = String.class)
        String event;
        @XmlProperty(tagType = TagType.TEXT, tagName = "__self-text", classType = String.class)
        String text;
        @XmlProperty(tagType = TagType.ATTRIBUTE, tagName = "offset", classType = String.class)
        String offset;

        public String getEvent() {
            return event;
        }

        public String getText() {
            return text;
        }

        public String getOffset() {
            return offset;
        }

        public long getOffsetAsTime() {
            return new TimeSplitObject(offset).calcMillis();
        }

        /**
         * Strips every percent sign and parses the rest as a long, so "25%" gives 25; a null,
         * empty or non-integer offset such as "12.5%" gives 0, the same result as a real "0%".
         */
        public long getOffsetAsPercent() {
            if (TextUtils.isEmpty(offset)) return 0;
            try {
                return Long.parseLong(offset.replaceAll("%", ""));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Percent is tested before time, so any offset containing a percent sign is PERCENT. An
         * offset whose computed milliseconds are zero or less is UNIDENTIFIED, as is a null or
         * empty one.
         */
        public OffsetType identifyOffsetType() {
            if (TextUtils.isEmpty(getOffset())) return OffsetType.UNIDENTIFIED;
            if (getOffset().contains("%")) {
                return OffsetType.PERCENT;
            } else if (new TimeSplitObject(offset).calcMillis() > 0) {
                return OffsetType.TIME;
            }

            return OffsetType.UNIDENTIFIED;
        }

        @Override
        public void defineObject(TagType tagType, String name, Object object) {
            XmlBinder.bind(this, name, object);
        }

        /**
         * getValue exposes -1, 0 and 1 for UNIDENTIFIED, TIME and PERCENT.
         */
        public enum OffsetType {
            UNIDENTIFIED(-1),
            TIME(0),
            PERCENT(1);

            int value;

            OffsetType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }
}
