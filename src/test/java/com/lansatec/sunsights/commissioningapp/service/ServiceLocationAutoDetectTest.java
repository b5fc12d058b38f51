/*
 * Checks the location service from outside it. Each test saves or omits coordinates in
 * preferences, starts the service under Robolectric with fine location granted, and feeds it
 * network-provider fixes. It then collects what the service sends on the local broadcast action
 * "locationBrodcastDetector", whose "isLocationDetected" extra says whether a fix lay near the
 * saved point.
 */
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

    private final Application application = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void broadcastsWhetherTheSavedLocationIsNear() {
        PreferenceConnector.writeString(application, "latitude", "18.520400");
        PreferenceConnector.writeString(application, "longitude", "73.856700");
        List<Boolean> detected = new ArrayList<>();
        // The first fix is 0.00005° of latitude north of the saved point, about 5.6 m at roughly
        // 111 km per degree, and must count as near. The second is 0.0018° north and must not.
        for (Intent broadcast : startAndLocate(at(18.520450, 73.856700), at(18.522200, 73.856700))) {
            detected.add(broadcast.getBooleanExtra("isLocationDetected", false));
        }
        // the second location is about 200 m north of the saved one
        assertEquals(List.of(true, false), detected);
    }

    @Test
    public void aLocationBeforeAnyCoordinatesWereSavedIsPassedOver() {
        // With no "latitude" or "longitude" saved, the service sends nothing for a fix, so the
        // list stays empty rather than holding a false.
        assertEquals(List.of(), startAndLocate(at(18.520450, 73.856700)));
    }

    /** Starts the service with location granted, reports each location to it; returns its broadcasts. */
    private List<Intent> startAndLocate(Location... locations) {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Intent> broadcasts = new ArrayList<>();
        // The receiver is registered before the service is created, so no broadcast from the start
        // onward is missed. It appends in arrival order, which the first test's list comparison
        // depends on.
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("locationBrodcastDetector"));
        Robolectric.buildService(ServiceLocationAutoDetect.class).create();
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        for (Location location : locations) {
            shadowOf(locationManager).simulateLocation(location);
            // Idling the main looper after each fix delivers that fix and its broadcast before the
            // next fix, so the broadcasts come in the same order as the fixes.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return broadcasts;
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
