/*
 * Sends the Wi-Fi network picked on an earlier screen to a gateway, moves the phone onto that
 * network, and can later rejoin the gateway's own network. A Connect tap runs
 * GatewayWifiConfiguration, which sends the SSID and password as a JSON message over the socket
 * client kept in the CommonUtils instance. On success the one-argument connectToWiFiNetwork joins
 * the chosen network. If the socket reports an error, the two-argument version rejoins the gateway
 * network stored in preferences on a worker thread and then runs verifyMacRequest.
 * verifyMacRequest checks that the DHCP server is the gateway and reconnects the socket, and
 * mResponseCallback then opens the next screen. The two callbacks take turns on the one shared
 * client through setResponseCallback, and the progressDialog and dialog fields are replaced and
 * dismissed across these steps.
 */
package com.lansatec.sunsights.commissioningapp.ui.wificonnectivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.network.WebServiceClientForSocket;
import com.lansatec.sunsights.commissioningapp.parser.DataParser;
import com.lansatec.sunsights.commissioningapp.parser.Payload;
import com.lansatec.sunsights.commissioningapp.ui.BaseUIActivity;
import com.lansatec.sunsights.commissioningapp.ui.gateway_registration.RegisterUserGatewayActivity;
import com.lansatec.sunsights.commissioningapp.ui.gatewaymetercommunication.GatewayOfflineCommunicationActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SettingWifiListConfigurationConnectActivity extends BaseUIActivity {

    private String TAG = SettingWifiListConfigurationConnectActivity.class.getSimpleName();
    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * progressDialog covers the configure and connect steps. dialog covers the gateway-state check
     * and is created in onCreate, so verifyMacRequest can call isShowing on it before it has ever
     * been shown.
     */
    private ProgressDialog progressDialog, dialog;
    private AppCompatTextView txtConnectedNetwork;
    /**
     * Comes from the intent extras or the saved state. onCreate dereferences it without a null
     * check, so callers must always supply it. A capabilities value of "none" is treated as an
     * open network.
     */
    private ScanResult selectedWifiNetwork = null;
    private TextInputEditText edtPassword;
    private AppCompatButton btnConnect;
    private View containerView;
    private String ip;
    private String port;
    /**
     * These are the gateway network's SSID and password from preferences, not the user's chosen
     * network. Both connection retries rejoin this network. When no password is stored, a fixed
     * fallback is used.
     */
    private String networkSSID, networkPass;
    private ConnectivityManager connectivityManager;
    private CommonUtils objCommonUtils;
    private WifiInfo mWifiInfo;
    /**
     * Shared between the connect methods. A value set by an earlier call is reused by the
     * one-argument connectToWiFiNetwork instead of being rebuilt.
     */
    private WifiConfiguration objConfiguration = null;
    /**
     * Picks the back-navigation target. When true, GatewayWifiConfiguration sends nothing to the
     * gateway.
     */
    private boolean isFromRegisterUserGateway = false;

    @Override
    protected View getView() {
        // The layout is inflated with a null root, so the attach flag has no effect. onCreate
        // finds all its views inside containerView.
        containerView = getLayoutInflater().inflate(R.layout.activity_setting_wifi_connect, null, true);
        return containerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = SettingWifiListConfigurationConnectActivity.this;
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
        ip = PreferenceConnector.readString(SettingWifiListConfigurationConnectActivity.this, PreferenceConnector.NETWORK_IP, AppConstance.DEFAULT_IP);
        port = PreferenceConnector.readString(SettingWifiListConfigurationConnectActivity.this, PreferenceConnector.NETWORK_PORT, AppConstance.DEFAULT_PORT);
        networkSSID = PreferenceConnector.readString(SettingWifiListConfigurationConnectActivity.this, PreferenceConnector.NETWORK_SSID, "");
        networkPass = PreferenceConnector.readString(SettingWifiListConfigurationConnectActivity.this, PreferenceConnector.NETWORK_PASSWORD, "Solar123456");

        objCommonUtils = CommonUtils.getInstance();

        setToolbarTitle(false, getResources().getString(R.string.strWifiSetting), R.color.colorSettingTitleText, true, R.drawable.ic_wifi_title);

        txtConnectedNetwork = containerView.findViewById(R.id.txtConnectedNetwork);
        edtPassword = containerView.findViewById(R.id.edtPassword);
        btnConnect = containerView.findViewById(R.id.btnConnect);

        setPressAnimationToView(btnConnect);

        // A fresh launch reads the extras. A missing extras bundle leaves the network null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                isFromRegisterUserGateway = false;
                this.selectedWifiNetwork = null;
            } else {
                isFromRegisterUserGateway = extras.getBoolean(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY);
                this.selectedWifiNetwork = extras.getParcelable(AppConstance.TAG_SELECTED_NW);
            }
        } else {
            // On restore the register flag, stored as a Serializable Boolean, and the network are
            // read back.
            isFromRegisterUserGateway = (Boolean) savedInstanceState.getSerializable(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY);
            this.selectedWifiNetwork = savedInstanceState.getParcelable(AppConstance.TAG_SELECTED_NW);
        }


        // An open network hides the password field and enables Connect at once. A secured one
        // keeps Connect disabled until the watcher below sees enough characters.
        if (selectedWifiNetwork.capabilities.equalsIgnoreCase("none")) {
            edtPassword.setVisibility(View.INVISIBLE);
            btnConnect.setEnabled(true);
        } else {
            edtPassword.setVisibility(View.VISIBLE);
            btnConnect.setEnabled(false);

            edtPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Connect is enabled only at or above R.integer.passwordLength. For example,
                    // with a length of 8, typing 7 characters keeps the button disabled and the
                    // 8th enables it.
                    if (s.length() >= getResources().getInteger(R.integer.passwordLength)) {
                        btnConnect.setEnabled(true);
                    } else {
                        btnConnect.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // Both branches hand the SSID and a password to GatewayWifiConfiguration. The phone only
        // changes networks after that task finishes.
        btnConnect.setOnClickListener(view -> {
            if (!selectedWifiNetwork.capabilities.equalsIgnoreCase("none")) {
                String password = edtPassword.getText().toString();
                // The watcher normally keeps Connect disabled for short input, so this check only
                // catches an empty field that got past it.
                if (TextUtils.isEmpty(password)) {
                    edtPassword.setError(getResources().getString(R.string.strPasswordRequired));
                    edtPassword.requestFocus();
                } else {
                    new GatewayWifiConfiguration(selectedWifiNetwork.SSID, password).execute();
                }
            } else {
                // An open network needs no password.
                new GatewayWifiConfiguration(selectedWifiNetwork.SSID, "").execute();
            }
        });

        // The selected SSID is inserted into the title's format string.
        txtConnectedNetwork.setText(String.format(getResources().getString(R.string.strWifiNetworkName), selectedWifiNetwork.SSID));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these back when the screen is recreated, for example after a rotation.
        outState.putSerializable(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY, isFromRegisterUserGateway);
        outState.putParcelable(AppConstance.TAG_SELECTED_NW, selectedWifiNetwork);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the flag chooses between the registration screen and
        // the offline communication screen.
        super.onBackPressed();
        if (isFromRegisterUserGateway) {
            startNewActivity(RegisterUserGatewayActivity.class, true);
        } else {
            startNewActivity(GatewayOfflineCommunicationActivity.class, false);
        }
    }

    /**
     * Joins the selected network on the phone with the given password. It turns off the hotspot
     * and turns Wi-Fi on, forgets any saved entry for the same SSID, and sets key management from
     * the capabilities. It then adds and enables the network, reconnects, and shows a Connecting
     * dialog. Nothing in this method dismisses that dialog.
     */
    private void connectToWiFiNetwork(String networkPass) {
        String networkSSID = selectedWifiNetwork.SSID;
        String networkCapability = selectedWifiNetwork.capabilities.toLowerCase();

        // Turn off the hotspot so that WiFi can be enabled
        try {
            // setWifiApEnabled is reached by reflection. Any failure, such as a missing method or
            // a permission error, is printed and ignored, so the Wi-Fi steps still run.
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(mWifiManager, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //enabling the Wifi Manager i.e. turning the WiFi on
        mWifiManager.setWifiEnabled(true);

        // A blank SSID stops here, after Wi-Fi has been turned on but before any configuration
        // changes.
        if (TextUtils.isEmpty(networkSSID.trim())) {
            return;
        }

        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration w : list) {
                //If the network SSID is already configured, remove it
                if (w.SSID == null)
                    continue;
                // Saved configurations keep the SSID inside double quotes. For example, the
                // network Home is matched against the string "Home" with its quotes.
                if (w.SSID.equals("\"" + networkSSID + "\"")) {
                    mWifiManager.removeNetwork(w.networkId);
                    mWifiManager.saveConfiguration();
                    // The removed entry's object is kept as the base for the new configuration, so
                    // its earlier settings carry over.
                    objConfiguration = w;
                    break;
                }
            }
        }

        // A new configuration is built only when no saved entry matched and no earlier call left
        // one in the field.
        if (objConfiguration == null) {
            objConfiguration = new WifiConfiguration();
            objConfiguration.SSID = "\"" + networkSSID + "\"";
        }

        //Handle Open Network connection
        if (networkCapability.equalsIgnoreCase("none")) {
            objConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (networkCapability.contains("wpa") || networkCapability.contains("wpa2")) {
            objConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            objConfiguration.preSharedKey = "\"" + networkPass + "\"";
        } else if (networkCapability.contains("wep")) {
            objConfiguration.wepKeys[0] = "\"" + networkPass + "\"";
            objConfiguration.wepTxKeyIndex = 0;
            objConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            objConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        }

        // addNetwork returns -1 on failure, and enableNetwork then falls back to a lookup by SSID.
        int networkId = mWifiManager.addNetwork(objConfiguration);
        mWifiManager.saveConfiguration();
        mWifiManager.disconnect();

        if (enableNetwork(networkSSID, networkId)) {
            mWifiManager.reconnect();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

            progressDialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            progressDialog.setMessage(getResources().getString(R.string.strConnecting));
            progressDialog.show();
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A -1 id is replaced by the id of a saved network with the same SSID. If none exists, the
     * result is false. Otherwise WifiManager.enableNetwork is called with attemptConnect set to
     * true.
     */
    private boolean enableNetwork(String networkSSID, int networkId) {
        if (networkId == -1) {
            networkId = getExistingNetworkId(networkSSID);
            if (networkId == -1)
                return false;
        }
        return mWifiManager.enableNetwork(networkId, true);
    }

    /**
     * Returns the id of the first saved configuration whose quoted SSID matches. It returns -1
     * when none matches or the list is null.
     */
    private int getExistingNetworkId(String SSID) {
        //Get existing networks
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {

            for (WifiConfiguration existingConfig : configuredNetworks) {
                if (existingConfig.SSID == null)
                    continue;
                if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                    return existingConfig.networkId;
                }
            }
        }
        return -1;
    }

    /**
     * Rejoins the given network, which is the gateway's network from preferences, on a new thread
     * because it sleeps for several seconds. It shows a dialog, turns on Wi-Fi or skips ahead if
     * already connected, waits for a scan, and returns to the network list if the SSID is not in
     * range. Otherwise it forgets the current network, adds and enables the target, and runs
     * verifyMacRequest.
     */
    private void connectToWiFiNetwork(final String networkSSID, final String networkPassword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The dialog has to be built on the UI thread, so its creation is posted there
                // from the worker.
                runOnUiThread(() -> {
                    //showing the progress dialog
                    progressDialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
                    progressDialog.setMessage(getResources().getString(R.string.strConnectAgain));
                    progressDialog.show();
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                });

                // Turn off the hotspot so that WiFi can be enabled
                try {
                    Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    method.invoke(mWifiManager, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean result = true;

                // If Wi-Fi was off, a successful enable is followed by a 10 s pause. If it was
                // already on and the phone is on the target SSID, the gateway check starts at once
                // and the rest is skipped.
                if (!mWifiManager.isWifiEnabled()) {
                    result = mWifiManager.setWifiEnabled(true);
                    if (result) {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    NetworkInfo info = null;
                    if (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                        info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    }

                    mWifiInfo = mWifiManager.getConnectionInfo();
                    boolean connected = info != null && info.isConnected();
                    // getSSID returns the name in quotes, so it is compared with the quoted form.
                    if (mWifiInfo != null && connected && mWifiInfo.getSSID().equals("\"" + networkSSID + "\"")) {
                        showToastLikePopup(getResources().getString(R.string.strNetworkConnected), false);
                        dismissProgressDialog();
                        new verifyMacRequest(networkSSID).execute();
                        return;
                    }
                }

                //Wait until WiFi is enabled
                int count = 0;
                // The loop polls once a second. From the 11th pass onward the popup repeats on
                // every pass, and the loop ends only when Wi-Fi reports enabled.
                while (!mWifiManager.isWifiEnabled()) {
                    if (count >= 10) {
                        showToastLikePopup("enable takes long time", true);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count += 1;
                }

                // The scan is started and results are read after a fixed 7 s wait, not after a
                // scan-finished broadcast.
                mWifiManager.startScan();

                synchronized (this) {
                    try {
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    boolean isAvailable = false;
                    List<ScanResult> wifiScanList = mWifiManager.getScanResults();
                    for (int index = 0; index < wifiScanList.size(); index++) {
                        // ScanResult SSIDs are unquoted, so here the plain name is compared.
                        if (wifiScanList.get(index).SSID.equals(networkSSID)) {
                            isAvailable = true;
                            break;
                        }
                    }

                    // When the target is not in range, the Wi-Fi list screen opens with the
                    // register flag set, and this screen finishes.
                    if (!isAvailable) {
                        //code for requested network not in the range
                        Intent intent = new Intent(SettingWifiListConfigurationConnectActivity.this, SettingWifiListOfGEnergyActivity.class);
                        intent.putExtra(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY, true);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }

                // A fresh configuration: the field may still hold the network just given to the
                // gateway.
                objConfiguration = new WifiConfiguration();
                objConfiguration.SSID = "\"" + networkSSID + "\"";
                // The gateway network is always configured as WPA_PSK, whatever its real security.
                objConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                objConfiguration.preSharedKey = "\"" + networkPassword + "\"";

                NetworkInfo info = null;
                if (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                    info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                }

                mWifiInfo = mWifiManager.getConnectionInfo();
                boolean connected = info != null && info.isConnected();
                if (mWifiInfo != null && connected && mWifiInfo.getSSID().equals("\"" + networkSSID + "\"")) {
                    showToastLikePopup(getResources().getString(R.string.strNetworkConnected), false);
                    dismissProgressDialog();
                    new verifyMacRequest(networkSSID).execute();
                    return;
                }

                // The network the phone is currently joined to is forgotten. A value of -1 means
                // the phone is not associated with any network.
                int netId = mWifiManager.getConnectionInfo().getNetworkId();
                if (netId != -1) {
                    mWifiManager.removeNetwork(netId);
                    mWifiManager.saveConfiguration();
                }

                // Add the new network's details to the device and get new ID for network.
                int networkId = mWifiManager.addNetwork(objConfiguration);
                mWifiManager.saveConfiguration();

                // Disconnect from the current network before connecting to the gateway's network
                mWifiManager.disconnect();

                // After reconnecting, the thread waits 5 s before the gateway check. If enabling
                // fails on API levels above 28, where these WifiManager calls are restricted, the
                // system Wi-Fi settings open with request code 100.
                if (enableNetwork(networkSSID, networkId)) {
                    mWifiManager.reconnect();
                    try {
                        Thread.sleep(5000);
                        new verifyMacRequest(networkSSID).execute();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 100);
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes from both settings launches. On return the gateway network is retried
        // with the stored credentials, whatever the result code.
        if (requestCode == 100) {
            connectToWiFiNetwork(networkSSID, networkPass);
        }
    }

    /**
     * The dismiss is posted to the UI thread because callers run on the worker thread.
     */
    private void dismissProgressDialog() {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Returns true only when a Wi-Fi NetworkInfo exists, Wi-Fi is enabled and connected, and the
     * DHCP server address equals AppConstance.DEFAULT_IP.
     */
    private boolean validateServerIP(WifiManager wifiManager, ConnectivityManager connectivityManager) {
        boolean isValidServer = false;
        NetworkInfo activeNetwork = getNetworkInfo(connectivityManager, ConnectivityManager.TYPE_WIFI);
        if (activeNetwork != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            boolean isWifiConnected = activeNetwork.isConnected();
            if (isWifiConnected) {
                int serverAddress = wifiManager.getDhcpInfo().serverAddress;
                String ipAddress = String.format(Locale.UK, "%d.%d.%d.%d", (serverAddress & 0xff), (serverAddress >> 8 & 0xff), (serverAddress >> 16 & 0xff), (serverAddress >> 24 & 0xff));
                if (ipAddress.equals(AppConstance.DEFAULT_IP)) {
                    // DHCP server is the gateway
                    isValidServer = true;
                }
            }
        }
        return isValidServer;
    }

    /**
     * On API 21 and above this returns the first network of the requested type, or null if there
     * is none. Older versions use the per-type lookup. Any exception yields null.
     */
    private NetworkInfo getNetworkInfo(ConnectivityManager connectivityManager, int conType) {
        NetworkInfo net = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivityManager.getAllNetworks();
                NetworkInfo networkInfo;
                for (Network mNetwork : networks) {
                    networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                    if (networkInfo.getType() == conType) {
                        net = networkInfo;
                        break;
                    }
                }
            } else {
                net = connectivityManager.getNetworkInfo(conType);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            net = null;
        }
        return net;
    }

    @Override
    protected AppCompatActivity getCurrentActivity() {
        return this;
    }


    /**
     * Checks that the phone is on the gateway's network and opens the socket to it. The
     * constructor records the SSID as the current gateway MAC. onPreExecute installs
     * mResponseCallback on the shared client, creating the client if needed, and shows a fresh
     * status dialog. The result is always null, so onPostExecute acts on nothing.
     */
    private class verifyMacRequest extends AsyncTask<Void, Void, Boolean> {

        verifyMacRequest(String networkSSID) {
            objCommonUtils.setCurrentUserGatewayMac(networkSSID);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                objCommonUtils.setWebServiceClientForSocket(new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseCallback);
            }

            runOnUiThread(() -> {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
                dialog.setMessage(getResources().getString(R.string.strDeterminingGatewayState));
                if (!isActivityDestroyed()) {
                    dialog.show();
                }
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            });
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            runOnUiThread(() -> {
                dialog.setMessage(mContext.getResources().getString(R.string.strRegisterWithGatewayInAdHocMode));
            });
            boolean isValidServer = validateServerIP(mWifiManager, connectivityManager);
            if (isValidServer) {
                // networkSSID here is the activity field read from preferences, not the
                // constructor argument. It must be longer than 10 characters, and everything after
                // the first 10 is appended to the MAC prefix resource.
                String mac_address = getString(R.string.strGatewayMacPrefix) + networkSSID.substring(10);
                objCommonUtils.setCurrentUserGatewayMac(mac_address);
                // Replies to this connection arrive through mResponseCallback, installed in
                // onPreExecute.
                objCommonUtils.getWebServiceClientForSocket().connect(ip, port);
            } else {
                // When the DHCP server is not the gateway, the user is sent to Wi-Fi settings, and
                // onActivityResult retries the connection.
                dialog.dismiss();
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 100);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean isValidgateway) {
            super.onPostExecute(isValidgateway);
            if (isActivityDestroyed()) {
                return;
            }
        }
    }

    /**
     * Handles replies after the gateway check. A positive verification opens the offline
     * communication screen with IS_WIFI_CONFIGURE set to true. A negative one only dismisses the
     * dialog. An error opens the same screen with IS_WIFI_CONFIGURE set to false. Both navigations
     * finish this screen.
     */
    private WebServiceClientForSocket.ResponseCallback mResponseCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload payload) {
            runOnUiThread(() -> {
                boolean verificationStatus = payload.getVerificationStatus();

                // Any exception while dismissing is printed and ignored, so the navigation below
                // still runs.
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (verificationStatus) {
                    Intent intent = new Intent(SettingWifiListConfigurationConnectActivity.this, GatewayOfflineCommunicationActivity.class);
                    intent.putExtra(AppConstance.AFTER_CONFIG, true);
                    intent.putExtra(AppConstance.IS_WIFI_CONFIGURE, true);
                    startActivity(intent);
                    finish();
                }
            });
        }

        @Override
        public void onError(Boolean error) {
            Log.e(TAG, "mResponseCallback: " + error.toString());
            runOnUiThread(() -> {
                if (dialog.isShowing())
                    dialog.dismiss();
                Intent intent = new Intent(SettingWifiListConfigurationConnectActivity.this, GatewayOfflineCommunicationActivity.class);
                intent.putExtra(AppConstance.AFTER_CONFIG, true);
                intent.putExtra(AppConstance.IS_WIFI_CONFIGURE, false);
                startActivity(intent);
                finish();
            });
        }
    };

    /**
     * Active while the Wi-Fi configuration message is being sent. A config status of 0 only
     * dismisses the dialog. An error starts the rejoin of the gateway network with the stored
     * credentials.
     */
    private final WebServiceClientForSocket.ResponseCallback mResponseWifiConfigCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload payload) {
            if (payload.getConfigStatus() == 0) {
                dialog.dismiss();
            }
        }

        @Override
        public void onError(Boolean error) {
            dialog.dismiss();
            runOnUiThread(() -> {
                connectToWiFiNetwork(networkSSID, networkPass);
            });
        }
    };

    /**
     * Builds a message whose TAG key holds TAG_WIFI_CONFIG and whose PAYLOAD_TAG object holds the
     * SSID and password, then sends it over the shared client. It returns false only if building
     * or sending throws. A true result makes onPostExecute join the selected network on the phone.
     */
    private class GatewayWifiConfiguration extends AsyncTask<Void, Void, Boolean> {

        private String ssid, password;

        /**
         * Asynchronous Background Task
         *
         * @param ssid      Wi-Fi SSID
         * @param password  Wi-Fi Password
         */
        GatewayWifiConfiguration(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The client, if missing, is created with the gateway MAC currently held by the
            // utility object. An existing one just switches to this task's callback.
            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                objCommonUtils.setWebServiceClientForSocket(new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseWifiConfigCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseWifiConfigCallback);
            }

            // This dialog replaces any earlier one in progressDialog and is dismissed in
            // onPostExecute.
            progressDialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            progressDialog.setMessage(getResources().getString(R.string.strConfiguringWiFi));
            progressDialog.show();
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            JSONObject payload = new JSONObject();
            try {
                // In the registration flow nothing is sent, but the task still reports true, so
                // the phone still joins the network.
                if (!isFromRegisterUserGateway) {
                    jsonObject.put(DataParser.getInstance().TAG, DataParser.getInstance().TAG_WIFI_CONFIG);
                    payload.put(DataParser.getInstance().SSID, ssid);
                    payload.put(DataParser.getInstance().PASSWORD, password);
                    jsonObject.put(DataParser.getInstance().PAYLOAD_TAG, payload);

                    String jsonReport = jsonObject.toString();
                    objCommonUtils.getWebServiceClientForSocket().sendData(jsonReport);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean mStatus) {
            super.onPostExecute(mStatus);
            // After the activity is destroyed, the task stops here without touching the dialog or
            // the network.
            if (isActivityDestroyed()) return;

            progressDialog.dismiss();
            if (mStatus) {
                // The password is empty for open networks, and the WEP and WPA branches then get
                // an empty quoted key.
                connectToWiFiNetwork(password);
            } else {
                showToastLikePopup(getResources().getString(R.string.strProblemWhileConfiguringGateway), true);
            }
        }
    }

}
