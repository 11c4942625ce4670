package com.ixridor.sdk.network.controllers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixridor.sdk.network.utils.Log;

/**
 * Keeps one shared instance and, while enabled and resumed, one listener registration.
 * lastLocation is only the newest fix since the last resume.
 */
public class LocationController {

    private static LocationController instance;

    /**
     * Only clears the static reference. A registered listener stays registered unless onPause or
     * setEnabled(false) ran first.
     */
    public static void destroyInstance() {
        instance = null;
    }

    /**
     * Returns instance of location controller. If instance was not created, then
     * creates new one with provided context.
     *
     * @param context application's context.
     * @return instance of {@link LocationController}
     */
    public static LocationController getInstance(Context context) {
        // The context is used only on first creation. Later calls return the existing instance
        // whatever context is passed.
        if (instance == null) {
            instance = new LocationController(context);
        }
        return instance;
    }

    /**
     * Creates new instance of location controller.
     *
     * @param context application context
     * @return instance
     */
    public static LocationController newInstance(Context context) {
        // Replaces any existing instance without pausing it first.
        instance = new LocationController(context);
        return instance;
    }

    /**
     * Returns created instance or throws {@link IllegalAccessException}
     * if instance was not created
     *
     * @return created instance of location controller
     * @throws IllegalAccessException if instance was not created.
     */
    public static LocationController getInstanceOrThrow() throws IllegalAccessException {
        if (instance == null) {
            throw new IllegalAccessException("Location Controller is not initialized");
        }
        return instance;
    }

    private final LocationManager locationManager;

    boolean enabled = false;
    boolean isUpdating = false;

    private Location lastLocation;

    LocationController(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Lets a LocationManager be supplied directly instead of being taken from a Context.
     */
    LocationController(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public void onResume() {
        // isUpdating stops repeated resumes from registering the listener twice.
        if (!enabled) return;
        if (!isUpdating) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // enabledOnly is true, so only providers that are switched on are considered.
            String provider = locationManager.getBestProvider(criteria, true);

            // if the permission for location access is not granted, getBestProvider returns null
            if (provider != null) {
                // At most one update every 1,800,000 ms (30 minutes), with no minimum distance.
                // Updates arrive on the Looper of the calling thread.
                locationManager.requestLocationUpdates(provider, 1800000, 0, locationListener);
                isUpdating = true;
            } else {
                Log.e("Error initializing LocationManager provider. Have you added required permissions?");
            }
        }
    }

    public void onPause() {
        if (isUpdating) {
            isUpdating = false;
            locationManager.removeUpdates(locationListener);
            // Cleared so a stale fix is not reported after pausing. getLastLocation returns null
            // until a new fix arrives.
            lastLocation = null;
        }
    }

    public void setEnabled(boolean flag) {
        // enabled stays true even when no provider was found, so a later onResume tries again.
        enabled = flag;
        if (flag) {
            onResume();
        } else {
            onPause();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.debugError(location.toString());
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
