package com.ixridor.sdk.utils;

/**
 * A VAST time value, "HH:MM:SS" or "HH:MM:SS.mmm", split into its parts. Shorter forms such as
 * "MM:SS" or "SS" read from the right. Text that is not such a time counts as zero.
 */
public class TimeSplitObject {

    private long hours;
    private long minutes;
    private long millisOfMinute;

    public TimeSplitObject(String time) {
        if (time == null) {
            return;
        }
        String[] parts = time.trim().split(":", -1);
        if (parts.length > 3) {
            return;
        }
        String seconds = parts[parts.length - 1].trim();
        String minutesPart = parts.length >= 2 ? parts[parts.length - 2].trim() : "0";
        String hoursPart = parts.length == 3 ? parts[0].trim() : "0";
        if (!hoursPart.matches("\\d+") || !minutesPart.matches("\\d+") || !seconds.matches("\\d+(\\.\\d+)?")) {
            return;
        }
        hours = Long.parseLong(hoursPart);
        minutes = Long.parseLong(minutesPart);
        millisOfMinute = Math.round(Double.parseDouble(seconds) * 1000);
    }

    public long calcMillis() {
        return (hours * 60 + minutes) * 60 * 1000 + millisOfMinute;
    }
}
