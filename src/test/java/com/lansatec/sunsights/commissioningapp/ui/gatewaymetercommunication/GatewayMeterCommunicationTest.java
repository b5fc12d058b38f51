/*
 * Exercises the offline gateway screens against the OfflineFixture's gateway. Each test starts
 * from the card screen, already connected and verified, sets values on the gateway, then clicks a
 * card or opens CommunicationActivity and waits for the resulting dialog, list or text. Cards show
 * their results in dialogs read by title or view id, and list cards start InverterListActivity.
 * The communication screen loads every item on its own and has a refresh icon per item, and the
 * gateway's per-command request counts confirm how many calls each action made.
 */
package com.lansatec.sunsights.commissioningapp.ui.gatewaymetercommunication;

import static com.lansatec.sunsights.commissioningapp.ui.OfflineFixture.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.OfflineFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GatewayMeterCommunicationTest {

    private OfflineFixture f;
    private GatewayOfflineCommunicationActivity cards;

    @Before
    public void setUp() throws Exception {
        f = new OfflineFixture();
        // openCards returns only after the connection-established dialog is up, so every test
        // begins with that dialog among the shown ones.
        cards = f.openCards();
    }

    @After
    public void tearDown() {
        f.close();
    }

    private void clickCard(int card, int expectedTitle) throws InterruptedException {
        cards.findViewById(card).performClick();
        String title = cards.getString(expectedTitle);
        // Waiting on the dialog title keeps the looper running while the gateway's reply arrives
        // on a background thread.
        f.waitFor(() -> title.equals(dialogText(R.id.tvTitle)));
    }

    @Test
    public void gatewayStatusCard() throws Exception {
        f.gateway.online = false;
        clickCard(R.id.cvGatewayStatus, R.string.strGatewayOffline);
    }

    @Test
    public void energyGenerationCardShowsKiloValues() throws Exception {
        energyCardShows1_5And2_47();
    }

    private void energyCardShows1_5And2_47() throws Exception {
        // The dialog shows each value divided by 1000. 1500 becomes "1.5", and 2468 becomes 2.468,
        // rounded to "2.47".
        f.gateway.activePower = 1500;
        f.gateway.energyToday = 2468;
        cards.findViewById(R.id.cvEnergyGeneration).performClick();
        // Only active power is waited for; total energy is read right after and must already be
        // showing.
        f.waitFor(() -> "1.5".equals(dialogText(R.id.tvActivePower)));
        assertEquals("2.47", dialogText(R.id.tvTotalEnergy));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void energyValuesUnderACommaLocale() throws Exception {
        energyCardShows1_5And2_47();
        Activity screen = Robolectric.buildActivity(CommunicationActivity.class, new Intent(f.app, CommunicationActivity.class)
                .putExtra("after_config", true).putExtra("is_wifi_configure", true)).setup().get();
        f.waitFor(() -> "1.5".equals(text(screen, R.id.tvActivePower)));
        assertEquals("2.47", text(screen, R.id.tvTodayEnergy));
    }

    @Test
    public void inverterStatusCardShowsTheCounts() throws Exception {
        f.gateway.whitelisted = 3;
        f.gateway.registered = 2;
        f.gateway.connected = 1;
        cards.findViewById(R.id.cvInverterStatus).performClick();
        f.waitFor(() -> "3".equals(dialogText(R.id.tvWhiteListedInverters)));
        assertEquals("2", dialogText(R.id.tvRegisteredInverters));
        assertEquals("1", dialogText(R.id.tvConnectedInverters));
    }

    @Test
    public void discoveryStatusCard() throws Exception {
        f.gateway.networkMac = "00:1a:2b:3c:4d:5e";
        clickCard(R.id.cvDiscoveryStatus, R.string.strCommunicationSuccess);
    }

    @Test
    public void disableOfflineCardAfterItsConfirm() throws Exception {
        clickCard(R.id.cvDisableOffline, R.string.strMsgDisableOffline);
        // The first click only asks for confirmation, so the gateway must not be disabled until OK
        // is clicked in that dialog.
        assertTrue(!f.gateway.isOfflineDisabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        f.waitFor(() -> cards.getString(R.string.strOfflineModeDisable).equals(dialogText(R.id.tvTitle)));
        assertTrue(f.gateway.isOfflineDisabled());
    }

    private RecyclerView openList(int card) throws InterruptedException {
        cards.findViewById(card).performClick();
        // Robolectric records the list screen's intent without launching it, so the test builds
        // InverterListActivity from that intent and waits for its first row. If no row appears
        // within 40 s, the wait fails.
        Intent list = f.waitForStart(InverterListActivity.class);
        Activity screen = Robolectric.buildActivity(InverterListActivity.class, list).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rvInverterList);
        f.waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    private static String row(RecyclerView rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.tvInverterId)).getText().toString();
    }

    @Test
    public void whitelistedInverterList() throws Exception {
        f.gateway.whitelistedInverters.addAll(List.of("INV-001", "INV-002"));
        RecyclerView rows = openList(R.id.cvWhiteListInverters);
        assertEquals(2, rows.getChildCount());
        assertEquals("INV-002", row(rows, 1));
        assertEquals(1, f.gateway.requestCount("get_whitelisted_inverters"));
    }

    @Test
    public void connectedInverterList() throws Exception {
        f.gateway.connectedInverters.add("INV-007");
        RecyclerView rows = openList(R.id.cvConnectedInverters);
        assertEquals("INV-007", row(rows, 0));
        assertEquals(1, f.gateway.requestCount("get_connected_inverters"));
    }

    @Test
    public void communicationScreenShowsEachItemAndRefreshesIt() throws Exception {
        f.gateway.activePower = 2000;
        f.gateway.energyToday = 12346;
        f.gateway.whitelisted = 4;
        f.gateway.registered = 3;
        f.gateway.connected = 2;
        Activity screen = Robolectric.buildActivity(CommunicationActivity.class, new Intent(f.app, CommunicationActivity.class)
                .putExtra("after_config", true).putExtra("is_wifi_configure", true)).setup().get();
        // the "connection established" dialog, its buttons in the header's colour
        Dialog established = null;
        // Of all dialogs shown so far, the last MaterialStyledDialog is taken. That is the
        // connection-established one, whose OK text must be in colorPrimaryVeryDark.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof MaterialStyledDialog) established = shown;
        }
        assertEquals(screen.getString(R.string.strConnectionEstablishAgain),
                ((TextView) established.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(ContextCompat.getColor(screen, R.color.colorPrimaryVeryDark),
                ((TextView) established.findViewById(R.id.btnOk)).getCurrentTextColor());
        TextView connected = screen.findViewById(R.id.tvConnectedInverters);
        // Once the connected count reads "2", the other fields are read without further waiting.
        f.waitFor(() -> "2".equals(connected.getText().toString()));
        assertEquals(screen.getString(R.string.strOnline), text(screen, R.id.tvStatus));
        // 2000 shows as "2.0", and 12346 as 12.346 rounded to "12.35".
        assertEquals("2.0", text(screen, R.id.tvActivePower));
        assertEquals("12.35", text(screen, R.id.tvTodayEnergy));
        assertEquals("4", text(screen, R.id.tvWhiteListedInverters));
        assertEquals("3", text(screen, R.id.tvRegisteredInverters));

        f.gateway.online = false;
        refresh(screen, R.id.ivRefreshGatewayStatus, R.id.progressGatewayStatus);
        assertEquals(screen.getString(R.string.strOffline), text(screen, R.id.tvStatus));
        f.gateway.activePower = 500;
        refresh(screen, R.id.ivRefreshActivePower, R.id.progressActivePower);
        // 500 shows as "0.5"; the 1000 below shows as "1.0".
        assertEquals("0.5", text(screen, R.id.tvActivePower));
        f.gateway.energyToday = 1000;
        refresh(screen, R.id.ivRefreshTodayEnergy, R.id.progressTotalEnergy);
        assertEquals("1.0", text(screen, R.id.tvTodayEnergy));
        f.gateway.whitelisted = 5;
        refresh(screen, R.id.ivRefreshWhiteListedInverters, R.id.progressWhitelistedInverters);
        f.gateway.registered = 6;
        refresh(screen, R.id.ivRefreshRegisteredInverters, R.id.progressRegisteredInverters);
        f.gateway.connected = 7;
        refresh(screen, R.id.ivRefreshConnectedInverters, R.id.progressConnectedInverters);
        assertEquals("5", text(screen, R.id.tvWhiteListedInverters));
        assertEquals("6", text(screen, R.id.tvRegisteredInverters));
        assertEquals("7", text(screen, R.id.tvConnectedInverters));
        // Each refresh sends one request. That gives gateway_status 2 (load plus one refresh),
        // generation 3 (load plus the active-power and today-energy refreshes, which share that
        // command) and inverter_status 4 (load plus three refreshes).
        assertEquals(2, f.gateway.requestCount("gateway_status"));
        assertEquals(3, f.gateway.requestCount("generation"));
        assertEquals(4, f.gateway.requestCount("inverter_status"));
    }

    @Test
    public void communicationScreenVerifiesFirstAndTakesOneRefreshAtATime() throws Exception {
        f.gateway.activePower = 2000;
        // Dismissing the dialogs left by openCards means any title checked below comes from this
        // screen.
        for (Dialog shown : ShadowDialog.getShownDialogs()) shown.dismiss();
        Activity screen = Robolectric.buildActivity(CommunicationActivity.class, new Intent(f.app, CommunicationActivity.class)
                .putExtra("after_config", true)).setup().get();
        // Without "is_wifi_configure", the test waits for the connected-inverters bar to hide. It
        // then checks that the screen verified, showing the connection-established title without a
        // progress dialog.
        f.waitFor(() -> !isShowingProgress(screen, R.id.progressConnectedInverters));
        assertTrue(titles().contains(screen.getString(R.string.strConnectionEstablishAgain)));
        assertFalse(progressDialogShown());
        assertEquals(screen.getString(R.string.strOnline), text(screen, R.id.tvStatus));
        assertEquals("2.0", text(screen, R.id.tvActivePower));
        assertEquals(1, f.gateway.requestCount("gateway_status"));

        // a second refresh before the first reply is not sent: the reply would reach its handler
        f.gateway.online = false;
        screen.findViewById(R.id.ivRefreshGatewayStatus).performClick();
        // This click comes before the status reply, so no generation request goes out. Active
        // power keeps "2.0" and the count stays 1 while the status turns offline.
        screen.findViewById(R.id.ivRefreshActivePower).performClick();
        f.waitFor(() -> screen.getString(R.string.strOffline).equals(text(screen, R.id.tvStatus)));
        assertEquals("2.0", text(screen, R.id.tvActivePower));
        assertEquals(1, f.gateway.requestCount("generation"));
    }

    @Test
    public void communicationScreenWithoutWifiSaysSo() throws Exception {
        // With no network at all, the screen must show its please-connect popup and leave both the
        // progress dialog and the status bar hidden.
        shadowOf((ConnectivityManager) f.app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        Activity screen = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
        f.waitFor(() -> screen.getString(R.string.strPleaseConnectToWifi).equals(OfflineFixture.popup()));
        assertFalse(progressDialogShown());
        assertFalse(isShowingProgress(screen, R.id.progressGatewayStatus));
    }

    private static boolean progressDialogShown() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so a dismissed ProgressDialog does not.
            if (shown instanceof ProgressDialog && shown.isShowing()) return true;
        }
        return false;
    }

    private static List<String> titles() {
        List<String> titles = new java.util.ArrayList<>();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs and dialogs without a tvTitle view are skipped.
            View title = shown.isShowing() ? shown.findViewById(R.id.tvTitle) : null;
            if (title != null) titles.add(((TextView) title).getText().toString());
        }
        return titles;
    }

    private static boolean isShowingProgress(Activity screen, int bar) {
        return screen.findViewById(bar).getVisibility() == View.VISIBLE;
    }

    private void refresh(Activity screen, int icon, int progress) throws InterruptedException {
        screen.findViewById(icon).performClick();
        View bar = screen.findViewById(progress);
        // The bar must be visible right after the click, before the looper runs. The wait ends
        // only when it is GONE, not merely INVISIBLE.
        assertEquals(View.VISIBLE, bar.getVisibility());
        f.waitFor(() -> bar.getVisibility() == View.GONE);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
