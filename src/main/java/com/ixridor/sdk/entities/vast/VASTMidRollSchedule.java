/*
 * Models a mid-roll Schedule element with its offsets and type, and also keeps a record of which
 * times have already been shown. The offsets and type come through defineObject and XmlBinder.bind
 * or through the setters. The shown-time list has no XmlProperty annotation, so it is filled only
 * by addShownTime.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;
import java.util.ArrayList;

@XmlClass(tagName = "Schedule")
public class VASTMidRollSchedule implements XmlParsable, Serializable {

    @XmlProperty(tagName = "Offsets", tagType = TagType.TAG, classType = VASTOffsets.class)
    VASTOffsets offsets;
    @XmlProperty(tagName = "Type", tagType = TagType.TAG, classType = VASTMidRollType.class, objType = ObjType.SINGLE)
    VASTMidRollType type;

    /**
     * Starts empty and is serialized with the object; duplicate times are kept as added.
     */
    private ArrayList<Long> shownTimes = new ArrayList<>();

    public VASTOffsets getOffsets() {
        return offsets;
    }

    public VASTMidRollType getType() {
        return type;
    }

    public void addShownTime(long time) {
        shownTimes.add(time);
    }

    public ArrayList<Long> getShownTimes() {
        return shownTimes;
    }

    /**
     * Compares boxed Long values with equals, so a time matches only if exactly that number was
     * added.
     */
    public boolean isAlreadyShown(long time) {
        return shownTimes.contains(time);
    }

    public void setOffsets(VASTOffsets offsets) {
        this.offsets = offsets;
    }

    public void setType(VASTMidRollType type) {
        this.type = type;
    }

    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        XmlBinder.bind(this, key, value);
    }
}
