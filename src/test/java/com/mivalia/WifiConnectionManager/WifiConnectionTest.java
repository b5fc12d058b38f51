/*
 * Tests WifiConnection on Robolectric's Wi-Fi and connectivity shadows: connecting from scan
 * results, choosing the key management from the auth type, reporting failure when Wi-Fi is lost,
 * and not being woken by a sticky connectivity broadcast. Results arrive through Host, the Context
 * the connection reports to, as "status ssid" text in a queue. The connect helper plays the
 * system's part by idling the main looper and sending connectivity broadcasts until a result
 * comes.
 */
package com.mivalia.WifiConnectionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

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

    private final Application application = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = application.getSystemService(WifiManager.class);
    private final Host host = new Host(application);
    /**
     * Each test gets its own Host and WifiConnection on the shared Robolectric application.
     */
    private final WifiConnection wifiConnection = new WifiConnection(host);

    /** Connects to HomeNet; onJoined runs once Wi-Fi has joined it. Returns the reported result. */
    private String connect(String authType, Runnable onJoined) throws Exception {
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2437)));
        wifiConnection.connectToWifi("HomeNet", "secret123", authType);
        // The worker waits for the scan results, then for a connectivity change; the shadows post
        // the first on the main looper and join the network on reconnect, the second is the
        // system's part.
        String event = null;
        boolean joined = false;
        // At most 150 rounds with a 100 ms poll each, about 15 s, before giving up with null.
        for (int i = 0; i < 150 && event == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getSSID gives the name in quotes, hence contains; onJoined runs once, in the first
            // round Wi-Fi is on HomeNet.
            if (!joined && wifiManager.getConnectionInfo().getSSID().contains("HomeNet")) {
                joined = true;
                onJoined.run();
            }
            if (joined) {
                // Broadcasts start only after joining and repeat every round, so the worker is not
                // limited to one sent before it waits.
                application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                shadowOf(Looper.getMainLooper()).idle();
            }
            event = host.events.poll(100, TimeUnit.MILLISECONDS);
        }
        return event;
    }

    @Test
    public void connectsToANetworkFromTheScanResults() throws Exception {
        // With a no-op onJoined Wi-Fi stays on HomeNet, reported as true with the name.
        assertEquals("true HomeNet", connect("wpa2", () -> { }));
        assertEquals("HomeNet", wifiConnection.getConnectedSSID());
    }

    @Test
    public void anUppercaseAuthTypeGetsTheKey() throws Exception {
        assertEquals("true HomeNet", connect("WPA2", () -> { }));
        boolean withKey = false;
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            // Configured SSIDs are stored in quotes; with "WPA2" the HomeNet entry must allow
            // WPA_PSK.
            withKey |= config.SSID.equals("\"HomeNet\"") && config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        assertTrue(withKey);
    }

    /**
     * Clearing the connection info right after joining leaves no SSID, so the result is false with
     * an empty name.
     */
    @Test
    public void wifiLostWhileMobileDataIsUpIsAFailure() throws Exception {
        // Wi-Fi drops off HomeNet again; the mobile network stays active.
        assertEquals("false ", connect("wpa2", () -> shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance())));
    }

    @Test
    public void theStickyConnectivityBroadcastWakesNoWaitingConnect() throws Exception {
        // The receiver wakes whoever waits on its Runnable.
        Runnable monitor = () -> { };
        // Set by the waiter if it returned well before its 2 s timeout, which means something
        // notified the monitor.
        boolean[] woken = {false};
        Thread waiter = new Thread(() -> {
            synchronized (monitor) {
                long start = System.nanoTime();
                try {
                    monitor.wait(2000);
                } catch (InterruptedException ignored) {
                }
                woken[0] = System.nanoTime() - start < 1_500_000_000L;
            }
        });
        waiter.start();
        // Gives the waiter time to enter wait before the broadcast.
        Thread.sleep(300);
        // Sent before the receiver exists; registering for a sticky action delivers the last such
        // intent at once.
        application.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // WifiScanHandle is an inner class, so it is built on this WifiConnection.
        application.registerReceiver(wifiConnection.new WifiScanHandle(wifiManager, monitor),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        waiter.join();
        assertFalse(woken[0]);
    }
}
