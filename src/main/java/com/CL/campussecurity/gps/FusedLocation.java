/*
 * Wraps the system LocationManager. The constructor keeps the activity's location service and a
 * callback, setUpLocationListener registers one listener for GPS updates, and each fix goes
 * straight to the callback until stopLocationUpdates removes that same listener. Start and stop
 * share the one listener field, so stop undoes what start registered.
 */
package com.CL.campussecurity.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Hands the device's location fixes to the screen, from the framework's LocationManager.
 */
public class FusedLocation {

    public interface UpdateLocationUI {
        void UpdateLocationUI(Location location);
    }

    /**
     * The minimum time between updates is in milliseconds; with a minimum distance of 0, any fix
     * qualifies once 5 s have passed.
     */
    private static final long INTERVAL = 5000;

    private LocationManager locationManager;
    private UpdateLocationUI updateLocationUI;

    /**
     * Only onLocationChanged acts, and status and provider changes are ignored.
     */
    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocationUI.UpdateLocationUI(location);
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

    public FusedLocation(Activity activity, UpdateLocationUI updateLocationUI) {
        this.updateLocationUI = updateLocationUI;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Needs the location permission, which the caller has checked.
     */
    @SuppressWarnings("MissingPermission")
    public void setUpLocationListener() {
        // This overload delivers callbacks on the calling thread's Looper, so it must be called
        // from a Looper thread such as the main thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL, 0, listener);
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(listener);
    }
}
