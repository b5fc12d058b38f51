/*
 * Drives the gateway replacement screen end to end against CloudFixture, always starting from the
 * dashboard of an existing gateway as DashboardFixture opens it. dashboard() loads that gateway
 * and, when asked, takes a backup first; replace() then opens the replacement screen from the
 * dashboard menu, types the new MAC and presses the button, leaving each test to wait for the
 * outcome. Tests follow the screen's branches: a refused MAC, a returned result, a wait for the
 * gateway's MQTT reply, an exported inverter list, error dialogs, an unreachable cloud, and the
 * code 32 paths to a backup or a forced replacement. The dashboard field and the stored intent
 * carry state from the helpers into each test.
 */
package com.lansatec.sunsights.commissioningapp.ui.gatewayreplacement;

import static com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.DashboardFixture.clickDialogOk;
import static com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.DashboardFixture.dialogTitle;
import static com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.DashboardFixture.menu;
import static com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.DashboardFixture.mqttReply;
import static com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.DashboardFixture.open;
import static com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.DashboardFixture.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.MainActivity;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GatewayReplacementActivityTest {

    /**
     * Set by dashboard() and read by replace(), so dashboard() must run before replace() in every
     * test.
     */
    private MainActivity dashboard;
    /**
     * Kept because ShadowActivity.receiveResult matches a result to the intent it was started
     * with; the result-passing test hands this same intent back.
     */
    private Intent replacementIntent;

    @Before
    public void pointAtCloud() {
        CloudFixture.cloud();
    }

    /**
     * The dashboard of gatewayMac; with backUp, a backup of the gateway taken on its screen first.
     */
    private void dashboard(String gatewayMac, boolean backUp) {
        // Opens the dashboard and waits until it has loaded, so the menu is there to be used.
        dashboard = open(gatewayMac);
        if (backUp) {
            // menu() returns the intent that the backup menu item started, and screen() builds the
            // backup activity from it.
            GatewayBackupActivity backup = screen(GatewayBackupActivity.class, menu(dashboard, R.id.menuGatewayBackup));
            backup.findViewById(R.id.btnBackup).performClick();
            String success = backup.getString(R.string.strGatewayBackupSuccess);
            // Waits for the success text so the backup is finished before any replacement is asked
            // for; with backUp the request takes another path than without it, as the code 32 test
            // shows for the same gateway and new MAC.
            CloudFixture.await(() -> text(backup, R.id.tvBackupMessage).equals(success));
        }
    }

    /**
     * Returns as soon as the button is clicked; callers wait for whatever the screen does next.
     */
    private GatewayReplacementActivity replace(String newMac) {
        replacementIntent = menu(dashboard, R.id.menuGatewayReplacement);
        GatewayReplacementActivity activity = screen(GatewayReplacementActivity.class, replacementIntent);
        ((EditText) activity.findViewById(R.id.etNewGatewayMac)).setText(newMac);
        activity.findViewById(R.id.btnGatewayReplacement).performClick();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitDialog(String title) {
        // dialogTitle() gives null while the latest dialog has no title view, and
        // title.equals(null) is false, so the wait goes on until the right dialog is up.
        CloudFixture.await(() -> title.equals(dialogTitle()));
    }

    @Test
    public void newMacOfWrongLengthIsRefused() {
        // The new MAC has 8 characters against the 16 that strMac16Characters asks for.
        dashboard("A0B1C2D3E4F50101", false);
        GatewayReplacementActivity activity = replace("A0B1C2D3");

        assertEquals(activity.getString(R.string.strMac16Characters),
                ((TextInputLayout) activity.findViewById(R.id.tilNewGatewayMac)).getError().toString());
        // The result message stays hidden, so the refused MAC never reached the point of reporting
        // an outcome.
        assertEquals(View.GONE, activity.findViewById(R.id.tvReplacementMessage).getVisibility());
    }

    @Test
    public void siteType3ReturnsTheNewMacAndTheDashboardLoadsForIt() {
        dashboard("A0B1C2D3E4F50201", false);
        GatewayReplacementActivity activity = replace("A0B1C2D3E4F5F001");
        CloudFixture.await(activity::isFinishing);
        // The screen finishes with RESULT_OK and does not start the dashboard itself; the test
        // below delivers the result by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Robolectric does not pass results between separately built activities, so the
        // replacement's code and intent are fed to the dashboard as its onActivityResult.
        shadowOf(dashboard).receiveResult(replacementIntent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        // The dashboard reloads for the MAC carried in the result and then shows that gateway's
        // name.
        CloudFixture.await(() -> text(dashboard, R.id.tvGatewayMac).equals("A0B1C2D3E4F5F001"));
        assertEquals("Mill Gate", text(dashboard, R.id.tvGatewayName));
    }

    @Test
    public void waitForTheGatewayEndsWithItsMqttReply() {
        // Takes the backup first; without it the same gateway and new MAC end in the take-backup
        // dialog instead.
        dashboard("A0B1C2D3E4F50101", true);
        GatewayReplacementActivity activity = replace("A0B1C2D3E4F5F001");
        // The spinner shows that the screen is now waiting on the gateway.
        CloudFixture.await(() -> activity.findViewById(R.id.spinKit).getVisibility() == View.VISIBLE);

        awaitDialog(activity.getString(R.string.strGatewayReplacementCompleted));
        assertEquals(activity.getString(R.string.strGatewayReplacementSuccess), text(activity, R.id.tvReplacementMessage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivGatewayReplacementDone).getVisibility());
        // Pressing OK on the completion dialog opens the dashboard for the new MAC, passed as the
        // "mac" extra.
        clickDialogOk();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A0B1C2D3E4F5F001", next.getStringExtra("mac"));
    }

    @Test
    public void siteType5ExportsTheInverterListToAnXlsFile() throws IOException {
        dashboard("A0B1C2D3E4F50301", false);
        GatewayReplacementActivity activity = replace("A0B1C2D3E4F5F002");
        awaitDialog(activity.getString(R.string.strForceGatewayReplacementSuccess));

        // The export is written under the app's external files directory in a Commissioning
        // folder.
        File file = new File(activity.getExternalFilesDir(null), "Commissioning/Inverters.xls");
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
            Sheet sheet = workbook.getSheet(activity.getString(R.string.strInverterList));
            // Row 0 holds the header, and each row after it holds one inverter MAC in its first
            // cell.
            assertEquals(activity.getString(R.string.strInverterMacId), sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("00124B00030A0001", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("00124B00030A0002", sheet.getRow(2).getCell(0).getStringCellValue());
        }
        // OK on the success dialog goes on to the dashboard for the new MAC, as after a normal
        // replacement.
        clickDialogOk();
        assertEquals("A0B1C2D3E4F5F002", shadowOf(activity).getNextStartedActivity().getStringExtra("mac"));
    }

    @Test
    public void handledErrorCodeShowsItsDialog() {
        dashboard("A0B1C2D3E4F50101", false);
        GatewayReplacementActivity activity = replace("A0B1C2D3E4F5F003");

        // The title names the new MAC, so the message was built for this request and not taken
        // from a fixed string.
        awaitDialog("Gateway A0B1C2D3E4F5F003 is offline");
        Button ok = ShadowDialog.getLatestDialog().findViewById(R.id.btnOk);
        // Error dialogs are marked by a light red OK button.
        assertEquals(ContextCompat.getColor(activity, R.color.colorLightRed), ok.getCurrentTextColor());
    }

    @Test
    public void anUnreachableCloudIsToldAndTheScreenStays() {
        dashboard("A0B1C2D3E4F50101", false);
        CloudFixture.down();
        try {
            GatewayReplacementActivity activity = replace("A0B1C2D3E4F5F001");
            // The screen reports a failed call with a toast and stays open rather than finishing.
            CloudFixture.await(() -> ShadowToast.getLatestToast() != null);
            assertFalse(activity.isFinishing());
        } finally {
            // Puts the cloud back even when an assertion above fails.
            CloudFixture.up();
        }
    }

    @Test
    public void aReplacementThatSucceedsAfterAFailedOneShowsTheDoneMark() {
        dashboard("A0B1C2D3E4F50101", false);
        GatewayReplacementActivity activity = screen(GatewayReplacementActivity.class, menu(dashboard, R.id.menuGatewayReplacement));
        // Both replies are fed straight into the MQTT callback, a failure first and then a
        // success, with no request sent.
        activity.onReceivedMQTTPayload(mqttReply("SET_NCP_GATEWAY_EEPROM_BACKUP", false, "Restore failed"));
        activity.onReceivedMQTTPayload(mqttReply("SET_NCP_GATEWAY_EEPROM_BACKUP", true, activity.getString(R.string.strSuccess)));

        // A failed reply does not block a later successful one: the success message and the done
        // mark both appear.
        assertEquals(activity.getString(R.string.strGatewayReplacementSuccess), text(activity, R.id.tvReplacementMessage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivGatewayReplacementDone).getVisibility());
    }

    @Test
    public void code32WithoutBackupOffersTheBackupScreen() {
        dashboard("A0B1C2D3E4F50101", false);
        GatewayReplacementActivity activity = replace("A0B1C2D3E4F5F001");
        // With no backup, the code 32 answer asks the user to take one.
        awaitDialog(activity.getString(R.string.strTakeBackup));

        clickDialogOk();
        // OK moves to the backup screen with the site's cloud id, network id and installation type
        // as extras, and closes the replacement screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GatewayBackupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CLD-101-1", next.getStringExtra("cloudId"));
        assertEquals("00124B0001010101", next.getStringExtra("networkId"));
        assertEquals(1, next.getIntExtra("siteInstallationType", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void code32ForOfflineGatewayLeadsToForcedReplacement() {
        dashboard("A0B1C2D3E4F50102", false);
        GatewayReplacementActivity activity = replace("A0B1C2D3E4F5F002");
        awaitDialog(activity.getString(R.string.strForceReplacement));
        // This dialog offers a cancel button as well as OK.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).getVisibility());

        clickDialogOk();
        // A second warning must be confirmed before the forced replacement goes ahead.
        awaitDialog(activity.getString(R.string.strForceBackupWarning));
        clickDialogOk();
        awaitDialog(activity.getString(R.string.strForceGatewayReplacementSuccess));
        // The forced replacement wrote the new MAC into the second gateway entry of site 101 in
        // the cloud's data.
        assertEquals("A0B1C2D3E4F5F002", CloudFixture.cloud().site(101).getAsJsonArray("gateways")
                .get(1).getAsJsonObject().get("macId").getAsString());
    }
}
