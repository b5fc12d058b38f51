/*
 * Robolectric tests walk the commissioning app's Wi-Fi screens against an OfflineFixture, which
 * holds the application, the shadowed WifiManager and a gateway object that records the SSID,
 * password and requests it receives. Each test builds a screen, feeds scan results through the
 * WifiManager shadow, fires the Wi-Fi enabled broadcast and idles the main looper so the list
 * fills. It then clicks through and checks which activity the fixture saw started and what the
 * gateway recorded. A fresh fixture is made before each test and closed after it, so no state
 * carries from one test to the next.
 */
package com.lansatec.sunsights.commissioningapp.ui.wificonnectivity;

import static com.lansatec.sunsights.commissioningapp.ui.OfflineFixture.GATEWAY_ID;
import static com.lansatec.sunsights.commissioningapp.ui.OfflineFixture.GATEWAY_SSID;
import static com.lansatec.sunsights.commissioningapp.ui.OfflineFixture.HOME_SSID;
import static com.lansatec.sunsights.commissioningapp.ui.OfflineFixture.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.OfflineFixture;
import com.lansatec.sunsights.commissioningapp.ui.gateway_registration.RegisterUserGatewayActivity;
import com.lansatec.sunsights.commissioningapp.ui.gatewaymetercommunication.GatewayOfflineCommunicationActivity;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectivityTest {

    /**
     * Rebuilt for every test by setUp; the tests and scanned() reach the app, the Wi-Fi shadow and
     * the gateway through it.
     */
    private OfflineFixture f;

    @Before
    public void setUp() throws Exception {
        f = new OfflineFixture();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** Wi-Fi reports enabled, the screen scans, and its list fills from the scan results. */
    private RecyclerView scanned(Activity screen) {
        f.app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Delivers the queued broadcast and runs whatever the screen posts on the main thread in
        // reply, so the rows are laid out before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.rvAvailableNetworks);
    }

    /**
     * Reads the SSID label of an attached child row; getChildAt counts only rows currently laid
     * out, so index 0 is the first row shown.
     */
    private static String ssidOfRow(RecyclerView rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.txtSSID)).getText().toString();
    }

    @Test
    public void gatewayNetworkListLeadsToRegistration() throws Exception {
        // Four results: the gateway SSID twice (-70 and -80), the home network at -30 and a second
        // gateway name at -40. The asserts below expect two rows with the -40 one first, so the
        // home network is left out and the repeated gateway SSID shows once.
        shadowOf(f.wifi).setScanResults(List.of(scan(GATEWAY_SSID, -70), scan(HOME_SSID, -30),
                scan("GatewayAP_00000000000a", -40), scan(GATEWAY_SSID, -80)));
        // The extra marks the list as opened from registration; the recreation test uses the same
        // flag and expects back to return there.
        Activity list = Robolectric.buildActivity(SettingWifiListOfGEnergyActivity.class, new Intent()
                .putExtra("is_from_register_user_gateway_activity", true)).setup().get();
        RecyclerView rows = scanned(list);
        assertEquals(2, rows.getChildCount());
        assertEquals("GatewayAP_00000000000a", ssidOfRow(rows, 0));
        assertEquals(GATEWAY_SSID, ssidOfRow(rows, 1));

        // Joins the phone to the gateway network first, then clicks that gateway's row (index 1).
        f.onNetwork(GATEWAY_SSID);
        rows.getChildAt(1).performClick();
        // waitForStart returns the Intent the list started; building the registration screen from
        // it shows the gateway id arriving in the PIN field.
        Intent register = f.waitForStart(RegisterUserGatewayActivity.class);
        Activity screen = Robolectric.buildActivity(RegisterUserGatewayActivity.class, register).setup().get();
        assertEquals(GATEWAY_ID, ((EditText) screen.findViewById(R.id.edtPinEntry)).getText().toString());
        // Registration then moves on by itself to the offline communication screen, after exactly
        // one verify_mac request to the gateway.
        f.waitForStart(GatewayOfflineCommunicationActivity.class);
        assertEquals(1, f.gateway.requestCount("verify_mac"));
    }

    @Test
    public void homeWifiIsGivenToTheGatewayAndThePhoneRejoinsIt() throws Exception {
        // Stores the gateway SSID under the "ssid" preference before the cards open.
        PreferenceConnector.writeString(f.app, "ssid", GATEWAY_SSID);
        f.openCards().findViewById(R.id.cvWiFiConfig).performClick();
        Activity list = Robolectric.buildActivity(SettingWifiListConfigurationActivity.class,
                f.waitForStart(SettingWifiListConfigurationActivity.class)).setup().get();
        RecyclerView rows = scanned(list);
        // With the fixture's scan results only one row remains here, and the connect screen below
        // shows it is the home network.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();

        Activity connect = Robolectric.buildActivity(SettingWifiListConfigurationConnectActivity.class,
                f.waitForStart(SettingWifiListConfigurationConnectActivity.class)).setup().get();
        assertEquals("Network: " + HOME_SSID, ((TextView) connect.findViewById(R.id.txtConnectedNetwork)).getText().toString());
        EditText password = connect.findViewById(R.id.edtPassword);
        password.setText("secret12");
        // Typing the password leaves the connect button enabled.
        assertTrue(connect.findViewById(R.id.btnConnect).isEnabled());
        connect.findViewById(R.id.btnConnect).performClick();

        // Waits until the phone has moved to the home network and the gateway has been given its
        // SSID.
        f.waitFor(() -> f.phoneOn(HOME_SSID) && HOME_SSID.equals(f.gateway.getSsid()));
        assertEquals("secret12", f.gateway.getPassword());
        // the gateway leaves its access point; the phone goes back to it and verifies it again
        f.waitFor(() -> f.phoneOn(GATEWAY_SSID));
        // Called only once the phone is back on the gateway network, before the cards screen is
        // expected again.
        f.gatewayDhcp();
        Intent cards = f.waitForStart(GatewayOfflineCommunicationActivity.class);
        // The cards screen is reopened with is_wifi_configure set, and verify_mac has now been
        // sent twice in total, the second after the phone rejoined.
        assertTrue(cards.getBooleanExtra("is_wifi_configure", false));
        assertEquals(2, f.gateway.requestCount("verify_mac"));
        // The typed password stays in the field through the whole round trip.
        assertFalse(password.getText().toString().isEmpty());
    }

    @Test
    public void screensSurviveRecreationAndListsLeaveNoReceiver() throws Exception {
        // Each controller is set up and then recreated, as on a configuration change, and kept so
        // it can be torn down later.
        ActivityController<SettingWifiListOfGEnergyActivity> gateways = Robolectric.buildActivity(SettingWifiListOfGEnergyActivity.class,
                new Intent().putExtra("is_from_register_user_gateway_activity", true)).setup().recreate();
        ActivityController<SettingWifiListConfigurationActivity> homes = Robolectric.buildActivity(SettingWifiListConfigurationActivity.class).setup().recreate();
        Activity connect = Robolectric.buildActivity(SettingWifiListConfigurationConnectActivity.class,
                new Intent().putExtra("tag_selected_nw", scan(HOME_SSID, -60))).setup().recreate().get();
        // After recreation the connect screen still shows the network from its tag_selected_nw
        // extra.
        assertEquals("Network: " + HOME_SSID, ((TextView) connect.findViewById(R.id.txtConnectedNetwork)).getText().toString());

        // Back from the gateway list returns to registration; back from the home list returns to
        // the offline communication screen.
        gateways.get().onBackPressed();
        f.waitForStart(RegisterUserGatewayActivity.class);
        homes.get().onBackPressed();
        f.waitForStart(GatewayOfflineCommunicationActivity.class);
        // both lists closed before any scan result
        gateways.pause().stop().destroy();
        homes.pause().stop().destroy();
        assertFalse(shadowOf(f.app).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
    }

    @Test
    public void openNetworkIsGivenToTheGateway() throws Exception {
        f.openCards();
        Activity connect = Robolectric.buildActivity(SettingWifiListConfigurationConnectActivity.class, new Intent()
                .putExtra("tag_selected_nw", ShadowScanResult.newInstance(HOME_SSID, "02:00:00:00:00:01", "none", -60, 2412))).setup().get();
        connect.findViewById(R.id.btnConnect).performClick();
        f.waitFor(() -> HOME_SSID.equals(f.gateway.getSsid()));
        // An open network reaches the gateway with an empty password.
        assertEquals("", f.gateway.getPassword());
    }
}
