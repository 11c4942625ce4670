package com.ixridor.sdk.controllers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixridor.sdk.network.utils.Log;

/**
 * Controller to provide location to ad requests.
 * Set {@link LocationController#setEnabled(boolean)} to make {@link LocationController} retrieve location in background.
 */
public class LocationController {

    /**
     * One shared controller. getInstance creates it lazily, newInstance replaces it and
     * destroyInstance drops it.
     */
    private static LocationController instance;

    public static void destroyInstance() {
        instance = null;
    }

    /*
     * Always creates a new controller and replaces the current one.
     * */
    public static LocationController newInstance(Context context) {
        instance = new LocationController(context);
        return instance;
    }

    /**
     * The context is used only when no instance exists yet, and later calls ignore it.
     */
    public static LocationController getInstance(Context context) {
        if (instance == null) {
            instance = new LocationController(context);
        }
        return instance;
    }

    public static LocationController getInstanceOrThrow() throws IllegalAccessException {
        if (instance == null) {
            throw new IllegalAccessException("Location Controller is not initialized");
        }
        return instance;
    }

    boolean enabled = false;
    boolean isUpdating = false;

    private Location lastLocation;
    private final LocationManager locationManager;

    LocationController(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Lets a caller supply the LocationManager directly instead of fetching it from a Context.
     */
    LocationController(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * Called to start retrieving location on interval.
     */
    public void onResume() {
        if (!enabled) {
            return;
        }

        // Stops a second listener registration when onResume is called repeatedly.
        if (!isUpdating) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            // true limits the choice to enabled providers. On null, isUpdating stays false, so the
            // next onResume tries again.
            final String locationProvider = locationManager.getBestProvider(criteria, true);
            if (locationProvider != null) {
                // 1800000 ms is a 30 minute minimum interval, and a minimum distance of 0 lets any
                // movement count.
                locationManager.requestLocationUpdates(locationProvider, 1800000L, 0, locationListener);
                isUpdating = true;
            } else {
                Log.e("Error initializing LocationManager provider. Have you added required permissions?");
            }
        }
    }

    /**
     * Call this method when location should stop updating.
     */
    public void onPause() {
        if (isUpdating) {
            isUpdating = false;
            locationManager.removeUpdates(locationListener);
            // Cleared on stop, so getLastLocation returns null until the first fix after resuming.
            lastLocation = null;
        }
    }

    /**
     * Set controller as enabled and start updates, disabled will stop ongoing updates.
     *
     * @param enabled flag to enable controller.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) onResume();
        else onPause();
    }

    /**
     * Checks if controller is enabled.
     *
     * @return true if controller is enabled and false if disabled.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Read last updated location.
     *
     * @return available last {@link Location} value or null if not available.
     */
    public Location getLastLocation() {
        return this.lastLocation;
    }

    /**
     * The only place lastLocation is set. No last known location is read when updates start.
     */
    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.debugError(location.toString());
            LocationController.this.lastLocation = location;
        }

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
