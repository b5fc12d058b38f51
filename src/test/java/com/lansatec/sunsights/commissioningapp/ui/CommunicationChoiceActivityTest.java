/*
 * Checks where the two buttons of the first screen lead. Online goes to login, the site list or
 * the dashboard, depending on the saved login role and gateway id; offline goes to gateway
 * registration. CloudFixture.cloud() runs before every test, and the logged-in cases add a login
 * and, for the dashboard, an "ssid" preference.
 */
package com.lansatec.sunsights.commissioningapp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.gateway_registration.RegisterUserGatewayActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.MainActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.login.LoginActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.sites.SiteListActivity;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommunicationChoiceActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CloudFixture.cloud();
    }

    /** Opens the first screen, clicks the button and names the screen it started. */
    private String clickOpens(int buttonId) {
        // setup() takes the screen through create, start and resume so its buttons are laid out
        // and clickable. Robolectric records the started intent instead of launching it, and the
        // helper reads that intent back by class name.
        CommunicationChoiceActivity activity = Robolectric.buildActivity(CommunicationChoiceActivity.class).setup().get();
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void onlineGoesToLoginWhenLoggedOut() {
        assertEquals(LoginActivity.class.getName(), clickOpens(R.id.btnOnline));
    }

    @Test
    public void onlineTakesAnInspectorToTheSiteList() {
        CloudFixture.logIn(application, "inspector", "inspect@123");
        assertEquals(SiteListActivity.class.getName(), clickOpens(R.id.btnOnline));
    }

    @Test
    public void onlineTakesAnotherRoleWithAGatewayMacToTheDashboard() {
        CloudFixture.logIn(application, "installer", "install@123");
        // The "ssid" preference holds a 16-character gateway id here; together with the installer
        // login it must lead to the dashboard.
        PreferenceConnector.writeString(application, "ssid", "A0B1C2D3E4F50201");
        assertEquals(MainActivity.class.getName(), clickOpens(R.id.btnOnline));
    }

    @Test
    public void offlineGoesToRegistration() {
        assertEquals(RegisterUserGatewayActivity.class.getName(), clickOpens(R.id.btnOffline));
    }
}
