/*
 * Checks the screen where a logged-in installer enters a gateway MAC. A 16-character MAC is stored
 * under "ssid", the main screen is started with it as the "mac" extra, and the screen closes. A
 * shorter MAC gets an error on the field, and nothing is stored or started.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MACVerificationActivityTest {

    private MACVerificationActivity activity;
    private EditText etMac;

    @Before
    public void setUp() {
        // Logs in before the screen is built, with the installer account the dashboard tests also
        // use.
        CloudFixture.logIn(RuntimeEnvironment.getApplication(), "installer", "install@123");
        activity = Robolectric.buildActivity(MACVerificationActivity.class).setup().get();
        etMac = activity.findViewById(R.id.etMac);
    }

    @Test
    public void aGoodMacOpensTheDashboard() {
        etMac.setText("A0B1C2D3E4F50201");
        activity.findViewById(R.id.btnOk).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("A0B1C2D3E4F50201", intent.getStringExtra("mac"));
        // "ssid" is the same key DashboardFixture.logIn writes the gateway MAC to before opening
        // the dashboard.
        assertEquals("A0B1C2D3E4F50201", PreferenceConnector.readString(activity, "ssid", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShortMacIsRefused() {
        etMac.setText("A0B1C2D3");
        activity.findViewById(R.id.btnOk).performClick();

        // The error sits on the EditText itself here, not on a TextInputLayout as on the
        // replacement screen.
        assertEquals(activity.getString(R.string.strMac16Characters), etMac.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A null default proves that no "ssid" entry was written at all.
        assertNull(PreferenceConnector.readString(activity, "ssid", null));
    }
}
