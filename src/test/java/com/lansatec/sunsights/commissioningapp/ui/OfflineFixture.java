/*
 * Shared setup for the offline gateway tests. It starts a GatewayStandIn with a fixed id, points
 * prefs "ip" and "port" at it on the loopback address, and clears the app's singleton connection
 * state. It also grants camera and location and fakes a connected Wi-Fi on the home network, with
 * scan results for both networks. Tests move the phone between networks with onNetwork, run the
 * main looper through waitFor or waitForStart, read dialogs with dialogText, and call close
 * afterwards to stop the gateway.
 */
package com.lansatec.sunsights.commissioningapp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.network.WebServiceClientForSocket;
import com.lansatec.sunsights.commissioningapp.ui.gatewaymetercommunication.GatewayOfflineCommunicationActivity;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/**
 * The gateway stand-in behind prefs "ip"/"port", and Robolectric's shadows as the phone's radio:
 * the phone starts on a home Wi-Fi; the gateway's DHCP server (192.168.4.1) is only a value the
 * app compares against.
 */
public class OfflineFixture {
    /** strGatewayMacPrefix and a 12-character QR code. */
    public static final String QR_CODE = "b4e62dd2b0e1";
    /**
     * The 4-character prefix plus the 12-character code gives the 16-character id
     * "0001b4e62dd2b0e1".
     */
    public static final String GATEWAY_ID = "0001" + QR_CODE;
    /** strSsidPrefix and the id without its first 4 characters. */
    public static final String GATEWAY_SSID = "GatewayAP_" + QR_CODE;
    public static final String HOME_SSID = "HomeNet";

    public final Application app = RuntimeEnvironment.getApplication();
    public final GatewayStandIn gateway = new GatewayStandIn(GATEWAY_ID);
    public final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private Intent started;

    public OfflineFixture() throws Exception {
        PreferenceConnector.writeString(app, "ip", "127.0.0.1");
        // The pref takes whatever port start(0) returns, so the app connects where the gateway
        // actually listens.
        PreferenceConnector.writeString(app, "port", String.valueOf(gateway.start(0)));
        // Resetting the CommonUtils singleton's socket client and current MAC means each fixture
        // starts with no client or MAC left from an earlier test.
        CommonUtils.getInstance().setWebServiceClientForSocket(null);
        CommonUtils.getInstance().setCurrentUserGatewayMac("");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing first leaves exactly one network, a connected and active Wi-Fi, whatever
        // earlier shadow state held.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), connectedWifi());
        shadowOf(cm).setActiveNetworkInfo(connectedWifi());
        onNetwork(HOME_SSID);
        shadowOf(wifi).setScanResults(java.util.List.of(scan(GATEWAY_SSID, -50), scan(HOME_SSID, -60)));
    }

    public void close() {
        WebServiceClientForSocket client = CommonUtils.getInstance().getWebServiceClientForSocket();
        // The response callback is cleared before the gateway stops, and only when a client was
        // set at all.
        if (client != null) client.setResponseCallback(null);
        gateway.stop();
    }

    public static NetworkInfo connectedWifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
    }

    public static ScanResult scan(String ssid, int level) {
        // The BSSID's last digit is -level % 10. A level of -50 gives 50 % 10 = 0, so the BSSID is
        // "02:00:00:00:00:00"; the capability string and the 2412 MHz frequency are fixed.
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + (-level % 10), "[WPA2-PSK-CCMP][ESS]", level, 2412);
    }

    /** The phone is on this network; on the gateway's own, its DHCP server is the gateway. */
    public void onNetwork(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // Only the gateway's SSID sets the DHCP server; switching to another network afterwards
        // leaves the DHCP info as it was.
        if (GATEWAY_SSID.equals(ssid)) gatewayDhcp();
    }

    public void gatewayDhcp() {
        DhcpInfo dhcp = new DhcpInfo();
        // This is the address from the class comment in DhcpInfo's integer form, the value the app
        // compares against.
        dhcp.serverAddress = 0x0104A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    public boolean phoneOn(String ssid) {
        // WifiInfo.getSSID can wrap the name in double quotes, so they are stripped before
        // comparing.
        return wifi.getConnectionInfo().getSSID().replace("\"", "").equals(ssid);
    }

    /** Runs the main looper (its clock too) while background threads work, until the condition holds. */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 40-second limit is wall-clock time. Each round advances the main looper's clock by
        // 100 ms, checks the condition, then sleeps 50 ms so background threads can progress.
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("condition not met within 40 s");
    }

    /** Waits until a screen of this class is started and returns its intent. */
    public Intent waitForStart(Class<?> screen) throws InterruptedException {
        started = null;
        waitFor(() -> {
            // Started intents are drained one by one, and those for other screens are dropped, so
            // a later waitForStart cannot find them. The match is kept in a field because the
            // lambda cannot assign a local.
            for (Intent i; started == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) started = i;
            }
            return started != null;
        });
        return started;
    }

    /** Text of a view in the dialog shown last, or null. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown, when the latest one is dismissed, when it
        // has no view with this id, or when that view is not a TextView.
        View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public static String popup() {
        return dialogText(R.id.txtMessage);
    }

    /** The card screen as reached after a wifi_config failure: it connects and verifies on its own. */
    public GatewayOfflineCommunicationActivity openCards() throws InterruptedException {
        onNetwork(GATEWAY_SSID);
        // On the gateway's network, with DHCP and the current MAC set and the "after_config"
        // extra, the screen connects and verifies without any click. The method returns once the
        // screen's "connection established" title is showing.
        CommonUtils.getInstance().setCurrentUserGatewayMac(GATEWAY_ID);
        GatewayOfflineCommunicationActivity cards = Robolectric.buildActivity(GatewayOfflineCommunicationActivity.class,
                new Intent(app, GatewayOfflineCommunicationActivity.class).putExtra("after_config", true)).setup().get();
        String established = cards.getString(R.string.strConnectionEstablishAgain);
        waitFor(() -> established.equals(dialogText(R.id.tvTitle)));
        return cards;
    }
}
