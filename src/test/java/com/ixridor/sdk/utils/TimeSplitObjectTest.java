package com.ixridor.sdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeSplitObjectTest {

    /** VAST durations and offsets in HH:MM:SS(.mmm); anything else counts as zero. */
    @Test
    public void vastTimeToMillis() {
        assertEquals(3_723_250L, new TimeSplitObject("01:02:03.250").calcMillis());
        assertEquals(30_000L, new TimeSplitObject("00:00:30").calcMillis());
        assertEquals(0L, new TimeSplitObject("25%").calcMillis());
        assertEquals(0L, new TimeSplitObject("1:2:3:4").calcMillis());
        assertEquals(0L, new TimeSplitObject(null).calcMillis());
    }
}
