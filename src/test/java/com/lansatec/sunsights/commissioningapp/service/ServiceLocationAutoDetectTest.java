package com.lansatec.sunsights.commissioningapp.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocationAutoDetectTest {

    @Test
    public void broadcastsWhetherTheSavedLocationIsNear() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceConnector.writeString(application, "latitude", "18.520400");
        PreferenceConnector.writeString(application, "longitude", "73.856700");
        List<Boolean> detected = new ArrayList<>();
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                detected.add(intent.getBooleanExtra("isLocationDetected", false));
            }
        }, new IntentFilter("locationBrodcastDetector"));
        Robolectric.buildService(ServiceLocationAutoDetect.class).create();
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(at(18.520450, 73.856700));
        shadowOf(Looper.getMainLooper()).idle();
        // about 200 m north of the saved location
        shadowOf(locationManager).simulateLocation(at(18.522200, 73.856700));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(true, false), detected);
    }

    @Test
    public void aLocationBeforeAnyCoordinatesWereSavedIsPassedOver() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("locationBrodcastDetector"));
        Robolectric.buildService(ServiceLocationAutoDetect.class).create();
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(at(18.520450, 73.856700));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(), broadcasts);
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
