package com.ixridor.sdk.entities;

import java.io.Serializable;

/**
 * A point in the content video where a mid-roll ad may play: an identifier unique within the
 * player, and the playback time in seconds.
 */
public class CuePoint implements Serializable {

    private final int identifier;
    private final long value;

    /**
     * @param identifier unique among the player's cue points
     * @param value      playback time in seconds
     */
    public CuePoint(int identifier, long value) {
        this.identifier = identifier;
        this.value = value;
    }

    public int getIdentifier() {
        return identifier;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "CuePoint(" + identifier + ", " + value + ")";
    }
}
