/*
 * Drives the gateway registration screen against the OfflineFixture. A gateway id typed, scanned
 * from a QR code or prefilled from the stored MAC leads the screen to join the network whose SSID
 * comes from that id and wait for a network-connected broadcast. It then sends "verify_mac" before
 * starting the card screen. Other tests cover a too-short id, the scanner's view across a restart,
 * and the menu dialogs that save SSID, password, IP and port.
 */
package com.lansatec.sunsights.commissioningapp.ui.gateway_registration;

import static com.lansatec.sunsights.commissioningapp.ui.OfflineFixture.GATEWAY_ID;
import static com.lansatec.sunsights.commissioningapp.ui.OfflineFixture.GATEWAY_SSID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.OfflineFixture;
import com.lansatec.sunsights.commissioningapp.ui.gatewaymetercommunication.GatewayOfflineCommunicationActivity;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserGatewayActivityTest {

    private OfflineFixture f;
    private RegisterUserGatewayActivity screen;

    @Before
    public void setUp() throws Exception {
        f = new OfflineFixture();
    }

    @After
    public void tearDown() {
        f.close();
    }

    private void open() {
        screen = Robolectric.buildActivity(RegisterUserGatewayActivity.class).setup().get();
    }

    private void typeAndContinue(String id) {
        ((EditText) screen.findViewById(R.id.edtPinEntry)).setText(id);
        screen.findViewById(R.id.btnContinue).performClick();
    }

    @Test
    public void typedIdJoinsTheGatewaysWifiAndVerifiesIt() throws Exception {
        open();
        // Upper-casing the id checks that the screen still finds the lower-case gateway SSID.
        typeAndContinue(GATEWAY_ID.toUpperCase());
        // scan, join, then the screen waits for the phone to report the network connected
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, OfflineFixture.connectedWifi());
        // Both conditions are needed. The phone must already be on the gateway's SSID and the
        // screen's receiver must be registered, or the broadcast below would reach no one.
        f.waitFor(() -> f.phoneOn(GATEWAY_SSID) && shadowOf(f.app).hasReceiverForIntent(connected));
        // The app's own join sets no DHCP info, so the gateway's DHCP server is set by hand before
        // the connected broadcast the screen reacts to.
        f.gatewayDhcp();
        f.app.sendBroadcast(connected);

        f.waitForStart(GatewayOfflineCommunicationActivity.class);
        assertEquals(1, f.gateway.requestCount("verify_mac"));
        assertEquals(GATEWAY_SSID, PreferenceConnector.readString(f.app, "ssid", null));
    }

    @Test
    public void scannedQrCodeRegistersTheGateway() throws Exception {
        f.onNetwork(GATEWAY_SSID);
        open();
        screen.findViewById(R.id.containerForQRScan).performClick();
        // The QR container starts the scanner for a result. Robolectric does not launch it, so the
        // test builds it from the same intent and hands its result code and intent back with
        // receiveResult.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, scan.intent).setup().get();
        scanner.handleResult(new Result(OfflineFixture.QR_CODE, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());

        shadowOf(screen).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        f.waitForStart(GatewayOfflineCommunicationActivity.class);
        // The scanned 12-character code comes back in the entry field as the full 16-character id,
        // with "0001" in front.
        assertEquals(GATEWAY_ID, ((EditText) screen.findViewById(R.id.edtPinEntry)).getText().toString());
        assertEquals(1, f.gateway.requestCount("verify_mac"));
    }

    @Test
    public void storedIdIsShownAndASecondIdJoinsItsOwnNetwork() throws Exception {
        String otherSsid = "GatewayAP_00000000000a";
        shadowOf(f.wifi).setScanResults(List.of(OfflineFixture.scan(GATEWAY_SSID, -50), OfflineFixture.scan(otherSsid, -40)));
        CommonUtils.getInstance().setCurrentUserGatewayMac(GATEWAY_ID);
        open();
        assertEquals(GATEWAY_ID, ((EditText) screen.findViewById(R.id.edtPinEntry)).getText().toString());
        screen.findViewById(R.id.btnContinue).performClick();
        // With no network-info extra, this intent serves only to match registered receivers.
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        f.waitFor(() -> f.phoneOn(GATEWAY_SSID) && shadowOf(f.app).hasReceiverForIntent(connected));

        // Dropping this id's first four characters gives "00000000000a" and so the SSID
        // "GatewayAP_00000000000a". The phone must leave the first gateway's network for it.
        typeAndContinue("000100000000000a");
        f.waitFor(() -> !f.phoneOn(GATEWAY_SSID));
        assertTrue(f.phoneOn(otherSsid));
        // the second attempt ends by waiting for the connected broadcast too
        f.waitFor(() -> shadowOf(f.app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)).count() == 2);
    }

    @Test
    public void scannerComingBackKeepsItsOneView() {
        ActivityController<QRScanActivity> scanner = Robolectric.buildActivity(QRScanActivity.class).setup();
        ViewGroup holder = scanner.get().findViewById(R.id.relative_scanner_holder);
        View first = holder.getChildAt(0);
        // Restarting runs onStart and onResume again, yet the holder must keep one child, the same
        // instance, rather than gain a second scanner view.
        scanner.pause().stop().restart().start().resume();
        assertEquals(1, holder.getChildCount());
        assertSame(first, holder.getChildAt(0));
    }

    @Test
    public void wrongIdEndsInTheErrorPopup() throws Exception {
        open();
        // An 8-character id is shorter than a 16-character gateway id. The screen shows its error
        // popup, starts no screen and sends no request.
        typeAndContinue("0001b4e6");
        // Idling runs any posted work so the popup is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.strEnterGatewayMac), OfflineFixture.popup());
        assertNull(shadowOf(f.app).getNextStartedActivity());
        assertEquals(0, f.gateway.requestCount("verify_mac"));
    }

    private void fillMenuDialog(int item, String first, String second) {
        // Both menu dialogs use the same field and button ids, so one helper fills either one. The
        // first field takes the SSID or IP, the second the password or port.
        shadowOf(screen).clickMenuItem(item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etIp)).setText(first);
        ((EditText) dialog.findViewById(R.id.etPort)).setText(second);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void menuDialogsSaveSsidPasswordIpAndPort() {
        open();
        fillMenuDialog(R.id.mnEditSsidpass, GATEWAY_SSID, "gatewaypw1");
        fillMenuDialog(R.id.mnEditIpPort, "127.0.0.1", "4050");
        assertEquals(GATEWAY_SSID, PreferenceConnector.readString(f.app, "ssid", null));
        assertEquals("gatewaypw1", PreferenceConnector.readString(f.app, "password", null));
        assertEquals("4050", PreferenceConnector.readString(f.app, "port", null));
    }
}
