// Stand-in for the tracking SDK's AdformTrackingSdk (com.ixridor.adformtrackingsdk, not served by any
// registry): keeps the tracking id it was started with, whether it is resumed or paused, and the track
// points sent to it; the getters are how runs and tests read that state.
package com.ixridor.adformtrackingsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdformTrackingSdk {
    private static int trackingId;
    private static boolean resumed;
    private static final List<TrackPoint> trackPoints = new ArrayList<>();

    public static void startTracking(Context context, int id) {
        trackingId = id;
    }

    public static void onResume(Context context) {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void sendTrackPoint(TrackPoint trackPoint) {
        trackPoints.add(trackPoint);
    }

    public static int getTrackingId() {
        return trackingId;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
