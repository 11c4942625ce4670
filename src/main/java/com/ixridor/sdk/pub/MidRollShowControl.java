package com.ixridor.sdk.pub;

/**
 * Asked each time a mid-roll is due, whether to show it (VideoPlayer.Builder.setMidRollShowControl).
 * The default shows every mid-roll.
 */
public interface MidRollShowControl {

    /**
     * @return true to show the mid-roll now, false to drop it
     */
    boolean showMidRoll();
}
