package com.mivalia.WifiConnectionManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectionTest {

    /** WifiConnection reports to the Context it is given. */
    static class Host extends ContextWrapper implements WifiConnection.WifiAction {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        Host(Application application) {
            super(application);
        }

        @Override public void onWifiConnected(boolean status, String ssidName) { events.add(status + " " + ssidName); }
        @Override public void onAPConnected(boolean status, String ssidName) { events.add("ap " + status); }
    }

    @Test
    public void connectsToANetworkFromTheScanResults() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = application.getSystemService(WifiManager.class);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2437)));
        Host host = new Host(application);
        WifiConnection wifiConnection = new WifiConnection(host);

        wifiConnection.connectToWifi("HomeNet", "secret123", "wpa2");
        // The worker waits for the scan results, then for a connectivity change; the shadows post
        // the first on the main looper and join the network on reconnect, the second is the
        // system's part.
        String event = null;
        for (int i = 0; i < 150 && event == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (wifiManager.getConnectionInfo().getSSID().contains("HomeNet")) {
                application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                shadowOf(Looper.getMainLooper()).idle();
            }
            event = host.events.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("true HomeNet", event);
        assertEquals("HomeNet", wifiConnection.getConnectedSSID());
    }
}
