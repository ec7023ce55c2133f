/*
 * Requests location updates from the GPS and network providers and hands a fix to the caller's
 * LocationResult. getLocation stores the callback and starts a listener for each enabled provider.
 * Whichever listener fires first calls the callback and then removes both listeners, so updates
 * stop.
 */
package com.teltario.userfeedback.ai;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class MyLocation {
    LocationManager mLocationManager;
    LocationResult locationResult;
    /**
     * Set by the last getLocation call. If the provider check throws, both flags keep their
     * earlier values.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Returns false when neither provider is enabled, or when registration throws
     * SecurityException. Returns true once at least one listener is registered. The callback
     * arrives later, not during this call.
     */
    public boolean getLocation(Context context, LocationResult result) {
        Log.v("ServicePointInFo", "MyLocation getLocation");

        locationResult = result;
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        //exceptions will be thrown if provider is not permitted.
        try {
            gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Don't start listeners if no provider is enabled
        if (gpsEnabled == false && networkEnabled == false)
            return false;

        try {
            if (gpsEnabled) {
                // A minimum time and distance of zero ask for every update the provider produces.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
            }

            if (networkEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
            }
        } catch (SecurityException securityException) {
            securityException.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Only valid after getLocation has run, since mLocationManager stays null until then.
     */
    public void removeUpdates() {
        mLocationManager.removeUpdates(locationListenerGps);
        mLocationManager.removeUpdates(locationListenerNetwork);
    }

    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            locationResult.gotLocation(location);
            // Removing both listeners after the first fix stops further updates and callbacks from
            // either provider.
            mLocationManager.removeUpdates(this);
            mLocationManager.removeUpdates(locationListenerNetwork);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            locationResult.gotLocation(location);
            mLocationManager.removeUpdates(this);
            mLocationManager.removeUpdates(locationListenerGps);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

}
