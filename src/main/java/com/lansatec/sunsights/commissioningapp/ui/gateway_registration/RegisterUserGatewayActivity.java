/*
 * Takes a gateway identifier from the pin entry, a QR scan or an SSID chosen on another screen,
 * turns it into the gateway's Wi-Fi SSID and stores it in preferences. connectToWiFiNetwork runs
 * on a worker thread: it enables Wi-Fi, scans for that SSID, adds a WPA-PSK configuration and
 * registers broadcastReceiver to wait for the join. Once on the target network, callLoginButton
 * starts verifyMacRequest, which checks the DHCP server and opens the socket client shared through
 * CommonUtils. A verified payload opens the offline communication screen; a failed search or join
 * hands over to Wi-Fi settings or the app's own Wi-Fi list.
 */
package com.lansatec.sunsights.commissioningapp.ui.gateway_registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.mivalia.WifiConnectionManager.WifiConnection;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.network.WebServiceClientForSocket;
import com.lansatec.sunsights.commissioningapp.parser.Payload;
import com.lansatec.sunsights.commissioningapp.pinentry.PinEntryView;
import com.lansatec.sunsights.commissioningapp.ui.BaseUIActivity;
import com.lansatec.sunsights.commissioningapp.ui.gatewaymetercommunication.GatewayOfflineCommunicationActivity;
import com.lansatec.sunsights.commissioningapp.ui.wificonnectivity.SettingWifiListOfGEnergyActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Both WifiAction callbacks have empty bodies; the permission result callback drives the
 * permission and GPS dialogs.
 */
public class RegisterUserGatewayActivity extends BaseUIActivity implements ActivityCompat.OnRequestPermissionsResultCallback, WifiConnection.WifiAction {

    private String TAG = RegisterUserGatewayActivity.class.getSimpleName();
    public Context mContext;
    private PinEntryView edtPinEntry;
    /**
     * progressDialog covers the Wi-Fi connection phase and is closed by dismissProgressDialog;
     * dialog covers gateway verification and is closed by mResponseCallback or by the timeout from
     * closeDialogWithTimer.
     */
    private ProgressDialog progressDialog, dialog;
    private LocationManager locationManager;
    private View containerView;
    /**
     * networkSSID is rewritten by each entry path and read by broadcastReceiver to decide whether
     * the joined network is the target; networkPass comes from preferences with a built-in
     * default.
     */
    private String networkSSID, networkPass;
    private WifiManager mWifiManager;
    private
    CommonUtils objCommonUtils;
    private ConnectivityManager connectivityManager;
    /**
     * Created once and reused by every connection attempt; SSID and key are overwritten each time,
     * while key-management bits set earlier stay set.
     */
    private WifiConfiguration objConfiguration = null;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private Handler pdCanceller = new Handler();
    /**
     * Holds the last posted timeout so the next verification can cancel it before arming its own.
     */
    private Runnable progressRunnable;
    /**
     * Read from preferences in initData and handed to the socket client's connect once the DHCP
     * server check passes.
     */
    private String ip, port;
    /**
     * Written by both the worker thread and broadcastReceiver; each reader refreshes it from
     * WifiManager just before use.
     */
    private WifiInfo mWifiInfo;
    /**
     * Broadcast Receiver For Wifi State change
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only by callBroadcastReceiver after a join attempt; it unregisters itself
            // on a connected state or an authentication error, unless the activity is already
            // destroyed.
            String action = intent.getAction();
            // CONNECTIVITY_ACTION is also in the filter but matches neither branch, so those
            // broadcasts are ignored.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info1 = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Disconnected or connecting states fall through with no action, keeping the
                // receiver registered until a connected state arrives.
                if (info1.isConnected()) {
                    /**
                     * Informed user that wifi is connected
                     */
                    mWifiInfo = mWifiManager.getConnectionInfo();
                    // WifiInfo reports the SSID wrapped in double quotes, so they are stripped
                    // before comparing with the bare networkSSID; a connection to any other
                    // network is handled as a failure.
                    if (mWifiInfo.getSSID().replace("\"", "").equals(networkSSID)) {
                        showToastLikePopup(getResources().getString(R.string.strNetworkConnected), false);
                        if (isActivityDestroyed()) return;
                        dismissProgressDialog();
                        unregisterReceiver(this);
                        // Gateway verification starts only now that the device is on the target
                        // network.
                        callLoginButton();
                    } else {
                        dismissProgressDialog();
                        unregisterReceiver(this);
                        // Above Android 9 (API 28) the user picks the network in system Wi-Fi
                        // settings, and request code 100 makes onActivityResult retry the join on
                        // return; on older versions the app's own Wi-Fi list screen takes over and
                        // this activity finishes.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 100);
                        } else {
                            Intent intentForActivity = new Intent(RegisterUserGatewayActivity.this, SettingWifiListOfGEnergyActivity.class);
                            intentForActivity.putExtra(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY, true);
                            startActivity(intentForActivity);
                            finish();
                        }
                    }
                }
            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) &&
                    intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
                // A wrong passphrase reported by the supplicant ends the wait with the same
                // hand-over as joining a different network.
                if (isActivityDestroyed()) return;
                dismissProgressDialog();
                unregisterReceiver(this);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 100);
                } else {
                    Intent intentForActivity = new Intent(RegisterUserGatewayActivity.this, SettingWifiListOfGEnergyActivity.class);
                    intentForActivity.putExtra(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY, true);
                    startActivity(intentForActivity);
                    finish();
                }
            }
        }
    };

    /**
     * Response of Server Socket
     */
    private WebServiceClientForSocket.ResponseCallback mResponseCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload payload) {
            // Only a verified payload moves on; an unverified one just closes the dialog and
            // leaves the user on this screen.
            boolean isVerified = payload.getVerificationStatus();

            Log.d("TESTT", "getVerificationStatus : : " + isVerified);
            try {
                // Any exception from dismissing is only logged, so the verification check below
                // still runs.
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {


                e.printStackTrace();
            }
            if (isVerified) {
                startNewActivity(GatewayOfflineCommunicationActivity.class, false);

            }
        }


        @Override
        public void onError(Boolean isAlteredMode) {
            // Closes both the verification and connection dialogs; the toast goes through
            // runOnUiThread so it shows on the UI thread whichever thread delivers onError.
            dialog.dismiss();
            dismissProgressDialog();
            RegisterUserGatewayActivity.this.
                    runOnUiThread(() ->
                            RegisterUserGatewayActivity.this.showToastLikePopup(
                                    getString(R.string.strInvalidSerialNumber), true));

        }


    };

    /**
     * Called from broadcastReceiver on the main thread and from the connection worker thread; the
     * AsyncTask is created and executed on the UI thread either way. The entry must be exactly
     * serialNumberLength characters, otherwise the invalid-serial message appears.
     */
    private void callLoginButton() {


        // Lowercased so the stored MAC and the socket client always see one case, whatever was
        // typed.
        String deviceID = edtPinEntry.getText().toString().toLowerCase();
        if (deviceID.length() == getResources().getInteger(R.integer.serialNumberLength)) {
            runOnUiThread(() -> {
                verifyMacRequest macRequest = new verifyMacRequest(deviceID);
                macRequest.execute();

            });

        } else
            showToastLikePopup(getResources().getString(R.string.strInvalidSerialNumber), true);
    }

    /**
     * Posts to the UI thread so the worker thread in connectToWiFiNetwork can call it; a null or
     * already hidden dialog is skipped.
     */
    private void dismissProgressDialog() {
        //                Dismiss Progress Dialog

        RegisterUserGatewayActivity.this.
                runOnUiThread(() -> {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                });

    }

    @Override
    protected View getView() {
        // Kept in containerView because initUi looks its views up there.
        containerView = getLayoutInflater().inflate(R.layout.activity_register_user_gateway, null, true);

        return containerView;
    }

    @Override
    protected AppCompatActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUi uses objCommonUtils, which initData sets, so this order is required.
        initData();
        initUi();

        boolean isFromAvailableNetwork = false;
        String selectedNetworkSsid = null;
        // A fresh launch reads the flag and SSID from the intent extras; a recreated activity
        // reads them from saved state, where the flag is stored under the
        // IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY key.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                isFromAvailableNetwork = extras.getBoolean(AppConstance.TAG_IS_FROM_SETTING_LIST_OF_WIFI);
                selectedNetworkSsid = extras.getString(AppConstance.TAG_SELECTED_NETWORK_SSID);
            }
        } else {
            if (savedInstanceState.getSerializable(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY) != null) {
                isFromAvailableNetwork = (Boolean) savedInstanceState.getSerializable(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY);
            }
            if (savedInstanceState.getSerializable(AppConstance.TAG_SELECTED_NETWORK_SSID) != null) {
                selectedNetworkSsid = (String) savedInstanceState.getSerializable(AppConstance.TAG_SELECTED_NETWORK_SSID);
            }
        }
        // Entry from the network list already names the gateway SSID, so the join starts at once
        // without waiting for Continue.
        if (isFromAvailableNetwork) {

            networkSSID = selectedNetworkSsid;
            // Keeps everything after the first ten characters of the SSID; a 22-character SSID
            // leaves 12 characters, which then get the gateway MAC prefix. The SSID must be at
            // least ten characters long.
            String macAddress = networkSSID.substring(10);
            macAddress = getString(R.string.strGatewayMacPrefix) + macAddress;
            // Here the MAC form is stored under the NETWORK_SSID key, while the Continue and QR
            // paths store the SSID form under the same key.
            PreferenceConnector.writeString(this, PreferenceConnector.NETWORK_SSID, macAddress);

            edtPinEntry.setText(macAddress);


            // The join uses the selected SSID itself, not one rebuilt from the MAC.
            connectToWiFiNetwork(networkSSID, networkPass);


        }

        // Runs on every creation, even after a join was started above.
        performPermissionCheck(mContext);

    }


    /**
     * Reads the stored SSID, password, IP and port with fallbacks, and obtains the services the
     * worker thread uses; the Wi-Fi and connectivity managers come from the application context,
     * so they are not tied to this activity instance.
     */
    public void initData() {
        mContext = this;
        objCommonUtils = CommonUtils.getInstance();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        networkSSID = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_SSID, "");
        networkPass = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_PASSWORD, "Solar123456");
        ip = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_IP, AppConstance.DEFAULT_IP);
        port = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_PORT, AppConstance.DEFAULT_PORT);
        setToolbarTitle(false, getResources().getString(R.string.strMainScreenTitle), R.color.colorSettingTitleText, false, R.drawable.ic_notify_me_when_title);


        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        objCommonUtils = CommonUtils.getInstance();
    }

    public void initUi() {
        edtPinEntry = containerView.findViewById(R.id.edtPinEntry);
        // Prefills with the MAC last stored in CommonUtils, which the verifyMacRequest constructor
        // sets.
        edtPinEntry.setText(objCommonUtils.getCurrentUserGatewayMac());

        edtPinEntry.setVisibility(View.VISIBLE);

        AppCompatButton btnContinue = containerView.findViewById(R.id.btnContinue);
        LinearLayout linearLayout = containerView.findViewById(R.id.containerForQRScan);

        setPressAnimationToView(btnContinue);
        setPressAnimationToView(linearLayout);

        linearLayout.setOnClickListener(v -> {
            // Request code 999 is not checked on return; onActivityResult recognises the scan by
            // its result code and extra.
            startActivityForResult(new Intent(mContext, QRScanActivity.class), 999);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });
        btnContinue.setOnClickListener(view -> {
            String deviceID = edtPinEntry.getText().toString().toLowerCase();
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            //Hide the soft keyboard

            if (deviceID.length() == getResources().getInteger(R.integer.serialNumberLength)) {
                networkSSID = edtPinEntry.getText().toString().toLowerCase();
                // Drops the first four characters of the entry and puts the SSID prefix in front;
                // a 16-character entry leaves a 12-character tail. The result is persisted as the
                // SSID and used for the join.
                networkSSID = networkSSID.substring(4);
                networkSSID = getString(R.string.strSsidPrefix) + networkSSID;
                PreferenceConnector.writeString(this, PreferenceConnector.NETWORK_SSID, networkSSID);
                connectToWiFiNetwork(networkSSID, networkPass);
            } else {
                showToastLikePopup(getString(R.string.strEnterGatewayMac), true);
            }

        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, as on a cancelled request, leaves this true and goes on to
        // the GPS check.
        boolean isAllPermissionGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isAllPermissionGranted = false;
                break;
            }
        }
        if (!isAllPermissionGranted) {
            // A single denial is enough to show the retry dialog.
            showPermissionDeniedDialog();
        } else if (!isGPSEnable()) {
            showGPSEnableDailog();
        }
    }

    /**
     * Non-cancelable, so the user must either open location settings or press Cancel.
     */
    public void showGPSEnableDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        builder.setMessage(getString(R.string.strTurnOnGps))
                .setTitle(getString(R.string.strGpsRequired))
                .setCancelable(false)
                .setPositiveButton(R.string.strOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);

                    }
                })
                .setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    public boolean isGPSEnable() {
        // Only the GPS provider counts; network-based location being on does not satisfy this
        // check.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        builder.setMessage(getString(R.string.strAllowRequiredPermissions))
                .setTitle(getString(R.string.strNoPermission))
                .setCancelable(false)
                .setPositiveButton(R.string.strRetry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // recreate runs onCreate again with saved state, which repeats
                        // performPermissionCheck.
                        recreate();

                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scan is recognised by result code and extra rather than by request code 999.
        if (resultCode == QR_SCAN_RESULT_CODE && data != null && data.hasExtra(TAG_QR_RESULT)) {
            String macAddress = data.getStringExtra(TAG_QR_RESULT);
            edtPinEntry.getText().clear();
            // The prefixed MAC is shown; the next lines remove the first four characters of the
            // lowercased text to rebuild the SSID, as the Continue button does.
            edtPinEntry.setText(getString(R.string.strGatewayMacPrefix) + macAddress);
            edtPinEntry.setEnabled(true);

            networkSSID = edtPinEntry.getText().toString().toLowerCase();
            networkSSID = networkSSID.substring(4);

            networkSSID = getString(R.string.strSsidPrefix) + networkSSID;

            PreferenceConnector.writeString(this, PreferenceConnector.NETWORK_SSID, networkSSID);
            try {
                // Blocks the UI thread for one second before the worker thread is started.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connectToWiFiNetwork(networkSSID, networkPass);


        } else if (requestCode == 100) {
            // Returning from Wi-Fi settings opened with code 100 retries the join with the SSID
            // currently held, whatever the user selected there.
            connectToWiFiNetwork(networkSSID, networkPass);
        }


    }


    /**
     * The parameters shadow the fields, so the thread keeps the values passed in even if the
     * fields change meanwhile; broadcastReceiver still compares against the field.
     */
    private void connectToWiFiNetwork(final String networkSSID, final String networkPass) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Posted to the UI thread without waiting, so the dialog can appear after the
                // following steps have begun.
                runOnUiThread(() -> {

                            progressDialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
                            progressDialog.setMessage(getResources().getString(R.string.strConnecting));
                            progressDialog.show();
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        }
                );
                NetworkInfo objNetworkInfo = null;
                try {
                    // Calls setWifiApEnabled through reflection with a null configuration and
                    // false to switch a running hotspot off before joining as a client; if the
                    // method is absent or refuses, the exception is logged and the flow goes on.
                    Method method =
                            mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    method.invoke(mWifiManager, null, false);
                } catch (Exception e) {


                    e.printStackTrace();
                }
                if (!mWifiManager.isWifiEnabled()) {
                    // A successful enable is followed by a ten-second wait for the radio; the
                    // polling loop below then allows about ten seconds more.
                    if (mWifiManager.setWifiEnabled(true)) {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }
                    } else {
                        // Above Android 9 the user is sent to settings to enable Wi-Fi; on older
                        // versions a refused enable falls through to the polling loop.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 100);
                            return;
                        }
                    }
                } else {
                    NetworkInfo networkInfo = null;
                    if (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        networkInfo = connManager.getActiveNetworkInfo();
                    }
                    /**
                     * Is Wi-fi  connected ?
                     */
                    mWifiInfo = mWifiManager.getConnectionInfo();
                    boolean isNetworkConnected = (networkInfo != null) && networkInfo.isConnected();
                    // Already on the target network: the scan and join are skipped and
                    // verification starts directly.
                    if (mWifiInfo != null && isNetworkConnected && mWifiInfo.getSSID().equals("\"" + networkSSID + "\"")) {
                        showToastLikePopup(getResources().getString(R.string.strNetworkConnected), false);
                        dismissProgressDialog();
                        callLoginButton();
                        return;
                    }
                }
                int count = 0;
                // Polls once a second; after ten failed checks, about ten seconds, it gives up
                // with a toast.
                while (!mWifiManager.isWifiEnabled()) {
                    if (count >= 10) {
                        showToastLikePopup("enable takes long time", true);
                        return;
                    }
                    try {

                        Thread.sleep(1000);

                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                    count++;
                }
                /**
                 * Scan for Target Network
                 */
                mWifiManager.startScan();
                // Locks the anonymous Runnable itself, which is new for each call, so separate
                // attempts are not serialised by it.
                synchronized (this) {

                    try {
                        // Seven seconds lets the scan started above fill getScanResults before it
                        // is read; the list can still hold older entries.
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    boolean isTargetNetworkAlive = false;
                    /**
                     *
                     *    Find Target network SSID in network list after scan
                     * */
                    List<ScanResult> scanResultList = mWifiManager.getScanResults();
                    for (int i = 0; i < scanResultList.size(); i++) {
                        ScanResult result = scanResultList.get(i);
                        // ScanResult.SSID carries no quotes, so the bare SSID is compared
                        // directly; the first match ends the loop.
                        if (result.SSID.equals(networkSSID)) {
                            isTargetNetworkAlive = true;
                            break;
                        }
                    }
                    /**
                     *
                     * If target network not found
                     */
                    if (!isTargetNetworkAlive) {
                        // The target is not in range, so the flow hands over exactly as for a
                        // failed join.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 100);
                        } else {
                            Intent intent = new Intent(RegisterUserGatewayActivity.this, SettingWifiListOfGEnergyActivity.class);
                            intent.putExtra(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY, true);
                            startActivity(intent);
                            finish();
                        }
                        return;
                    }


                }
                /**
                 *
                 * Connect to Target network
                 */
                if (objConfiguration == null) {
                    objConfiguration = new WifiConfiguration();

                }
                // Set on every attempt: an earlier attempt may have been for another gateway.
                objConfiguration.SSID = "\"" + networkSSID + "\"";

                objConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                // A quoted pre-shared key marks an ASCII passphrase rather than a hex key,
                // following the WifiConfiguration convention.
                objConfiguration.preSharedKey = "\"" + networkPass + "\"";
                // Checked again after the scan wait; if the device has meanwhile joined the
                // target, verification starts without adding a configuration.
                if (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                    ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    objNetworkInfo = connManager.getActiveNetworkInfo();
                }
                /**
                 * Is Wi-fi  connected ?
                 */
                mWifiInfo = mWifiManager.getConnectionInfo();
                boolean isNetworkConnected = (objNetworkInfo != null) && objNetworkInfo.isConnected();
                if (mWifiInfo != null && isNetworkConnected
                        && mWifiInfo.getSSID().equals("\"" + networkSSID + "\"")) {
                    showToastLikePopup(getResources().getString(R.string.strNetworkConnected), false);
                    dismissProgressDialog();
                    callLoginButton();
                } else {
                    // Removes whichever network is currently connected, not necessarily the
                    // gateway's, before adding the new configuration; -1 means no network is
                    // active.
                    int networkId = mWifiManager.getConnectionInfo().getNetworkId();
                    if (networkId != -1) {
                        mWifiManager.removeNetwork(networkId);
                        mWifiManager.saveConfiguration();
                    }
                    // addNetwork returns -1 on failure, in which case enableNetwork falls back to
                    // a saved configuration with the same SSID.
                    networkId = mWifiManager.addNetwork(objConfiguration);
                    mWifiManager.saveConfiguration();
                    mWifiManager.disconnect();
                    if (enableNetwork(mWifiManager, networkSSID, networkId)) {

                        // enableNetwork was called with disableOthers true, so reconnect can only
                        // join the gateway network.
                        mWifiManager.reconnect();
                        try {
                            // After five seconds the receiver is registered; the outcome comes
                            // from the next network-state or supplicant broadcast.
                            Thread.sleep(5000);
                        } catch (InterruptedException ignored) {
                            ignored.printStackTrace();
                        }

                        callBroadcastReceiver();//Watch the Wi-Fi connection state

                    } else {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 100);
                        } else {
                            Intent intent = new Intent(RegisterUserGatewayActivity.this, SettingWifiListOfGEnergyActivity.class);
                            intent.putExtra(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY, true);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Enable Wi-fi Network with Network Id Or Ssid
     */
    private boolean enableNetwork(WifiManager wifiManager, final String networkSSID, int networkId) {

        // A failed addNetwork (-1) is retried by looking up an already saved configuration with
        // the same quoted SSID; with none found it returns false and the caller hands over to
        // settings or the list screen.
        if (networkId == -1) {

            networkId = getExistingNetworkId(wifiManager, networkSSID);
            if (networkId == -1) {
                return false;
            }
        }
        // Passing true disables every other saved network, so the system does not fall back to one
        // of them.
        return wifiManager.enableNetwork(networkId, true);
    }

    private void callBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Registered on each join attempt that reaches this point; broadcastReceiver unregisters
        // itself when it acts.
        RegisterUserGatewayActivity.this.registerReceiver(broadcastReceiver, intentFilter);
    }


    /**
     * Returns the networkId of the first saved configuration whose quoted SSID matches; a null
     * list or no match gives -1.
     */
    private int getExistingNetworkId(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration existingConfig : configuredNetworks) {
                if (existingConfig.SSID != null && existingConfig.SSID.equals("\"" + ssid + "\"")) {
                    return existingConfig.networkId;
                }
            }
        }
        return -1;
    }

    //Check the connected connection and connected server Ip Address
    private boolean validateServerIP(WifiManager wifiManager, ConnectivityManager connectionManager) {
        // True only when a Wi-Fi network is connected, the radio is enabled and the DHCP server
        // that leased the address equals AppConstance.DEFAULT_IP; the stored ip field is not
        // consulted.
        NetworkInfo info = getNetworkInfo(connectionManager, ConnectivityManager.TYPE_WIFI);
        if (info == null || wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED || !info.isConnected()) {
            return false;
        } else {
            int ipAddress = wifiManager.getDhcpInfo().serverAddress;
            // DhcpInfo keeps the first octet in the lowest byte, so bytes are read from low to
            // high: 0x0101A8C0 gives 192.168.1.1. Locale.UK keeps the digits ASCII for the string
            // comparison.
            String ipString = String.format(Locale.UK, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
            if (!(ipString.equals(AppConstance.DEFAULT_IP))) {

                return false;
            } else
                return true;
        }

    }


    /**
     * On Lollipop and later it returns the first network of the requested type from
     * getAllNetworks, or null when none matches; older versions use the type-based lookup. Any
     * exception is logged and gives null.
     */
    private NetworkInfo getNetworkInfo(ConnectivityManager connectionManager, int networkType) {

        NetworkInfo objNetworkInfo = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectionManager.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo net = connectionManager.getNetworkInfo(network);
                    if (net.getType() == networkType)
                        return net;
                }

            } else {
                objNetworkInfo = connectionManager.getNetworkInfo(networkType);
            }
            return objNetworkInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }


    /**
     * Created and executed on the UI thread by callLoginButton; doInBackground checks the link and
     * starts the socket connection, and the reply arrives through mResponseCallback rather than
     * the task result.
     */
    private class verifyMacRequest extends AsyncTask<Void, Void, Boolean> {

        verifyMacRequest(String mac) {
            // Storing the MAC first lets onPreExecute create the socket client with it.
            objCommonUtils.setCurrentUserGatewayMac(mac);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            dialog.setMessage(getResources().getString(R.string.strDeterminingGatewayState));
            // Shown only while the activity is alive, but always assigned and configured, so
            // mResponseCallback and the timeout have a dialog to check.
            if (!isActivityDestroyed())
                dialog.show();

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // One socket client is shared through CommonUtils; later verifications reuse it and
            // only point its response callback at this activity.
            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                objCommonUtils.setWebServiceClientForSocket(new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseCallback);
            }

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // When checkConnection fails nothing is sent and the dialog is left for the timeout to
            // close.
            if (objCommonUtils.checkConnection(connectivityManager)) {
                RegisterUserGatewayActivity.this.runOnUiThread(() ->{
                dialog.setMessage(mContext.getResources().getString(R.string.strRegisterWithGatewayInAdHocMode));
                });
                // Connects with the stored ip and port only when the DHCP server matches the
                // default gateway IP.
                if (validateServerIP(mWifiManager, connectivityManager)) {

                    objCommonUtils.getWebServiceClientForSocket().connect(ip, port);
                } else {
                    // Runs on the background thread, then hands over to settings or the list
                    // screen like the receiver does.
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 100);
                        return null;
                    }
                    Intent intent = new Intent(RegisterUserGatewayActivity.this, SettingWifiListOfGEnergyActivity.class);
                    intent.putExtra(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY, true);
                    startActivity(intent);
                    finish();
                }
            }
            // The result is always null; outcomes come through mResponseCallback or the timeout.
            return null;


        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cancels any timeout still pending from an earlier verification so only one is armed
            // at a time.
            if (pdCanceller != null && progressRunnable != null)
                pdCanceller.removeCallbacks(progressRunnable);
            // Opens the ten-second window in which mResponseCallback must close the dialog.
            closeDialogWithTimer();

            if (isActivityDestroyed()) return;
        }
    }

    /**
     * Dismiss the progress dialog with a timeout message after 10 seconds
     */
    private void closeDialogWithTimer() {


        // A dialog still showing when this runs means no response or error arrived in time, so it
        // is closed with a timeout message; if mResponseCallback already dismissed it, nothing
        // happens.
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
        // Posted to the main-thread handler, so the dismissal and toast run on the UI thread.
        pdCanceller.postDelayed(progressRunnable, 10000);
    }

    /**
     * Connection state in this activity comes from broadcastReceiver, so the WifiAction callbacks
     * do nothing.
     */
    @Override
    public void onWifiConnected(boolean isSuccess, String service) {

    }

    @Override
    public void onAPConnected(boolean isSuccess, String service) {

    }
}
