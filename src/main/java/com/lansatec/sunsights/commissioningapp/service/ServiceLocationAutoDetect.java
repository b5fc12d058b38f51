/*
 * Watches the device's network-based position and reports, through an in-app broadcast, whether it
 * lies within 100 m of the coordinates saved in preferences. Setup happens only if fine-location
 * permission is granted when the service is created: onCreate registers a listener, and each fix
 * then flows through onLocationChanged, calculateDistance and sendBroadcast. The two Location
 * objects are created once and overwritten on every fix. onDestroy removes the listener so updates
 * stop with the service.
 */
package com.lansatec.sunsights.commissioningapp.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

public class ServiceLocationAutoDetect extends Service {


    // Distance in meters beyond which the current location is treated as away from the saved one
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 100; // 100 meters

    // The minimum time between updates in milliseconds
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 0; // 0.0 sec

    /**
     * Raw strings read from preferences on each fix. They stay null until a position has been
     * saved.
     */
    private String longitude;
    private String latitude;
    /**
     * Created once in onCreate and reused for every fix. Only latitude and longitude are ever set;
     * the string resource passed to the constructor is just the provider label.
     */
    private Location currentLocation;
    private Location savedLocation;
    /**
     * Last computed distance. It is written and read only inside calculateDistance.
     */
    private float distanceInMeters;
    private LocationListener locationListener;
    private String provider;
    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All setup depends on this check. Without fine-location permission no listener is
        // registered, so this service never computes a distance or broadcasts.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            currentLocation = new Location(getString(R.string.strCurrentLocation));
            savedLocation = new Location(getString(R.string.strSavedLocation));
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Updates are requested with a minimum time of 0 and a minimum distance of 0.0F, so
            // every network fix reaches the listener. The 100 m constant is applied later as a
            // threshold, not as an update filter.
            locationListener = new MyLocationListener();

            // Coarse location from the network provider
            provider = LocationManager.NETWORK_PROVIDER;

            // Listen for location updates from the provider
            locationManager.requestLocationUpdates(provider, MINIMUM_TIME_BETWEEN_UPDATES, 0.0F, locationListener);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Must pass the same listener instance that was registered in onCreate, or updates
            // keep arriving after the service is gone.
            locationManager.removeUpdates(locationListener);
        }
    }


    /////////////////////////////////////////////////
    /////////////////////////////////////////////////
    // Location Listener
    /////////////////////////////////////////////////
    /////////////////////////////////////////////////
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Preferences are re-read on every fix, so a newly saved position takes effect without
            // restarting the service.
            longitude= PreferenceConnector.readString(getApplicationContext(), AppConstance.LONGITUDE, null);
            latitude= PreferenceConnector.readString(getApplicationContext(), AppConstance.LATITUDE, null);
            // With no saved coordinates there is nothing to compare the location with.
            if (latitude == null || longitude == null) {
                return;
            }
            // Double.parseDouble turns a stored value such as "52.5" into 52.5. A non-numeric
            // stored value throws NumberFormatException here.
            savedLocation.setLatitude(Double.parseDouble(latitude));
            savedLocation.setLongitude(Double.parseDouble(longitude));
            // Without a received location there is nothing to update.
            if (location == null) {
                return;
            } else {
                // Copies only the coordinates. Altitude, accuracy and time from the fix are not
                // used in the distance.
                currentLocation.setLatitude(location.getLatitude());
                currentLocation.setLongitude(location.getLongitude());

                calculateDistance();
            }

        }

        /////////////////////////////////////////////////
        // On Status Change
        /////////////////////////////////////////////////
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /////////////////////////////////////////////////
        // on Provider Enabled
        /////////////////////////////////////////////////
        @Override
        public void onProviderEnabled(String provider) {
        }

        /////////////////////////////////////////////////
        // On Provider Disabled
        /////////////////////////////////////////////////
        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /////////////////////////////////////////////////
    // Send Broadcast
    /////////////////////////////////////////////////
    public void sendBroadcast(boolean result) {

        // The intent carries a boolean extra: true when within range, false when away.
        // LocalBroadcastManager delivers it only to receivers inside this app's process.
        Intent intent = new Intent(AppConstance.LOCATION_BROADCAST);
        intent.putExtra(AppConstance.LOCATION_DETECTED, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void calculateDistance()
    {
        /////////////////////////////////////////////////
        // Calculating distance between current location
        // and registered location
        /////////////////////////////////////////////////
        distanceInMeters = currentLocation.distanceTo(savedLocation);

        // The comparison is strictly greater-than. A distance of 150 m sends false, while exactly
        // 100 m or 40 m sends true.
        if (distanceInMeters > MINIMUM_DISTANCE_CHANGE_FOR_UPDATES) {
            sendBroadcast(false);
        } else {
            sendBroadcast(true);
        }
    }


}
