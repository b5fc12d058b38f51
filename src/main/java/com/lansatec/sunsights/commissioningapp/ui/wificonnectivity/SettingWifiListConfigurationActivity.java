/*
 * Shows the nearby Wi-Fi networks so the user can pick one for the gateway to join. onCreate asks
 * for coarse location, turns Wi-Fi on, works out which screen opened this one and registers
 * mReceiver through scanningAvailableNetwork. The receiver starts a scan once Wi-Fi reports
 * enabled. When results arrive it drops repeated SSIDs and the current gateway's own network,
 * sorts by signal, then shows either the list or a "not available" status and unregisters itself.
 * Tapping a row opens SettingWifiListConfigurationConnectActivity with that ScanResult and closes
 * this screen; back goes to one of two screens chosen by isFromRegisterUserGateway.
 */
package com.lansatec.sunsights.commissioningapp.ui.wificonnectivity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.BaseUIActivity;
import com.lansatec.sunsights.commissioningapp.ui.gateway_registration.RegisterUserGatewayActivity;
import com.lansatec.sunsights.commissioningapp.ui.gatewaymetercommunication.GatewayOfflineCommunicationActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingWifiListConfigurationActivity extends BaseUIActivity {
    private WifiManager mWifiManager;

    //Check Permission
    private final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 99;

    //Scan WiFi
    private ArrayList<ScanResult> lstWiFiScanResult = new ArrayList<>();

    private AppCompatImageView imgReload;
    private AppCompatTextView txtWifiNWNotAvailable;
    private RecyclerView rvAvailableNetworks;
    private LinearLayout containerForAvailableNetworks, containerForStatus;
    private ProgressBar pbForScan;
    /**
     * Assigned in getView; every findViewById call in onCreate goes through it, so it must already
     * be set by then.
     */
    private View containerView;

    private Context mContext;
    private CommonUtils objCommonUtils;

    //For Sorting Wifi SSID From Higher to Lower Level on Scan Result
    private Comparator<ScanResult> wifiSignalComparator = new Comparator<ScanResult>() {
        @Override
        public int compare(ScanResult a, ScanResult b) {
            if (a.level < b.level) {
                return 1;
            } else if (a.level == b.level) {
                return 0;
            } else {
                return -1;
            }
        }
    };
    /**
     * Records whether this screen was reached from RegisterUserGatewayActivity. It picks the back
     * destination and is forwarded to the connect screen.
     */
    private boolean isFromRegisterUserGateway = false;
    /**
     * Lets onDestroy unregister mReceiver only while it is still registered.
     */
    private boolean isReceiverRegistered = false;

    @Override
    protected View getView() {
        containerView = getLayoutInflater().inflate(R.layout.activity_setting_wifi_list, null, true);
        return containerView;
    }

    @Override
    protected AppCompatActivity getCurrentActivity() {
        return SettingWifiListConfigurationActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = SettingWifiListConfigurationActivity.this;
        objCommonUtils = CommonUtils.getInstance();

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //Request the location permission needed to see WIFI networks
        if (checkAccessLocation()) {
            //Enable WiFi if needed
            handleBasicWiFiOperation();
        }
        setToolbarTitle(false, getResources().getString(R.string.strWifiConfigure), R.color.colorSettingTitleText, true, R.drawable.ic_wifi_title);

        // A fresh launch reads the flag from the intent extras, and a recreated screen reads the
        // value saved in onSaveInstanceState. getBoolean returns false when the extra is missing
        // from a non-empty bundle.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                isFromRegisterUserGateway = false;
            } else {
                // Any extras at all are taken to mean an automatic gateway connection failed, so
                // this message is shown before the flag is read.
                showToastLikePopup("Failed to automatically connect to gateway", true);
                isFromRegisterUserGateway = extras.getBoolean(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY);
            }
        } else {
            isFromRegisterUserGateway = (Boolean) savedInstanceState.getSerializable(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY);
        }

        containerForAvailableNetworks = containerView.findViewById(R.id.containerForAvailableNetworks);
        containerForStatus = containerView.findViewById(R.id.containerForStatus);
        imgReload = containerView.findViewById(R.id.imgReload);
        rvAvailableNetworks = containerView.findViewById(R.id.rvAvailableNetworks);
        txtWifiNWNotAvailable = containerView.findViewById(R.id.txtWifiNWNotAvailable);
        pbForScan = containerView.findViewById(R.id.pbForScan);
        txtWifiNWNotAvailable = containerView.findViewById(R.id.txtWifiNWNotAvailable);

        //set layout manager to recycler view
        rvAvailableNetworks.setLayoutManager(new LinearLayoutManager(mContext));

        //Scan for available networks
        scanningAvailableNetwork();

        setPressAnimationToView(imgReload);
        imgReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Scan for available networks
                scanningAvailableNetwork();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The superclass handles back first, then the screen that fits the flag is opened in its
        // place.
        super.onBackPressed();

        if (isFromRegisterUserGateway) {
            startNewActivity(RegisterUserGatewayActivity.class, false);
        } else {
            startNewActivity(GatewayOfflineCommunicationActivity.class, false);
        }
    }

    /**
     * Registers mReceiver and puts the screen in its "scanning" state: list hidden, progress bar
     * and green status text shown. WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering
     * delivers the current Wi-Fi state at once. If Wi-Fi is already on, the receiver starts a scan
     * straight away.
     */
    private void scanningAvailableNetwork() {
        IntentFilter intentFilterWifi = new IntentFilter();
        intentFilterWifi.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilterWifi.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mReceiver, intentFilterWifi);
        // Set right after registering so onDestroy knows to unregister if no scan result ever
        // arrives.
        isReceiverRegistered = true;
        containerForAvailableNetworks.setVisibility(View.GONE);
        pbForScan.setVisibility(View.VISIBLE);
        containerForStatus.setVisibility(View.VISIBLE);
        txtWifiNWNotAvailable.setVisibility(View.VISIBLE);
        txtWifiNWNotAvailable.setTextColor(ContextCompat.getColor(mContext, R.color.colorSetupStateSuccess));
        txtWifiNWNotAvailable.setText(getResources().getString(R.string.strScanning));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back when the screen is recreated, for example after a rotation.
        outState.putSerializable(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY, isFromRegisterUserGateway);
    }

    /**
     * The receiver unregisters itself on the first scan result. If the screen closes before one,
     * for example on back or while Wi-Fi stays off, it is unregistered here.
     */
    @Override
    protected void onDestroy() {
        if (isReceiverRegistered) unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Only turns Wi-Fi on, and only when it is off. The scan is triggered by mReceiver when the
     * enabled state is broadcast.
     */
    private void handleBasicWiFiOperation() {
        //Check If the Wifi Network is Enabled
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    //For Receiver Class
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // WiFi is turned ON or OFF
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch (wifi_state) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        mWifiManager.startScan();
                        break;
                }
            } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // The list is rebuilt from scratch on each result set, so networks no longer in
                // range disappear.
                lstWiFiScanResult.clear();

                List<ScanResult> lstScanResult = mWifiManager.getScanResults();
                // The results are copied into a new ArrayList before filtering. The list that
                // backs the adapter is changed only through clear and addAll.
                ArrayList<ScanResult> alScanResult = new ArrayList<>(lstScanResult);
                lstWiFiScanResult.addAll(removeDuplicateSSIDScanResult(alScanResult));
                //Sort Array List From Higher to Lower Level on Scan Result
                Collections.sort(lstWiFiScanResult, wifiSignalComparator);

                if (lstWiFiScanResult.size() > 0) {
                    containerForAvailableNetworks.setVisibility(View.VISIBLE);
                    containerForStatus.setVisibility(View.GONE);
                    txtWifiNWNotAvailable.setVisibility(View.GONE);

                    //If list is not empty
                    RecyclerViewAdapter adapter = new RecyclerViewAdapter(mContext);
                    rvAvailableNetworks.setAdapter(adapter);
                    pbForScan.setVisibility(View.GONE);
                } else {
                    // An empty list, including one where every result was filtered out, shows the
                    // red "network not available" status instead.
                    containerForAvailableNetworks.setVisibility(View.GONE);
                    pbForScan.setVisibility(View.GONE);
                    containerForStatus.setVisibility(View.VISIBLE);
                    txtWifiNWNotAvailable.setVisibility(View.VISIBLE);
                    txtWifiNWNotAvailable.setTextColor(ContextCompat.getColor(mContext, R.color.colorSetupStateFailed));
                    txtWifiNWNotAvailable.setText(getResources().getString(R.string.strWifiNetworkNotAvailable));
                }
                // Unregistering here, together with clearing the flag, stops onDestroy from
                // unregistering a second time.
                unregisterReceiver(this);
                isReceiverRegistered = false;
            }
        }
    };

    //For Checking Permission
    private boolean checkAccessLocation() {
        // Returns true only when coarse location is already granted. Otherwise it starts the
        // system request and returns false, and the outcome arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_LOCATION);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_LOCATION: {
                // An empty grantResults array, which a cancelled request produces, is treated as a
                // denial and shows the explanation dialog.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    displayDialog(getResources().getString(R.string.strMsgAllowLocationPermission), false);
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Enable WiFi if needed
                    handleBasicWiFiOperation();
                }
            }
            break;
        }
    }

    /**
     * Builds a one-button alert. The "No" button is hidden, and "OK" dismisses the dialog and
     * calls checkAccessLocation again. After a denial the user is asked again on each confirm
     * until the permission is granted. The isFinishingCurrentActivity argument is not read here.
     */
    private void displayDialog(String msg, boolean isFinishingCurrentActivity) {
        Dialog alertDialog = new Dialog(mContext);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_alert);

        //To Get the Title of Custom Dialog using its Id
        TextView txtAlertTitle = alertDialog.findViewById(R.id.txtAlertTitle);
        txtAlertTitle.setText(getResources().getString(R.string.strPermissionErrorAlert));

        //To Get the Yes and No Button using its Id
        Button btnYes = alertDialog.findViewById(R.id.btnYes);
        btnYes.setText(getResources().getString(R.string.strOK));
        Button btnNo = alertDialog.findViewById(R.id.btnNo);
        btnNo.setVisibility(View.GONE);

        //To Get the Message of Custom Dialog using its Id
        TextView txtMsg = alertDialog.findViewById(R.id.txtMsg);
        txtMsg.setText(msg);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                checkAccessLocation();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    //To remove SSID which having duplication
    private ArrayList<ScanResult> removeDuplicateSSIDScanResult(List<ScanResult> lstReceivedScanResult) {
        ArrayList<ScanResult> alUniqueItems = new ArrayList<>();
        boolean isSSIDAvailable = false;
        for (ScanResult objCurrentReceivedScanResult : lstReceivedScanResult) {
            for (ScanResult objCurrentScanResult : alUniqueItems) {
                if (objCurrentReceivedScanResult.SSID.equals(objCurrentScanResult.SSID)) {
                    isSSIDAvailable = true;
                    break;
                } else {
                    isSSIDAvailable = false;
                }
            }

            if (!isSSIDAvailable) {
                //Skip the current user gateway's own WiFi SSID
                String userGatewayDevice = objCommonUtils.getCurrentUserGatewayMac();
                String strUserGatewayDeviceMac = userGatewayDevice.substring(4);
                String strSsidPrefixValue = getString(R.string.strSsidPrefix);
                strSsidPrefixValue = strSsidPrefixValue + strUserGatewayDeviceMac;
                // Compared ignoring case, so the gateway network is skipped whatever case its MAC
                // appears in. Because it is never added, later copies of it are also caught here
                // rather than by the duplicate check.
                if (!objCurrentReceivedScanResult.SSID.equalsIgnoreCase(strSsidPrefixValue)) {
                    alUniqueItems.add(objCurrentReceivedScanResult);
                }
            }
        }
        return alUniqueItems;
    }

    //To print scan Result in RecyclerView
    private class RecyclerViewAdapter extends RecyclerView.Adapter<ScanResultView> {
        private Context mContext;

        RecyclerViewAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public ScanResultView onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_wifi_scan_result, parent, false);
            return new ScanResultView(v);
        }

        @Override
        public void onBindViewHolder(ScanResultView holder, int position) {
            if (lstWiFiScanResult.get(position).SSID != null || !lstWiFiScanResult.get(position).SSID.isEmpty()) {
                holder.txtSSID.setText(lstWiFiScanResult.get(position).SSID);
            }
            if (lstWiFiScanResult.get(position).BSSID != null || !lstWiFiScanResult.get(position).BSSID.isEmpty()) {
                holder.txtBSSID.setText(lstWiFiScanResult.get(position).BSSID);
            }

            setPressAnimationToView(holder.containerForWifiScan);

            // The click captures this row's position and passes the ScanResult at that index,
            // together with the origin flag, to the connect screen. It then finishes this
            // activity, so going back from the connect screen does not return here.
            holder.containerForWifiScan.setOnClickListener(v -> {
                Intent intentSelectedNetwork = new Intent(mContext, SettingWifiListConfigurationConnectActivity.class);
                intentSelectedNetwork.putExtra(AppConstance.TAG_SELECTED_NW, lstWiFiScanResult.get(position));
                intentSelectedNetwork.putExtra(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY, isFromRegisterUserGateway);
                startActivity(intentSelectedNetwork);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            });
        }

        @Override
        public int getItemCount() {
            return lstWiFiScanResult.size();
        }
    }

    /**
     * Holds the row views looked up once per inflated row, so binding only sets text and the click
     * listener.
     */
    static class ScanResultView extends RecyclerView.ViewHolder {
        private View mView;
        private LinearLayout containerForWifiScan;
        private AppCompatTextView txtSSID;
        private AppCompatTextView txtBSSID;

        ScanResultView(View v) {
            super(v);
            mView = v;
            containerForWifiScan = mView.findViewById(R.id.containerForWifiScan);
            txtSSID = mView.findViewById(R.id.txtSSID);
            // The container is made clickable explicitly because the row's click listener is
            // attached to it rather than to the whole item view.
            containerForWifiScan.setClickable(true);
            txtBSSID = mView.findViewById(R.id.txtBSSID);
        }
    }
}
