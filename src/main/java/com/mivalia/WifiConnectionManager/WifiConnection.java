/*
 * Drives the device's Wi-Fi through WifiManager and ConnectivityManager: joining a network with
 * given credentials or a saved one, running the hotspot through reflection, scanning, and reading
 * connection details. The constructor requires the Context to implement WifiAction, whose
 * callbacks receive the connection and hotspot results. Both connect methods work on their own
 * background threads. connectToWifi blocks its thread with pause, which waits on a monitor, while
 * a WifiScanHandle registered for a broadcast calls resume on the same monitor to end the wait
 * early. After joining, saved networks other than the target are re-enabled, because enabling the
 * target with attemptConnect set to true disables the rest.
 */
package com.mivalia.WifiConnectionManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiConnection {
    private String TAG = WifiConnection.class.getSimpleName();
    private Context mContext;

    /**
     * These messages are public. errorEnablingNetwork is sent as the ssidName argument of the
     * failure callback when the network cannot be enabled.
     */
    public String errorNetworkNotFound = "Network not found";
    public String errorEnablingNetwork = "Error in enable network";

    private WifiAction mWifiAction;

    public WifiConnection(Context context) {
        mContext = context;
        // The check runs before the cast, so a wrong Context fails at construction with a clear
        // message instead of a ClassCastException.
        if (!(context instanceof WifiAction)) {
            throw new RuntimeException(context.toString() + " must implement WifiAction interface");
        }
        setWifiAction((WifiAction) context);
    }
    public interface WifiAction {
        void onWifiConnected(boolean status, String ssidName);
        void onAPConnected(boolean status, String ssidName);
    }

    public boolean isWifiConnectedTo(String ssid) {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // getSSID returns the name wrapped in double quotes when it is known, so the quotes are
        // stripped first: a reported quoted Home becomes Home and matches the ssid Home.
        if (ssid.equals(info.getSSID().replace("\"", ""))) {
            return true;
        } else {
            return false;
        }
    }
    public String getConnectedSSID() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        // The active network may be of any type; only its connected state decides the result, and
        // "" means no network is connected.
        if (netInfo != null && netInfo.isConnected()) {
            return info.getSSID().replace("\"", "");
        }
        return "";
    }

    public void setWifiAction(WifiAction action) {
        mWifiAction = action;
    }

    /**
     * Returns at once and does the work on a new thread, which can stay blocked for about 151
     * seconds: a 1 s sleep plus waits of 60 s, 60 s and 30 s.
     */
    public void connectToWifi(final String ssid, final String password, final String authType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String networkSSID = ssid;
                String networkPass = password;
                WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                try {
                    // Turns the hotspot off through setWifiApEnabled, reached by reflection. If
                    // the method is missing or the call fails, the exception is ignored and the
                    // connect goes on.
                    Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    method.invoke(wifiManager, null, false);
                } catch (Exception ex) {

                }
                try {
                    // The one-second sleep comes between the hotspot-off request and reading the
                    // connection state below.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                WifiInfo info = wifiManager.getConnectionInfo();
                ConnectivityManager connManager = (ConnectivityManager)
                        mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connManager.getActiveNetworkInfo();
                boolean isConnected = netInfo != null && netInfo.isConnected();

                // WifiInfo keeps SSIDs quoted, so the target is compared with quotes added around
                // ssid. Only a connected, active network on that exact SSID skips to the success
                // branch at the end.
                if (info == null || !isConnected || !info.getSSID().equals("\"" + networkSSID + "\"")) {
                    wifiManager.setWifiEnabled(true);

                    WifiConfiguration conf = null;
                    List<WifiConfiguration> networkList = wifiManager.getConfiguredNetworks();
                    if (networkList != null) {
                        for(WifiConfiguration config : networkList) {
                            if(config.SSID != null && config.SSID.equals("\"" + networkSSID + "\"")) {
                                // A saved entry for the SSID is deleted and its object reused, so
                                // addNetwork below stores it again with the new credentials
                                // applied.
                                wifiManager.removeNetwork(config.networkId);
                                wifiManager.saveConfiguration();
                                conf = config;
                                Log.e(TAG, "found network in config");
                                break;
                            }
                        }
                    }

                    if(conf == null) {
                        Log.e(TAG, "network to be config");
                        conf = new WifiConfiguration();
                        conf.SSID = "\"" + networkSSID + "\""; // SSID must be wrapped in quotes
                    }

                    // authType chooses the security. "none" in any case gives open key management.
                    // Any value containing "wpa", such as "WPA2-PSK", gives WPA_PSK with the
                    // quoted password. "wep" in any case sets key slot 0 with the 40-bit WEP group
                    // cipher. Other values leave the key management bits as they were.
                    if (authType.equalsIgnoreCase("none")) {
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    } else if (authType.toLowerCase().contains("wpa")) { // WPA2 too
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        conf.preSharedKey = "\"" + networkPass + "\"";
                    } else if (authType.equalsIgnoreCase("wep")) {
                        conf.wepKeys[0] = "\"" + password + "\"";
                        conf.wepTxKeyIndex = 0;
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    }

                    // addNetwork returns -1 on failure; enableNetwork then falls back to looking
                    // up a saved id by SSID.
                    int netId = wifiManager.addNetwork(conf);
                    wifiManager.saveConfiguration();
                    wifiManager.disconnect();
                    IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    // Here `this` is the enclosing Runnable, which serves as the monitor. The
                    // receiver is registered before startScan so that the scan-results broadcast
                    // can reach it.
                    WifiScanHandle handle = new WifiScanHandle(wifiManager, this);
                    mContext.registerReceiver(handle, filter);
                    wifiManager.startScan();
                    Log.e(TAG, "start scan");
                    synchronized (this) {
                        // Waits up to 60 seconds for the scan result. pause re-enters the monitor
                        // this block already holds, and wait releases it so the receiver's resume
                        // can take it and notify.
                        pause(this, 60000);
                        Log.e(TAG, "scan completed");
                        try {
                            // unregisterReceiver throws if the receiver is not registered; that
                            // exception is ignored.
                            mContext.unregisterReceiver(handle);
                        } catch (Exception e) {
                        }

                        // Enabling with attemptConnect set to true also disables every other saved
                        // network, which the final step reverts.
                        Boolean isEnable = enableNetwork(wifiManager, networkSSID, netId);
                        if (isEnable) {
                            wifiManager.reconnect();
                            Log.e(TAG, "reconnect network");
                            // The same receiver now wakes on any connectivity change, not only on
                            // reaching this SSID, but not on the sticky one replayed at register.
                            IntentFilter stateChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                            mContext.registerReceiver(handle, stateChangeFilter);
                            // A second wait of up to 60 seconds, ended early by the next
                            // connectivity broadcast that is not sticky.
                            pause(this, 60000);
                            Log.e(TAG, "Connecting process completed");
                            try {
                                mContext.unregisterReceiver(handle);
                            } catch (Exception e) {
                            }

                            try {
                                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                                // Recomputed after the wait: true only when an active network is
                                // connected and Wi-Fi reports the quoted target SSID.
                                isConnected = !(networkInfo == null || !networkInfo.isConnected())
                                        && wifiManager.getConnectionInfo().getSSID().equals("\"" + networkSSID + "\"");
                            
                                Log.e(TAG, "connection status = "+ isConnected);
                                if (mWifiAction != null) {
                                    // Reports success only once Wi-Fi shows the target SSID and a
                                    // network is active.
                                    mWifiAction.onWifiConnected(isConnected, isConnected ? wifiManager.getConnectionInfo().getSSID().replace("\"", "") : "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }else {
                            // On failure the callback's second argument carries
                            // errorEnablingNetwork instead of an SSID.
                            mWifiAction.onWifiConnected(false, errorEnablingNetwork);
                        }

                        try {
                            // Re-enable the other saved networks after a delay
                            pause("network", 30000);
                            for (WifiConfiguration config :networkList) {
                                // Every saved network except the target is enabled again with
                                // attemptConnect set to false, so it is allowed but not joined. A
                                // null networkList throws here, and the catch below swallows it.
                                if(config.SSID == null || !config.SSID.equals("\"" + networkSSID + "\"")){
                                    wifiManager.enableNetwork(config.networkId, false);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (mWifiAction != null) {
                    // Already on the target: success is reported at once with the unquoted SSID,
                    // with no scan and no waits.
                    mWifiAction.onWifiConnected(true, info.getSSID().replace("\"", ""));
                }
            }
        }).start();
    }

    /**
     * Wakes a thread waiting in pause on the runnable given here. It reacts to scan-results or
     * connectivity broadcasts; each register call decides which of them it receives.
     */
    public class WifiScanHandle extends BroadcastReceiver {
        WifiManager mWifiManager;
        Runnable runnable;
        public WifiScanHandle(WifiManager manager, Runnable runnable) {
            mWifiManager = manager;
            this.runnable = runnable;
        }
        @Override
        public void onReceive(Context c, Intent intent) {
            // Broadcasts replayed at registration are skipped, so only events after register wake
            // the waiting thread.
            if (!isInitialStickyBroadcast() && (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                    || intent.getAction()
                    .equals(ConnectivityManager.CONNECTIVITY_ACTION))) {
                resume(runnable);
            }
        }
    }

    /**
     * A netId of -1, as returned by a failed addNetwork, falls back to the saved id for the SSID.
     * The method returns false when no such id exists, and otherwise the result of enabling that
     * id with attemptConnect set to true.
     */
    private boolean enableNetwork(WifiManager wifiManager, String ssid, int netId) {
        if (netId == -1) {
            netId = getExistingNetworkId(wifiManager, ssid);
            if (netId == -1) {
                return false;
            }
        }
        return wifiManager.enableNetwork(netId, true);
    }

    /**
     * Returns the id of the first saved config whose quoted SSID matches, or -1 when none matches
     * or the list is null.
     */
    private int getExistingNetworkId(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration existingConfig : configuredNetworks) {
                if (existingConfig.SSID != null
                        && existingConfig.SSID.equals("\"" + ssid + "\"")) {
                    return existingConfig.networkId;
                }
            }
        }
        return -1;
    }

    /**
     * Waits at most timeout milliseconds on obj's monitor. It returns on notify, on timeout or on
     * a spurious wakeup, and an interrupt is only printed, so callers cannot tell which of these
     * happened.
     */
    private void pause(Object obj, int timeout){
        synchronized(obj){
            try {
                obj.wait(timeout);
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Wakes every thread waiting in pause on the same object. A notify sent before the waiter
     * reaches wait is not kept for it.
     */
    private void resume(Object obj){
        try {
            synchronized (obj) {
                obj.notifyAll();
            }
        }catch (Exception e){

        }
    }

    public boolean isWifiAvailable(Context context) {
        // Uses the context passed in rather than mContext.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }
    public boolean toggleWiFi(Context context, boolean status) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns the platform's result for the enable or disable request.
        return wifi.setWifiEnabled(status);
    }
    /**
     * Switches Wi-Fi off if it is enabled or enabling. Then it reads the stored hotspot
     * configuration, replaces its SSID and key, writes it back, and turns the hotspot off and on.
     * Each hotspot step calls a WifiManager method through reflection; any exception, including a
     * missing method, is reported as onAPConnected(false).
     */
    public void startApMode(String apSsid, String apPass) {
        try {
            WifiConfiguration wifiConfig = null;
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            int apState = wifiManager.getWifiState();

            if ((apState == WifiManager.WIFI_STATE_ENABLED) || (apState == WifiManager.WIFI_STATE_ENABLING)) {
                wifiManager.setWifiEnabled(false);
            }

            Method getConfigMethod = wifiManager.getClass().getMethod("getWifiApConfiguration");
            wifiConfig = (WifiConfiguration) getConfigMethod.invoke(wifiManager);
            if (wifiConfig == null) {
                wifiConfig = new WifiConfiguration();
            }
            // Unlike the station configs, the hotspot SSID and key are set without surrounding
            // quotes.
            wifiConfig.SSID = apSsid;
            wifiConfig.preSharedKey  = apPass;
            wifiConfig.hiddenSSID = false;
            Method setConfigMethod = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            setConfigMethod.invoke(wifiManager, wifiConfig);

            Method setWifiApEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // The off and on calls both pass a null configuration argument and come after the
            // stored configuration was replaced above.
            setWifiApEnabledMethod.invoke(wifiManager, null, false);
            setWifiApEnabledMethod.invoke(wifiManager, null, true);

            // Success is reported once the calls return without an exception; their return values
            // are not checked.
            if (mWifiAction != null) {
                mWifiAction.onAPConnected(true, apSsid);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error in starting Ap mode");
            if (mWifiAction != null) {
                mWifiAction.onAPConnected(false, apSsid);
            }
        }

    }

    public boolean isApModeOn() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Searches the runtime class's declared methods for isWifiApEnabled. If none is found, or
        // invoking it fails, the result stays false.
        Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
        boolean isApOn = false;
        for (Method method : wmMethods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    isApOn = (boolean) method.invoke(wifiManager);
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return isApOn;
    }

    public String getConnectedRouterIP() {
        String routerIp = "";
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            // serverAddress packs the DHCP server's IPv4 address with the first octet in the
            // lowest byte. For 0x0101A8C0 the bytes from lowest to highest are 0xC0, 0xA8, 0x01
            // and 0x01, which gives 192.168.1.1.
            int intRouterIp = wifiManager.getDhcpInfo().serverAddress;
            routerIp = String.format("%d.%d.%d.%d",
                    (intRouterIp & 0xff), (intRouterIp >> 8 & 0xff),
                    (intRouterIp >> 16 & 0xff), (intRouterIp >> 24 & 0xff));
        }
        // Returns "" when Wi-Fi is not enabled.
        return routerIp;
    }

    /**
     * Blocks the caller for up to 20 seconds while waiting for a scan-results broadcast.
     * Broadcasts reach the receiver on the main thread by default, so if this runs on the main
     * thread the broadcast cannot be handled until it returns, and the full wait elapses.
     */
    public List<ScanResult> getAvailableNetworkList() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The empty Runnable serves only as the monitor shared by pause and the receiver.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

            }
        };
        WifiScanHandle handle = new WifiScanHandle(wifiManager, runnable);
        mContext.registerReceiver(handle, filter);
        wifiManager.startScan();
        Log.e(TAG, "Avilable network scan start");
        synchronized (runnable) {
            pause(runnable, 20000);
            Log.e(TAG, "Avilable network scan End");
            try {
                mContext.unregisterReceiver(handle);
            } catch (Exception e) {

            }
            // Returns whatever results the platform holds, whether or not a fresh scan finished
            // within the wait.
            return wifiManager.getScanResults();
        }
    }

    /**
     * Orders by signal level, highest first: levels of -40 and -70 sort as -40 before -70.
     */
    private Comparator wifiSignalComparator = new Comparator<ScanResult>() {
        @Override
        public int compare(ScanResult scanResult, ScanResult scanResult1) {
            return scanResult.level < scanResult1.level ? 1
                    : scanResult.level == scanResult1.level ? 0
                    : -1;
        }
    };

    /**
     * Sorts the caller's list in place, then keeps the first, and so the strongest, result for
     * each SSID. For A at -70, B at -50 and A at -40, the sorted list is A -40, B -50, A -70, and
     * the result is A -40, B -50. Each result is checked against all kept ones, so the time grows
     * with the square of the count.
     */
    public ArrayList filterScanListBySSID(List<ScanResult> results) {
        Collections.sort(results, wifiSignalComparator);
        ArrayList<ScanResult> filterResults = new ArrayList();
        for (ScanResult result : results) {
            boolean isSSIDPresent = false;
            for (ScanResult scanResult : filterResults) {
                if (result.SSID.equals(scanResult.SSID)) {
                    isSSIDPresent = true;
                    break;
                }
            }
            if (!isSSIDPresent) {
                filterResults.add(result);
            }
        }
        return filterResults;
    }


    public boolean disableWifiConnection() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Returns the platform's result for the disconnect request.
        return wifiManager.disconnect();
    }

    /**
     * Works like connectToWifi but uses only an already saved configuration, with no scans, waits
     * or callbacks. If no saved entry matches the SSID, nothing is joined.
     */
    public void connectToKnownNetwork(final String networkSSID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                try {
                    Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    method.invoke(wifiManager, null, false);
                } catch (Exception ex) {

                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                WifiInfo info = wifiManager.getConnectionInfo();
                ConnectivityManager connManager = (ConnectivityManager)
                        mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connManager.getActiveNetworkInfo();
                boolean isConnected = netInfo != null && netInfo.isConnected();

                // Uses the same quoted comparison as connectToWifi. When the device is already on
                // the target, the thread ends with no other action.
                if (info == null || !isConnected || !info.getSSID().equals("\"" + networkSSID + "\"")) {
                    wifiManager.setWifiEnabled(true);

                    WifiConfiguration conf = null;
                    List<WifiConfiguration> networkList = wifiManager.getConfiguredNetworks();
                    if (networkList != null) {
                        for(WifiConfiguration config : networkList) {
                            if(config.SSID != null && config.SSID.equals("\"" + networkSSID + "\"")) {
                                conf = config;
                                Log.e(TAG, "found network in config");
                                break;
                            }
                        }
                    }

                    if (conf != null) {
                        // The saved config is added again as found, with no changes to its
                        // credentials, and the resulting id is enabled.
                        int netId = wifiManager.addNetwork(conf);
                        wifiManager.saveConfiguration();
                        wifiManager.disconnect();
                        Boolean isEnable = enableNetwork(wifiManager, networkSSID, netId);
                        if (isEnable) {
                            wifiManager.reconnect();
                        }
                    }

                    // Re-enable the other saved networks
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (networkList == null) {
                                return;
                            }
                            for (WifiConfiguration config : networkList) {
                                if(config.SSID == null || !config.SSID.equals("\"" + networkSSID + "\"")){
                                    wifiManager.enableNetwork(config.networkId, false);
                                }
                            }
                        }
                    }).start();
                }
            }
        }).start();
    }
}
