/*
 * Tests VASTTrackingProgressEventHelper.handle(position, duration). It reports each quartile once,
 * as 25, 50 or 75, when the position reaches that share of the duration.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class VASTTrackingProgressEventHelperTest {

    /** The quartile points fire once each, at a quarter, half and three quarters of the video. */
    @Test
    public void quartilesFireOnceAtTheirQuarter() {
        List<Long> sent = new ArrayList<>();
        VASTTrackingProgressEventHelper helper = new VASTTrackingProgressEventHelper(
                event -> sent.add(event.getVariable()));

        // 2400 of 10000 is 24%, below the first quartile; 2500 is exactly 25% and fires, and 2600
        // does not fire it again.
        helper.handle(2400, 10000);
        assertEquals(List.of(), sent);
        helper.handle(2500, 10000);
        helper.handle(2600, 10000);
        assertEquals(List.of(25L), sent);
        // 7400 is 74%, past half but short of 75%, so only the 50 event is added; 75 follows at
        // 7500.
        helper.handle(7400, 10000);
        assertEquals(List.of(25L, 50L), sent);
        helper.handle(7500, 10000);
        assertEquals(List.of(25L, 50L, 75L), sent);
    }
}
