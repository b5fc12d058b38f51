/*
 * Checks the gateway backup screen reached from the dashboard's menu. The screen shows the site's
 * name and network id. A backup click shows a spinner and disables the button until the gateway's
 * MQTT reply turns the message to success, with a done mark and a dialog. Other tests cover a
 * backup started while the dashboard is still connecting, a second screen joining a running
 * backup, a destroyed screen, a site that needs replacement, success after a failed reply, and
 * missing site data.
 */
package com.lansatec.sunsights.commissioningapp.ui.gatewayreplacement;

import static com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.DashboardFixture.menu;
import static com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.DashboardFixture.mqttReply;
import static com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.DashboardFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.DashboardFixture;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GatewayBackupActivityTest {

    @Before
    public void pointAtCloud() {
        CloudFixture.cloud();
    }

    private static GatewayBackupActivity start(Intent intent) {
        return DashboardFixture.screen(GatewayBackupActivity.class, intent);
    }

    private static String message(GatewayBackupActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvBackupMessage)).getText().toString();
    }

    @Test
    public void acceptedBackupTurnsToSuccessOnTheGatewaysMqttReply() {
        Intent intent = menu(open("A0B1C2D3E4F50101"), R.id.menuGatewayBackup);
        GatewayBackupActivity activity = start(intent);
        // Both fields are filled from the cloud data for gateway "A0B1C2D3E4F50101" before any
        // click.
        assertEquals("Green Meadows",
                ((TextView) activity.findViewById(R.id.etSiteName)).getText().toString());
        assertEquals("00124B0001010101",
                ((TextView) activity.findViewById(R.id.etNetworkId)).getText().toString());

        activity.findViewById(R.id.btnBackup).performClick();
        CloudFixture.await(() -> activity.findViewById(R.id.spinKit).getVisibility() == View.VISIBLE);
        // While the spinner shows, the button must already be disabled.
        assertFalse(activity.findViewById(R.id.btnBackup).isEnabled());
        String success = activity.getString(R.string.strGatewayBackupSuccess);
        CloudFixture.await(() -> message(activity).equals(success));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivGatewayBackupDone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.spinKit).getVisibility());
        assertEquals(success, DashboardFixture.dialogTitle());
        Button ok = ShadowDialog.getLatestDialog().findViewById(R.id.btnOk);
        // The dialog's OK text must be in colorSetupStateSuccess.
        assertEquals(ContextCompat.getColor(activity, R.color.colorSetupStateSuccess), ok.getCurrentTextColor());
    }

    @Test
    public void backupTakenAsSoonAsTheDashboardHasItsGatewayGetsTheReply() {
        // started as the app starts it: the dashboard subscribes while its MQTT connect may be in flight
        MainActivity dashboard = DashboardFixture.start("A0B1C2D3E4F50101");
        // A non-empty gateway name shows the dashboard has loaded its gateway; the backup then
        // starts with no further wait.
        CloudFixture.await(() -> ((TextView) dashboard.findViewById(R.id.tvGatewayName)).length() > 0);
        GatewayBackupActivity activity = start(menu(dashboard, R.id.menuGatewayBackup));

        activity.findViewById(R.id.btnBackup).performClick();

        String success = activity.getString(R.string.strGatewayBackupSuccess);
        CloudFixture.await(() -> message(activity).equals(success));
    }

    @Test
    public void secondBackupWhileOneRunsShowsAlreadyRunning() throws InterruptedException {
        Intent intent = menu(open("A0B1C2D3E4F50101"), R.id.menuGatewayBackup);
        GatewayBackupActivity first = start(intent);
        first.findViewById(R.id.btnBackup).performClick();
        CloudFixture.await(() -> first.findViewById(R.id.spinKit).getVisibility() == View.VISIBLE);

        // The same intent means the same gateway, so the second screen finds the backup running
        // and shows that message with its own spinner.
        GatewayBackupActivity second = start(intent);
        second.findViewById(R.id.btnBackup).performClick();
        String running = second.getString(R.string.strGatewayBackupAlreadyRunning);
        DashboardFixture.awaitBetweenTasks(() -> message(second).equals(running));
        assertEquals(View.VISIBLE, second.findViewById(R.id.spinKit).getVisibility());

        // both screens wait for the same reply
        String success = second.getString(R.string.strGatewayBackupSuccess);
        CloudFixture.await(() -> message(first).equals(success) && message(second).equals(success));
    }

    @Test
    public void aClosedBackupScreenNoLongerTakesTheReply() {
        Intent intent = menu(open("A0B1C2D3E4F50101"), R.id.menuGatewayBackup);
        ActivityController<GatewayBackupActivity> closed = Robolectric.buildActivity(GatewayBackupActivity.class, intent).setup();
        closed.get().findViewById(R.id.btnBackup).performClick();
        CloudFixture.await(() -> closed.get().findViewById(R.id.spinKit).getVisibility() == View.VISIBLE);
        // The message the screen showed while running is kept, so the test can show it is
        // unchanged after destroy.
        String running = message(closed.get());
        closed.pause().stop().destroy();

        GatewayBackupActivity open = start(intent);
        open.findViewById(R.id.btnBackup).performClick();
        String success = open.getString(R.string.strGatewayBackupSuccess);
        CloudFixture.await(() -> message(open).equals(success));
        assertEquals(running, message(closed.get()));
    }

    @Test
    public void aSiteOfType5GetsTheReplacementNoticeInsteadOfABackup() {
        // For this gateway's site, the click only shows the replacement toast; no spinner appears.
        GatewayBackupActivity activity = start(menu(open("A0B1C2D3E4F50301"), R.id.menuGatewayBackup));
        activity.findViewById(R.id.btnBackup).performClick();

        assertEquals(activity.getString(R.string.strProceedReplacement), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.spinKit).getVisibility());
    }

    @Test
    public void aBackupThatSucceedsAfterAFailedOneShowsTheDoneMark() {
        GatewayBackupActivity activity = start(menu(open("A0B1C2D3E4F50101"), R.id.menuGatewayBackup));
        // The replies are fed straight into onReceivedMQTTPayload without a backup click. A failed
        // one reading "Gateway is offline" comes first, then a successful one, which must still
        // bring the success text and the done mark.
        activity.onReceivedMQTTPayload(mqttReply("GET_NCP_GATEWAY_EEPROM_BACKUP", false, "Gateway is offline"));
        activity.onReceivedMQTTPayload(mqttReply("GET_NCP_GATEWAY_EEPROM_BACKUP", true, activity.getString(R.string.strSuccess)));

        assertEquals(activity.getString(R.string.strGatewayBackupSuccess), message(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivGatewayBackupDone).getVisibility());
    }

    @Test
    public void missingSiteDataBlocksTheBackupWithItsMessage() {
        MainActivity dashboard = DashboardFixture.start("A0B1C2D3E4F5FFFF");
        // This gateway's dashboard load ends in a toast. Waiting for any toast makes sure loading
        // is over before the backup screen opens.
        CloudFixture.await(() -> ShadowToast.getTextOfLatestToast() != null);
        GatewayBackupActivity activity = start(menu(dashboard, R.id.menuGatewayBackup));

        activity.findViewById(R.id.btnBackup).performClick();

        assertEquals(activity.getString(R.string.strCloudIdNotFound), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.spinKit).getVisibility());
        // Both the spinner and the message stay GONE, so the click started no backup.
        assertEquals(View.GONE, activity.findViewById(R.id.tvBackupMessage).getVisibility());
    }
}
