/*
 * Checks the login screen against CloudFixture. A good login shows a dialog, marks the user as
 * logged in and, after a 5 s pause, goes to the site list for an inspector or to MAC verification
 * for any other role. Empty fields, a wrong password and an unreachable cloud each end in a toast,
 * and nothing is started.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.MACVerificationActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.sites.SiteListActivity;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() {
        CloudFixture.cloud();
        // The screen is built after the cloud is obtained and before each test types anything.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and presses login without waiting; callers wait for the toast or dialog
     * that follows.
     */
    private void logIn(String userName, String password) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in and waits out the screen's 5 s pause; returns the screen it went on to. */
    private String logInAndGo(String userName, String password) {
        logIn(userName, password);
        // The dialog appears only on a successful login, ahead of the pause.
        CloudFixture.await(() -> ShadowDialog.getLatestDialog() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        assertTrue(PreferenceConnector.readBoolean(activity, "is_logged", false));
        // Whatever the login stores, the password is not among the preference values.
        assertFalse(PreferenceConnector.getPreferences(activity).getAll().containsValue(password));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void inspectorGoesToTheSiteList() {
        assertEquals(SiteListActivity.class.getName(), logInAndGo("inspector", "inspect@123"));
        // The role read from the login is stored under "current_user".
        assertEquals(7, PreferenceConnector.readInteger(activity, "current_user", -1));
    }

    @Test
    public void anotherRoleGoesToMacVerification() {
        assertEquals(MACVerificationActivity.class.getName(), logInAndGo("installer", "install@123"));
        assertEquals(3, PreferenceConnector.readInteger(activity, "current_user", -1));
    }

    @Test
    public void emptyUserNameOrPasswordStopsWithItsMessage() {
        logIn("", "inspect@123");
        assertEquals(activity.getString(R.string.strUsernameRequired), ShadowToast.getTextOfLatestToast());
        // A password of one space counts as missing, so it is trimmed before the check.
        logIn("inspector", " ");
        assertEquals(activity.getString(R.string.strPasswordRequired), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt started another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("inspector", "wrong");
        CloudFixture.await(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the server's message text as is.
        assertEquals("Bad credentials", ShadowToast.getTextOfLatestToast());
        // A failed login leaves "is_logged" unset.
        assertFalse(PreferenceConnector.readBoolean(activity, "is_logged", false));
    }

    @Test
    public void withTheCloudDownItAsksToCheckTheConnection() {
        CloudFixture.down();
        try {
            logIn("inspector", "inspect@123");
            CloudFixture.await(() -> ShadowToast.getLatestToast() != null);
            // A failed connection gets its own message rather than a server text.
            assertEquals(activity.getString(R.string.strCheckInternetConnection), ShadowToast.getTextOfLatestToast());
        } finally {
            // Brings the cloud back up even when an assertion above fails.
            CloudFixture.up();
        }
    }
}
