/*
 * Presents a card menu that talks to a gateway over a shared socket client and shows each reply in
 * a styled dialog. Each query card starts an AsyncTask. Its onPreExecute shows a progress dialog
 * and points the single WebServiceClientForSocket held by CommonUtils at that task's response
 * callback. Its doInBackground sends a command built by DataWriter, and its onPostExecute arms a
 * seven-second timeout. The matching ResponseCallback receives the reply, dismisses the progress
 * dialog and passes Payload fields to showDialog, showEnergyDialog or showInverterDialog. All
 * tasks share the dialog field, the client's current callback and the pending timeout, so only the
 * most recent request is tracked.
 */
package com.lansatec.sunsights.commissioningapp.ui.gatewaymetercommunication;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.network.WebServiceClientForSocket;
import com.lansatec.sunsights.commissioningapp.parser.BaseParser;
import com.lansatec.sunsights.commissioningapp.parser.DataParser;
import com.lansatec.sunsights.commissioningapp.parser.DataWriter;
import com.lansatec.sunsights.commissioningapp.parser.Payload;
import com.lansatec.sunsights.commissioningapp.ui.BaseUIActivity;
import com.lansatec.sunsights.commissioningapp.ui.gateway_registration.RegisterUserGatewayActivity;
import com.lansatec.sunsights.commissioningapp.ui.wificonnectivity.SettingWifiListConfigurationActivity;
import com.lansatec.sunsights.commissioningapp.ui.wificonnectivity.SettingWifiListOfGEnergyActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Extends BaseUIActivity, which supplies mContext, setToolbarTitle, startNewActivity,
 * showToastLikePopup, setPressAnimationToView and isActivityDestroyed; getView and
 * getCurrentActivity are the overrides it calls back into.
 */
public class GatewayOfflineCommunicationActivity extends BaseUIActivity {

    /**
     * Gateway status values compared with Payload.getGatewayStatus() in the status callback; a
     * reply with any other value gets no dialog.
     */
    private final int CODE_IS_OFFLINE = 0;
    private final int CODE_IS_ONLINE = 1;

    /**
     * Codes passed to showDialog as denotingCode, deciding whether cancel shows and what OK does;
     * both discovery codes hide cancel and make OK only close the dialog.
     */
    private final int CODE_DISCOVERY_STATUS_SUCCESS = 1;
    private final int CODE_DISCOVERY_STATUS_FAIL = 2;

    /**
     * CODE_DISABLE_OFFLINE_PERMISSION is the only code that shows cancel and whose OK starts
     * disableOfflineMode; the success code after it only confirms.
     */
    private final int CODE_DISABLE_OFFLINE_PERMISSION = 3;
    private final int CODE_DISABLE_OFFLINE_SUCCESS = 4;

    /**
     * Used both when the caller reports Wi-Fi was configured and when verifyMacRequest's reply
     * confirms the gateway.
     */
    private final int CODE_CONNECTION_ESTABLISH_SUCCESS = 5;

    private static final String TAG = GatewayOfflineCommunicationActivity.class.getSimpleName();

    private DataWriter objDataWriter;
    private CommonUtils objCommonUtils;
    private CardView cvGatewayStatus;
    private CardView cvEnergyGeneration;
    private CardView cvInverterStatus;
    private CardView cvDiscoveryStatus;
    private CardView cvWiFiConfig;
    private CardView cvDisableOffline;
    private CardView cvWhiteListInverters;
    private CardView cvConnectedInverters;

    /**
     * Progress dialog shared by every task: each onPreExecute replaces it, and the callbacks and
     * the timeout runnable dismiss whichever one is current at that moment.
     */
    private ProgressDialog dialog;
    /**
     * The timeout runnable last scheduled by closeDialogWithTimer, kept so the next task's
     * onPostExecute can remove it before arming a new one.
     */
    private Runnable progressRunnable;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    /**
     * Read from preferences in initData, falling back to the AppConstance defaults; only
     * verifyMacRequest uses them, to connect the socket.
     */
    private String ip;
    private String port;
    private View containerView;

    /**
     * Source of the TAG_ command strings that the cards hand to their tasks.
     */
    private BaseParser mBaseParser = DataParser.getInstance();

    /**
     * Rounds to at most two fraction digits and drops trailing zeros; Locale.US fixes '.' as the
     * separator so Double.parseDouble can read the text back. For example 2.4567 becomes "2.46"
     * and 3.0 becomes "3", which parses to 3.0 and displays as "3.0".
     */
    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUi runs first so the cards are bound before initData may start a request at startup.
        initUi();
        initData();
    }

    @Override
    protected View getView() {
        // Keeps the inflated card layout in containerView as well as returning it to the base
        // class.
        containerView = getLayoutInflater().inflate(R.layout.layout_card_style, null, true);
        return containerView;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void initData() {
        // Must be set before any task runs, because every progress dialog and every callback
        // Handler is built from mContext.
        mContext = this;
        objCommonUtils = CommonUtils.getInstance();
        objDataWriter = new DataWriter();

        setToolbarTitle(false, getResources().getString(R.string.strSetup),
                R.color.colorSettingTitleText, false, R.drawable.ic_gateway_24dp);

        // Both managers come from the application context and are reused by each task's connection
        // check and by validateServerIP.
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        ip = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_IP, AppConstance.DEFAULT_IP);
        port = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_PORT, AppConstance.DEFAULT_PORT);

        // IS_WIFI_CONFIGURE matters only when AFTER_CONFIG is true; without AFTER_CONFIG the
        // screen opens without sending anything.
        Boolean isWiFiConfigure = getIntent().getBooleanExtra(AppConstance.IS_WIFI_CONFIGURE, false);

        // After configuration, a configured Wi-Fi shows the success dialog at once with no network
        // round trip; otherwise verifyMacRequest reconnects and waits for the gateway's
        // verification reply.
        if (getIntent().getBooleanExtra(AppConstance.AFTER_CONFIG, false)) {
            if (isWiFiConfigure) {
                showDialog(getString(R.string.strConnectionEstablishAgain), R.color.colorPrimaryVeryDark
                        , getDrawable(R.drawable.ic_communicate_arrows_white_32dp),
                        CODE_CONNECTION_ESTABLISH_SUCCESS);
            } else {
                // Passes the MAC already held by CommonUtils; the task's constructor stores it
                // again before onPreExecute reads it.
                new verifyMacRequest(objCommonUtils.getCurrentUserGatewayMac()).execute();
            }
        }
    }

    public void initUi() {
        cvGatewayStatus = findViewById(R.id.cvGatewayStatus);
        cvEnergyGeneration = findViewById(R.id.cvEnergyGeneration);
        cvInverterStatus = findViewById(R.id.cvInverterStatus);
        cvDiscoveryStatus = findViewById(R.id.cvDiscoveryStatus);
        cvWiFiConfig = findViewById(R.id.cvWiFiConfig);
        cvDisableOffline = findViewById(R.id.cvDisableOffline);
        cvWhiteListInverters = findViewById(R.id.cvWhiteListInverters);
        cvConnectedInverters = findViewById(R.id.cvConnectedInverters);

        // Gives every card the base class press animation before its click listener is attached.
        setPressAnimationToView(cvGatewayStatus);
        setPressAnimationToView(cvEnergyGeneration);
        setPressAnimationToView(cvInverterStatus);
        setPressAnimationToView(cvDiscoveryStatus);
        setPressAnimationToView(cvWiFiConfig);
        setPressAnimationToView(cvDisableOffline);
        setPressAnimationToView(cvWhiteListInverters);
        setPressAnimationToView(cvConnectedInverters);

        // Each of the four query cards builds a new task with its own command tag per tap, because
        // an AsyncTask instance can be executed only once.
        cvGatewayStatus.setOnClickListener(v -> new checkGatewayStatus(mBaseParser.TAG_GATEWAY_STATUS).execute());

        cvEnergyGeneration.setOnClickListener(v -> new getEnergyGeneration(mBaseParser.TAG_CURRENT_GENERATION).execute());

        cvInverterStatus.setOnClickListener(v -> new getInverterStatus(mBaseParser.TAG_INVERTER_STATUS).execute());

        cvDiscoveryStatus.setOnClickListener(v -> new checkDiscoveryStatus(mBaseParser.TAG_DISCOVERY_STATUS).execute());

        // Wi-Fi configuration and the two inverter lists open other screens and send nothing to
        // the gateway from here.
        cvWiFiConfig.setOnClickListener(v -> startNewActivity(SettingWifiListConfigurationActivity.class, false));

        // Disabling offline mode asks first: the permission code makes the dialog's OK button
        // start disableOfflineMode.
        cvDisableOffline.setOnClickListener(v -> showDialog(getString(R.string.strMsgDisableOffline), R.color.colorLightRed,
                getDrawable(R.drawable.ic_cloud_off_black_24dp), CODE_DISABLE_OFFLINE_PERMISSION));

        // Both inverter cards open InverterListActivity; only the INVERTERS_FLAG extra tells it
        // which list to show.
        cvWhiteListInverters.setOnClickListener(v -> {
            Intent intent = new Intent(GatewayOfflineCommunicationActivity.this, InverterListActivity.class);
            intent.putExtra(AppConstance.INVERTERS_FLAG, AppConstance.WHITE_LIST_INVERTERS);
            startActivity(intent);
        });

        cvConnectedInverters.setOnClickListener(v -> {
            Intent intent = new Intent(GatewayOfflineCommunicationActivity.this, InverterListActivity.class);
            intent.putExtra(AppConstance.INVERTERS_FLAG, AppConstance.CONNECTED_INVERTERS);
            startActivity(intent);
        });
    }

    /**
     * Asks for the gateway status. The reply reaches mResponseGatewayStatusCallback, not
     * onPostExecute, which only arms the timeout.
     */
    private class checkGatewayStatus extends AsyncTask<Void, Void, Boolean> {

        private String command;

        checkGatewayStatus(String command) {
            this.command = command;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before the background step. It is shown only while the
            // activity is alive, but it is always stored so the callbacks and the timeout can
            // dismiss it.
            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            dialog.setMessage(getResources().getString(R.string.strCheckGatewayConnection));
            if (!isActivityDestroyed())
                dialog.show();
            // With cancelling disabled, neither a back press nor an outside touch closes it, so
            // only a reply callback or the timeout removes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // The socket client is shared through CommonUtils. It is created with this task's
            // callback on first use and rerouted to it otherwise. This must happen before
            // doInBackground sends, or the reply would go to whichever callback was set last.
            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                objCommonUtils.setWebServiceClientForSocket(
                        new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseGatewayStatusCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseGatewayStatusCallback);
            }
        }

        @Override
        protected Boolean doInBackground(Void... gatewayMac) {
            // Without a connection nothing is sent and no reply comes, so the timeout armed in
            // onPostExecute closes the dialog with a timeout popup.
            if (objCommonUtils.checkConnection(connectivityManager)) {

                // DataWriter turns the tag into the wire command; every task in this class that
                // sends a command uses formGatewayCheckStatusCommand.
                String sendGetStatusCommand = objDataWriter.formGatewayCheckStatusCommand(this.command);

                objCommonUtils.getWebServiceClientForSocket().sendData(sendGetStatusCommand);
            }
            // Always null; onPostExecute does not read the value.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
            // Removes the previous task's pending timeout so an older timer cannot close this
            // task's dialog early, then closeDialogWithTimer arms a fresh seven-second one.
            if (pdCanceller != null && progressRunnable != null)
                pdCanceller.removeCallbacks(progressRunnable);

            closeDialogWithTimer();
            if (isActivityDestroyed()) {
            }
        }
    }

    /**
     * Same flow as checkGatewayStatus with TAG_CURRENT_GENERATION; the reply is handled by
     * mResponseGetEnergyGenerationCallback.
     */
    private class getEnergyGeneration extends AsyncTask<Void, Void, Boolean> {

        private String command;

        getEnergyGeneration(String command) {
            this.command = command;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            dialog.setMessage(getResources().getString(R.string.strGetEnergyGeneration));
            if (!isActivityDestroyed())
                dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // Routes the shared client's replies to the energy callback before the command goes
            // out.
            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                objCommonUtils.setWebServiceClientForSocket(
                        new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseGetEnergyGenerationCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseGetEnergyGenerationCallback);
            }
        }

        @Override
        protected Boolean doInBackground(Void... gatewayMac) {
            if (objCommonUtils.checkConnection(connectivityManager)) {
                String sendGetStatusCommand = objDataWriter.formGatewayCheckStatusCommand(this.command);

                objCommonUtils.getWebServiceClientForSocket().sendData(sendGetStatusCommand);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
            if (pdCanceller != null && progressRunnable != null)
                pdCanceller.removeCallbacks(progressRunnable);

            closeDialogWithTimer();
            if (isActivityDestroyed()) {

            }
        }
    }

    /**
     * Same flow for inverter counts; mResponseGetInverterStatusCallback reads the reply.
     */
    private class getInverterStatus extends AsyncTask<Void, Void, Boolean> {

        private String command;

        getInverterStatus(String command) {
            this.command = command;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            dialog.setMessage(getResources().getString(R.string.strGetInverterInformation));
            if (!isActivityDestroyed())
                dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                objCommonUtils.setWebServiceClientForSocket(
                        new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseGetInverterStatusCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseGetInverterStatusCallback);
            }
        }

        @Override
        protected Boolean doInBackground(Void... gatewayMac) {
            if (objCommonUtils.checkConnection(connectivityManager)) {

                String sendGetStatusCommand = objDataWriter.formGatewayCheckStatusCommand(this.command);

                objCommonUtils.getWebServiceClientForSocket().sendData(sendGetStatusCommand);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
            if (pdCanceller != null && progressRunnable != null)
                pdCanceller.removeCallbacks(progressRunnable);

            closeDialogWithTimer();
            if (isActivityDestroyed()) {

            }
        }
    }

    /**
     * Same flow for discovery status; mResponseDiscoveryStatusCallback judges the result by the
     * network MAC in the reply.
     */
    private class checkDiscoveryStatus extends AsyncTask<Void, Void, Boolean> {

        private String command;

        checkDiscoveryStatus(String command) {
            this.command = command;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            dialog.setMessage(getResources().getString(R.string.strCheckDiscoveryStatus));
            if (!isActivityDestroyed())
                dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                objCommonUtils.setWebServiceClientForSocket(
                        new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseDiscoveryStatusCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseDiscoveryStatusCallback);
            }
        }

        @Override
        protected Boolean doInBackground(Void... gatewayMac) {
            if (objCommonUtils.checkConnection(connectivityManager)) {
                String sendGetStatusCommand = objDataWriter.formGatewayCheckStatusCommand(this.command);
                objCommonUtils.getWebServiceClientForSocket().sendData(sendGetStatusCommand);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
            if (pdCanceller != null && progressRunnable != null)
                pdCanceller.removeCallbacks(progressRunnable);

            closeDialogWithTimer();
            if (isActivityDestroyed()) {

            }
        }
    }

    /**
     * Sends the disable-offline command chosen in the permission dialog. Unlike the query tasks,
     * it reroutes the callback before building its progress dialog; both steps still run on the UI
     * thread before sending.
     */
    private class disableOfflineMode extends AsyncTask<Void, Void, Boolean> {

        private String command;

        disableOfflineMode(String command) {
            this.command = command;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                objCommonUtils.setWebServiceClientForSocket(
                        new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseDisableOfflineModeCallback)
                );
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseDisableOfflineModeCallback);
            }

            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            dialog.setMessage(getResources().getString(R.string.strPleaseWait));
            if (!isActivityDestroyed())
                dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... gatewayMac) {
            if (objCommonUtils.checkConnection(connectivityManager)) {
                // The message change is posted to the UI thread because doInBackground runs on a
                // worker thread while the dialog belongs to the UI thread.
                GatewayOfflineCommunicationActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Only the TAG_DISABLE_OFFLINE command swaps in the disable message; any
                        // other command keeps the generic wait text.
                        if (command.equals(mBaseParser.TAG_DISABLE_OFFLINE)) {
                            dialog.setMessage(mContext.getResources().getString(R.string.strDisableOfflineMode));
                        }
                    }
                });

                String sendGetStatusCommand = objDataWriter.formGatewayCheckStatusCommand(this.command);
                objCommonUtils.getWebServiceClientForSocket().sendData(sendGetStatusCommand);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
            if (pdCanceller != null && progressRunnable != null)
                pdCanceller.removeCallbacks(progressRunnable);

            closeDialogWithTimer();
            if (isActivityDestroyed()) {

            }
        }
    }

    /**
     * Reconnects the shared socket client to ip and port after configuration, but only when the
     * Wi-Fi's DHCP server address matches AppConstance.DEFAULT_IP.
     */
    private class verifyMacRequest extends AsyncTask<Void, Void, Boolean> {

        verifyMacRequest(String macAddress) {
            // Runs on the caller's thread at construction, before execute, so onPreExecute creates
            // or reroutes the client for this MAC.
            objCommonUtils.setCurrentUserGatewayMac(macAddress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                objCommonUtils.setWebServiceClientForSocket(
                        new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseVerifyMacCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseVerifyMacCallback);
            }

            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            dialog.setMessage(getResources().getString(R.string.strDeterminingGatewayState));
            if (!isActivityDestroyed())
                dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... gatewayMac) {
            // If checkConnection fails, no connect is tried and only the timeout from
            // onPostExecute clears the progress dialog.
            if (objCommonUtils.checkConnection(connectivityManager)) {
                // On a match, connect opens the socket and the verification reply arrives in
                // mResponseVerifyMacCallback. On a mismatch, validateServerIP has already shown a
                // popup. The Wi-Fi list screen then opens with
                // IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY set to true, and this screen finishes.
                if (validateServerIP(wifiManager, connectivityManager)) {
                    objCommonUtils.getWebServiceClientForSocket()
                            .connect(ip, port);
                } else {
                    dialog.dismiss();
                    Intent intent = new Intent(GatewayOfflineCommunicationActivity.this, SettingWifiListOfGEnergyActivity.class);
                    intent.putExtra(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY, true);
                    startActivity(intent);
                    finish();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
            if (pdCanceller != null && progressRunnable != null)
                pdCanceller.removeCallbacks(progressRunnable);

            closeDialogWithTimer();
            if (isActivityDestroyed()) {

            }
        }
    }

    /**
     * Any exception from the guarded dismiss is printed and does not stop the status handling that
     * follows.
     */
    private final WebServiceClientForSocket.ResponseCallback mResponseGatewayStatusCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload objPayload) {

            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Worked case: status 0 shows the red offline dialog, 1 shows the online dialog, and
            // any other value only dismisses the progress dialog.
            int gatewayStatus = objPayload.getGatewayStatus();

            switch (gatewayStatus) {
                case CODE_IS_OFFLINE:
                    // Both branches pass the literal 1, so showDialog treats them like a discovery
                    // result: cancel hidden, OK only closes. Dialog creation is posted to the UI
                    // thread.
                    runOnUiThread(() -> showDialog(getString(R.string.strGatewayOffline), R.color.colorLightRed,
                            getDrawable(R.drawable.ic_gateway_24dp), 1));
                    break;
                case CODE_IS_ONLINE:
                    runOnUiThread(() -> showDialog(getString(R.string.strGatewayOnline), R.color.colorPrimaryVeryDark,
                            getDrawable(R.drawable.ic_gateway_24dp), 1));
                    break;
            }
        }

        // On any error, the progress dialog is dismissed at once. Two seconds later, on the main
        // looper, a connection-break popup shows and RegisterUserGatewayActivity starts. The
        // energy, inverter, discovery and disable callbacks repeat this handling.
        @Override
        public void onError(Boolean isConnectionBreak) {
            dialog.dismiss();

            Handler handler = new Handler(mContext.getMainLooper());
            handler.postDelayed(() -> {
                showToastLikePopup(getString(R.string.strConnectionBreakError), true);
                startNewActivity(RegisterUserGatewayActivity.class, false);
            }, 2000);
        }
    };

    private final WebServiceClientForSocket.ResponseCallback mResponseGetEnergyGenerationCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload objPayload) {

            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both readings are divided by AppConstance.UNIT_HIGHEST and rounded through df, then
            // parsed back to double so the display carries at most two decimals.
            int CurrentActivePower = objPayload.getActivePower();
            int TotalEnergy = objPayload.getEtoday();

            double activePower = Double.parseDouble(df.format(CurrentActivePower / AppConstance.UNIT_HIGHEST));
            double totalEnergy = Double.parseDouble(df.format(TotalEnergy / AppConstance.UNIT_HIGHEST));
            // Only the two rounded values cross to the UI thread for showEnergyDialog.
            GatewayOfflineCommunicationActivity.this.runOnUiThread(() -> showEnergyDialog(String.valueOf(activePower),
                    String.valueOf(totalEnergy)));
        }

        @Override
        public void onError(Boolean isConnectionBreak) {
            dialog.dismiss();

            Handler handler = new Handler(mContext.getMainLooper());
            handler.postDelayed(() -> {
                showToastLikePopup(getString(R.string.strConnectionBreakError), true);
                startNewActivity(RegisterUserGatewayActivity.class, false);
            }, 2000);
        }
    };

    private final WebServiceClientForSocket.ResponseCallback mResponseGetInverterStatusCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload objPayload) {

            // The counts are read before the dismiss and sent as strings. The count dialog is
            // posted 500 ms later on the main looper instead of being shown at once.
            int whiteListed = objPayload.getWhitelisted();
            int registered = objPayload.getRegistered();
            int connected = objPayload.getConnected();

            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Handler handler = new Handler(mContext.getMainLooper());
            handler.postDelayed(() -> showInverterDialog(String.valueOf(whiteListed), String.valueOf(registered),
                    String.valueOf(connected)), 500);
        }

        @Override
        public void onError(Boolean isConnectionBreak) {
            dialog.dismiss();

            Handler handler = new Handler(mContext.getMainLooper());
            handler.postDelayed(() -> {
                showToastLikePopup(getString(R.string.strConnectionBreakError), true);
                startNewActivity(RegisterUserGatewayActivity.class, false);
            }, 2000);
        }
    };

    private final WebServiceClientForSocket.ResponseCallback mResponseDiscoveryStatusCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload objPayload) {

            String networkMac = objPayload.getNetworkMac();

            // A missing or empty network MAC means the communication failed.
            if (networkMac != null && !networkMac.equals(getString(R.string.strEmptyNetworkMac))) {
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both outcomes dismiss the progress dialog first. Success passes
                // CODE_DISCOVERY_STATUS_SUCCESS, so cancel is hidden and OK only closes.
                runOnUiThread(() -> showDialog(getString(R.string.strCommunicationSuccess), R.color.colorPrimaryVeryDark,
                        getDrawable(R.drawable.ic_communicate_arrows_white_32dp), CODE_DISCOVERY_STATUS_SUCCESS));
            } else {
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(() -> showDialog(getString(R.string.strCommunicationFail), R.color.colorLightRed,
                        getDrawable(R.drawable.ic_cloud_off_black_24dp), CODE_DISCOVERY_STATUS_FAIL));
            }
        }

        @Override
        public void onError(Boolean isConnectionBreak) {
            dialog.dismiss();

            Handler handler = new Handler(mContext.getMainLooper());
            // Uses an anonymous Runnable where the other callbacks use a lambda; the delayed popup
            // and navigation are the same.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastLikePopup(getString(R.string.strConnectionBreakError), true);
                    startNewActivity(RegisterUserGatewayActivity.class, false);
                }
            }, 2000);
        }
    };

    private final WebServiceClientForSocket.ResponseCallback mResponseDisableOfflineModeCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload objPayload) {

            // Only a true status dismisses the progress dialog and shows the success dialog. On
            // false nothing happens here, so the seven-second timeout later closes the dialog with
            // the timeout popup.
            Boolean disableOfflineStatus = objPayload.getReturnStatus();
            if (disableOfflineStatus) {
                dialog.dismiss();

                GatewayOfflineCommunicationActivity.this.runOnUiThread(() -> showDialog(getString(R.string.strOfflineModeDisable),
                        R.color.colorLightRed, getDrawable(R.drawable.ic_cloud_off_black_24dp), CODE_DISABLE_OFFLINE_SUCCESS));
            }
        }

        @Override
        public void onError(Boolean isConnectionBreak) {
            dialog.dismiss();

            Handler handler = new Handler(mContext.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastLikePopup(getString(R.string.strConnectionBreakError), true);
                    startNewActivity(RegisterUserGatewayActivity.class, false);
                }
            }, 2000);
        }
    };

    private final WebServiceClientForSocket.ResponseCallback mResponseVerifyMacCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload objPayload) {
            // The progress dialog is dismissed whatever the status; only true shows the connection
            // dialog, so a false reply leaves the screen without a message.
            Boolean verifyStatus = objPayload.getVerificationStatus();

            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (verifyStatus) {
                runOnUiThread(() -> showDialog(getString(R.string.strConnectionEstablishAgain), R.color.colorPrimaryVeryDark
                        , getDrawable(R.drawable.ic_communicate_arrows_white_32dp), CODE_CONNECTION_ESTABLISH_SUCCESS));
            }
        }

        @Override
        public void onError(Boolean isConnectionBreak) {
            dialog.dismiss();

            // Unlike the other error handlers, the popup shows at once and only the navigation
            // waits two seconds. new Handler() is created inside runOnUiThread, so it posts to the
            // main looper.
            runOnUiThread(() -> {
                showToastLikePopup(getString(R.string.strConnectionBreakError), true);

                new Handler().postDelayed(() -> startNewActivity(RegisterUserGatewayActivity.class, false), 2000);
            });
        }
    };

    /**
     * Builds a MaterialStyledDialog around layout_dialog, and denotingCode picks the buttons.
     * Worked case: CODE_DISABLE_OFFLINE_PERMISSION shows cancel, and OK starts disableOfflineMode
     * before the dialog closes.
     */
    public void showDialog(String title, int headerColor, Drawable icon, int denotingCode) {

        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog, null);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        Button ok = dialogView.findViewById(R.id.btnOk);
        Button cancel = dialogView.findViewById(R.id.btnCancel);

        // The codes share one number space with the literal 1 used by the status callback. For a
        // code outside these branches, the cancel button keeps its layout visibility.
        if (denotingCode == CODE_DISCOVERY_STATUS_SUCCESS || denotingCode == CODE_DISCOVERY_STATUS_FAIL) {
            cancel.setVisibility(View.GONE);
        } else if (denotingCode == CODE_DISABLE_OFFLINE_PERMISSION) {
            cancel.setVisibility(View.VISIBLE);
        } else if (denotingCode == CODE_DISABLE_OFFLINE_SUCCESS || denotingCode == CODE_CONNECTION_ESTABLISH_SUCCESS) {
            cancel.setVisibility(View.GONE);
        }

        // This local dialog hides the progress-dialog field, so the dismisses in the listeners
        // below close only this styled dialog.
        MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(this)
                .setHeaderColor(headerColor)
                .setIcon(icon)
                .setCustomView(dialogView)
                .withIconAnimation(false)
                .setCancelable(true)
                .autoDismiss(true)
                .build();

        // Every branch reaches the final dismiss, so OK always closes the dialog. For the
        // permission code, the task starts first and shows its own progress dialog.
        ok.setOnClickListener(v -> {
            if (denotingCode == CODE_DISCOVERY_STATUS_SUCCESS || denotingCode == CODE_DISCOVERY_STATUS_FAIL) {
                dialog.dismiss();
            } else if (denotingCode == CODE_DISABLE_OFFLINE_PERMISSION) {
                new disableOfflineMode(mBaseParser.TAG_DISABLE_OFFLINE).execute();
            } else if (denotingCode == CODE_DISABLE_OFFLINE_SUCCESS || denotingCode == CODE_CONNECTION_ESTABLISH_SUCCESS) {
                dialog.dismiss();
            }
            dialog.dismiss();
        });

        // Cancel only closes the dialog; it never sends anything.
        cancel.setOnClickListener(view12 -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Fills dialog_energy_generation with the two preformatted strings; cancel is hidden, leaving
     * OK as the visible button that closes it.
     */
    public void showEnergyDialog(String activePower, String totalEnergy) {

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_energy_generation, null);

        TextView energy_value_active_power = dialogView.findViewById(R.id.tvActivePower);
        TextView energy_value_total_energy = dialogView.findViewById(R.id.tvTotalEnergy);

        energy_value_active_power.setText(activePower);
        energy_value_total_energy.setText(totalEnergy);

        Button ok = dialogView.findViewById(R.id.btnOk);
        Button cancel = dialogView.findViewById(R.id.btnCancel);
        cancel.setVisibility(View.GONE);

        MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(this)
                .setHeaderColor(R.color.colorPrimaryDark)
                .setIcon(R.drawable.ic_green_energy)
                .setCustomView(dialogView)
                .withIconAnimation(false)
                .setCancelable(true)
                .autoDismiss(true)
                .build();

        ok.setOnClickListener(v -> dialog.dismiss());

        cancel.setOnClickListener(view12 -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The three arguments fill tvWhiteListedInverters, tvRegisteredInverters and
     * tvConnectedInverters in order.
     */
    public void showInverterDialog(String whiteListed, String registered, String connected) {

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_inverter_count, null);

        TextView whiteListInv = dialogView.findViewById(R.id.tvWhiteListedInverters);
        TextView registeredInvValue = dialogView.findViewById(R.id.tvRegisteredInverters);
        TextView connectedInvValue = dialogView.findViewById(R.id.tvConnectedInverters);

        whiteListInv.setText(whiteListed);
        registeredInvValue.setText(registered);
        connectedInvValue.setText(connected);

        Button ok = dialogView.findViewById(R.id.btnOk);
        Button cancel = dialogView.findViewById(R.id.btnCancel);
        // Cancel is hidden as in showEnergyDialog; its listener is still attached but cannot be
        // reached by tapping.
        cancel.setVisibility(View.GONE);

        MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(this)
                .setHeaderColor(R.color.colorPrimaryDark)
                .setIcon(R.drawable.ic_inverter_24dp)
                .setCustomView(dialogView)
                .withIconAnimation(false)
                .setCancelable(true)
                .autoDismiss(true)
                .build();

        ok.setOnClickListener(v -> dialog.dismiss());

        cancel.setOnClickListener(view12 -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Returns true only when Wi-Fi is enabled, a Wi-Fi network is connected and the DHCP server
     * address equals AppConstance.DEFAULT_IP. Each failing check shows a popup asking the user to
     * connect to Wi-Fi or to the gateway.
     */
    private boolean validateServerIP(WifiManager wifiManager, ConnectivityManager connectivityManager) {

        boolean returnStatus = false;

        NetworkInfo wifi = getNetworkInfo(connectivityManager, ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && wifi.isConnected()) {

            DhcpInfo d = wifiManager.getDhcpInfo();
            // Reads the bytes from low to high, taking the first octet from the low byte. Example:
            // 0x0101A8C0 gives 192.168.1.1. The & 0xff mask keeps the top byte positive although
            // >> carries the sign, and the fixed locale keeps %d in ASCII digits.
            String gatewayIP = String.format(Locale.UK, "%d.%d.%d.%d",
                    (d.serverAddress & 0xff), (d.serverAddress >> 8 & 0xff), (d.serverAddress >> 16 & 0xff), (d.serverAddress >> 24 & 0xff));

            if (gatewayIP.equals(AppConstance.DEFAULT_IP)) {
                returnStatus = true;
            } else {
                showToastLikePopup(getResources().getString(R.string.strPleaseConnectToGateway), true);
            }

        } else {
            showToastLikePopup(getResources().getString(R.string.strPleaseConnectToWifi), true);
        }
        return returnStatus;
    }

    /**
     * On Lollipop and newer, scans all networks and returns the first whose type matches; older
     * versions use the per-type lookup. No match or any exception yields null, which
     * validateServerIP treats as no Wi-Fi.
     */
    private NetworkInfo getNetworkInfo(ConnectivityManager cm, int networkType) {

        NetworkInfo requiredNetworkInfo = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = cm.getAllNetworks();
                for (Network mNetwork : networks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(mNetwork);
                    if (networkInfo.getType() == networkType) {
                        requiredNetworkInfo = networkInfo;
                        break;
                    }
                }
            } else {
                requiredNetworkInfo = cm.getNetworkInfo(networkType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requiredNetworkInfo;
    }

    /**
     * Created with the no-argument constructor when the activity is instantiated on the main
     * thread, so the timeouts run there. Each onPostExecute removes the previously stored runnable
     * before scheduling another.
     */
    private final Handler pdCanceller = new Handler();

    /**
     * Schedules a check 7000 ms out. If a reply already dismissed the dialog, isShowing is false
     * and nothing happens; otherwise the dialog closes with a request-timeout popup. Example: a
     * reply after eight seconds finds the dialog already closed and still shows its result dialog.
     */
    private void closeDialogWithTimer() {
        progressRunnable = () -> {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    showToastLikePopup(getString(R.string.strRequestTimeout), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        pdCanceller.postDelayed(progressRunnable, 7000);
    }

    @Override
    protected AppCompatActivity getCurrentActivity() {
        return this;
    }
}
