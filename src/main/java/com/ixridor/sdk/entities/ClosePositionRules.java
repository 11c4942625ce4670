/*
 * Maps each close-button position to the RelativeLayout rule verbs that place the button in its
 * parent; each constant keeps one or two rules, and getRules hands out a copy of them.
 */
package com.ixridor.sdk.entities;

import android.widget.RelativeLayout;

/**
 * Where the close button sits over the ad, with the RelativeLayout rules that put it there.
 */
public enum ClosePositionRules {
    TOP_LEFT(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT),
    TOP_CENTER(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL),
    TOP_RIGHT(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT),
    /**
     * The only single rule, since CENTER_IN_PARENT centres on both axes.
     */
    CENTER(RelativeLayout.CENTER_IN_PARENT),
    BOTTOM_LEFT(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT),
    BOTTOM_CENTER(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL),
    BOTTOM_RIGHT(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT);

    private final int[] rules;

    ClosePositionRules(int... rules) {
        this.rules = rules;
    }

    public int[] getRules() {
        // Cloned per call, so a caller editing its array leaves the constant's rules unchanged.
        return rules.clone();
    }
}
