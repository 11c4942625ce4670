/*
 * Builds the geo object with quoted keys from a point, taking x as latitude and y as longitude and
 * adding a fixed type of 1.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.location.Location;

import com.ixridor.sdk.network.entities.PointF;

public class RTBGeoProperty extends CombinedMraidProperty {

    public static final String KEY = "geo";

    private RTBGeoProperty(PointF location) {
        super(KEY, null);
        useQuotesByDefault = true;
        useQuotesByDefaultOnChildren = true;

        // A null point leaves the object with no child properties instead of failing.
        if (location != null) {
            addProperty("lat", location.x);
            addProperty("lon", location.y);
            addProperty("type", 1);
        }

    }

    public static RTBGeoProperty createWithLocation(PointF location) {
        return new RTBGeoProperty(location);
    }

    @Deprecated
    public static RTBGeoProperty createWithLocation(Location location) {
        if (location != null) {
            // Latitude and longitude are narrowed from double to float here, so digits beyond
            // float precision are dropped.
            return new RTBGeoProperty(new PointF((float) location.getLatitude(), (float) location.getLongitude()));
        }

        return new RTBGeoProperty(null);
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
