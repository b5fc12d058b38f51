/*
 * Checks the gateway dashboard's figures as loaded from CloudFixture's data for a few gateways,
 * the MQTT subscription to the site's cloud id, a refresh, a gateway change through the MAC
 * dialog, and recovery from an expired token. DashboardFixture.open and awaitLoaded treat a
 * non-empty connected inverters count as a fully loaded dashboard. That is why tests that load
 * again first clear that field, or wait for some other changed value, before they rely on it.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration;

import static com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.DashboardFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.token.TokenResponse;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtCloud() {
        // Calls CloudFixture.cloud() before each test, ahead of any screen being built.
        CloudFixture.cloud();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheGatewaysFiguresAndSubscribesToItsCloudId() {
        MainActivity activity = open("A0B1C2D3E4F50101");

        // 52800 / 16 = 3300 W; energies in Wh
        assertEquals("3.0 kW", text(activity, R.id.tvActivePower));
        assertEquals("1.84 MWh", text(activity, R.id.tvTotalEnergy));
        assertEquals("412.3 kWh", text(activity, R.id.tvTodayEnergy));
        assertEquals("1.52 MWh", text(activity, R.id.tvThisYearEnergy));
        assertEquals("Green Meadows", text(activity, R.id.tvSiteName));
        assertEquals("Meera Iyer", text(activity, R.id.tvOwnerName));
        assertEquals("Pune", text(activity, R.id.tvCity));
        assertEquals("12 Lake Road", text(activity, R.id.tvAddress));
        assertEquals("Roof East", text(activity, R.id.tvGatewayName));
        assertEquals("A0B1C2D3E4F50101", text(activity, R.id.tvGatewayMac));
        assertEquals(activity.getString(R.string.strOnline), text(activity, R.id.tvGatewayStatus));
        assertEquals("1", text(activity, R.id.tvConnectedMeters));
        assertEquals("2", text(activity, R.id.tvWhiteListedInverters));
        assertEquals("2", text(activity, R.id.tvRegisteredInverters));
        assertEquals("2", text(activity, R.id.tvConnectedInverters));
        // The access token stored in "token_data" also serves as the MQTT client id, so the check
        // is that this session subscribed to the cloud id "CLD-101-1".
        String clientId = new Gson().fromJson(PreferenceConnector.readString(context, "token_data", ""),
                TokenResponse.class).getAccessToken();
        // The subscription follows an MQTT connect that may still be running after the figures
        // appear, so it is waited for.
        CloudFixture.await(() -> CloudFixture.cloud().isSubscribed(clientId, "CLD-101-1"));
    }

    @Test
    public void refreshLoadsTheDashboardAgain() {
        MainActivity activity = open("A0B1C2D3E4F50201");
        ((TextView) activity.findViewById(R.id.tvActivePower)).setText("");
        ((TextView) activity.findViewById(R.id.tvConnectedInverters)).setText("");

        activity.findViewById(R.id.ivRefresh).performClick();
        DashboardFixture.awaitLoaded(activity);

        // These figures came from the refreshed load, since active power had been blanked.
        assertEquals("15.0 kW", text(activity, R.id.tvActivePower));
        assertEquals("Windy Ridge", text(activity, R.id.tvSiteName));
    }

    @Test
    public void changeGatewayLoadsTheOtherGatewaysFigures() {
        MainActivity activity = open("A0B1C2D3E4F50101");

        // Choosing this item shows a dialog fragment and starts no activity, so the returned
        // intent is ignored.
        DashboardFixture.menu(activity, R.id.menuChangeGateway);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(GatewayMacDialogFragment.class.getSimpleName());
        EditText etMac = dialog.requireView().findViewById(R.id.etMac);
        // The dialog opens with the current gateway's MAC already filled in.
        assertEquals("A0B1C2D3E4F50101", etMac.getText().toString());
        // The spaces around the MAC check that the input is trimmed, as the stored "ssid" below
        // shows.
        etMac.setText(" A0B1C2D3E4F50401 ");
        dialog.requireView().findViewById(R.id.btnOk).performClick();
        // Waits for the new site name first: the connected inverters count still holds the old
        // gateway's value, so awaitLoaded alone would pass at once.
        CloudFixture.await(() -> text(activity, R.id.tvSiteName).equals("Harbour View"));
        DashboardFixture.awaitLoaded(activity);

        assertEquals("A0B1C2D3E4F50401", PreferenceConnector.readString(context, "ssid", ""));
        // 72000 / 16 = 4500 W: rounded to 5 kW
        assertEquals("5.0 kW", text(activity, R.id.tvActivePower));
        // Total energy under 1 MWh is shown in kWh, with one decimal.
        assertEquals("730.0 kWh", text(activity, R.id.tvTotalEnergy));
        assertEquals("Terrace", text(activity, R.id.tvGatewayName));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheDashboardLoadsAgain() throws InterruptedException {
        // Resets the cloud and the screens, logs in and stores the gateway, but builds no screen
        // yet.
        DashboardFixture.logIn("A0B1C2D3E4F50101");
        String expired = "{\"access_token\":\"expired-token\",\"token_type\":\"bearer\"}";
        // Overwrites the good token, so the dashboard's first call fails for an expired token.
        PreferenceConnector.writeString(context, "token_data", expired);
        // start() rather than open(): the refresh takes longer than a plain wait on the looper
        // allows.
        MainActivity activity = DashboardFixture.start();

        // the new token is put to use 5 s after the refresh
        for (int i = 0; i < 200 && text(activity, R.id.tvConnectedInverters).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        DashboardFixture.awaitLoaded(activity);

        // The refresh stored a new token over the expired one.
        assertNotEquals(expired, PreferenceConnector.readString(context, "token_data", ""));
        // The refresh did not leave the password in the preferences.
        assertFalse(PreferenceConnector.getPreferences(context).getAll().containsValue("install@123"));
        assertEquals("3.0 kW", text(activity, R.id.tvActivePower));
        assertEquals("Roof East", text(activity, R.id.tvGatewayName));
    }
}
