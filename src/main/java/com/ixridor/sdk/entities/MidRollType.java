package com.ixridor.sdk.entities;

/**
 * How the offsets of a mid-roll schedule are read: a fixed second, a repeat every so many seconds,
 * a percentage of the content, a cue point identifier, or every so many cue points.
 */
public enum MidRollType {
    FIXED,
    EVERY_X_SECONDS,
    PERCENTAGE,
    CUE_POINT,
    EVERY_X_CUE_POINTS;

    /**
     * Matches the constant name ignoring case and separators, so "fixed", "everyXSeconds" and
     * "every_x_seconds" are all read. Null or any other text gives null.
     */
    public static MidRollType parse(String type) {
        if (type == null) {
            return null;
        }
        String key = type.replaceAll("[^A-Za-z0-9]", "");
        for (MidRollType midRollType : values()) {
            if (midRollType.name().replace("_", "").equalsIgnoreCase(key)) {
                return midRollType;
            }
        }
        return null;
    }
}
