/*
 * Lists nearby Wi-Fi networks whose SSID starts with a prefix from string resources, so the user
 * can pick one and pass its SSID on to the gateway registration screen. onCreate checks the
 * location permission, turns Wi-Fi on and calls scanningAvailableNetwork, which registers
 * mReceiver and shows a scanning status. The receiver starts a scan once Wi-Fi reports enabled.
 * When results arrive, it filters them, sorts them by signal into lstWiFiScanResult (which the
 * adapter reads by position), swaps the status for the list and unregisters itself.
 * isReceiverRegistered keeps onDestroy from unregistering twice, and isFromRegisterUserGateway
 * picks which screen the back button opens.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//this class is used for find the gateway and scanning that list
public class SettingWifiListOfGEnergyActivity extends BaseUIActivity {

    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the answer.
     */
    private final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 99;
    private AppCompatImageView imgReload;
    private AppCompatTextView txtWifiNWNotAvailable;
    private RecyclerView rvAvailableNetworks;
    private LinearLayout containerForAvailableNetworks;
    private View containerView;
    private LinearLayout containerForStatus;
    private ProgressBar pbForScan;
    /**
     * Shared between the receiver, which clears and refills it on each scan result, and
     * RecyclerViewAdapter, which reads it by position for counts, binding and clicks.
     */
    private ArrayList<ScanResult> lstWiFiScanResult = new ArrayList<>();
    //This is using for sorting functionality and we will
    // sort the scanning or listing with signal level.
    private Comparator<ScanResult> wifiSignalComparator = new Comparator<ScanResult>() {

        @Override
        public int compare(ScanResult lhs, ScanResult rhs) {

            // Returns 1 when lhs is weaker, so the sort puts the strongest signal first; for
            // levels -40 and -70 with lhs at -40, neither test holds, so it returns -1 and -40
            // comes first.
            return (lhs.level < rhs.level ? 1 : (lhs.level == rhs.level ? 0 : -1));
        }
    };
    /**
     * Picks the screen opened on back: true goes to RegisterUserGatewayActivity and false goes to
     * GatewayOfflineCommunicationActivity.
     */
    private boolean isFromRegisterUserGateway = false;
    /**
     * Set when mReceiver is registered and cleared when it unregisters itself, so onDestroy only
     * unregisters a receiver that is still registered.
     */
    private boolean isReceiverRegistered = false;



    @Override
    protected View getView() {
        // onCreate finds every child view through containerView, so this inflation has to happen
        // before those lookups.
        containerView = getLayoutInflater().inflate(R.layout.activity_setting_wifi_list, null, true);
        return containerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        //taking instance for managing the Wi-Fi connection for settings.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Returns false when the permission is missing and only starts the request; Wi-Fi is then
        // turned on later, from onRequestPermissionsResult, once the user grants it.
        if (checkAccessLocation()) {
            handleBasicWiFiOperation();
        }

        setToolbarTitle(false, getResources().getString(R.string.strAvailableGatewayList), R.color.colorSettingTitleText, true, R.drawable.ic_wifi_title);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                isFromRegisterUserGateway = false;
            } else {
                // Any extras bundle shows the auto-connect failure popup, even one without the
                // flag; getBoolean gives false when the key is absent.
                showToastLikePopup(getString(R.string.strFailedToConnectAutomatically), true);
                isFromRegisterUserGateway = extras.getBoolean(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY);
            }
        } else {
            // onSaveInstanceState always writes this key as a Boolean, so the cast and unboxing
            // get a value on recreation.
            isFromRegisterUserGateway = (Boolean) savedInstanceState.getSerializable(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY);

        }

        containerForAvailableNetworks = containerView.findViewById(R.id.containerForAvailableNetworks);
        containerForStatus = containerView.findViewById(R.id.containerForStatus);
        imgReload = containerView.findViewById(R.id.imgReload);
        rvAvailableNetworks = containerView.findViewById(R.id.rvAvailableNetworks);
        txtWifiNWNotAvailable = containerView.findViewById(R.id.txtWifiNWNotAvailable);
        pbForScan = containerView.findViewById(R.id.pbForScan);
        txtWifiNWNotAvailable = containerView.findViewById(R.id.txtWifiNWNotAvailable);

        rvAvailableNetworks.setLayoutManager(new LinearLayoutManager(mContext));
        // Registering the receiver does not wait for the permission answer; it reacts whenever a
        // Wi-Fi state or scan-result broadcast comes in.
        scanningAvailableNetwork();

        setPressAnimationToView(imgReload);
        imgReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload registers the receiver again and resets the status view, because the
                // receiver unregisters itself after each result.
                scanningAvailableNetwork();
            }
        });
    }

    // start listening for scan results and show the scanning status
    private void scanningAvailableNetwork() {
        // Register broadcast receiver
        // Receiver is called when the Wi-Fi state changes or scan results are available
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
        // state at once; if Wi-Fi is already on, a scan starts without waiting for a change.
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mReceiver, intentFilter);
        isReceiverRegistered = true;

        // Hides the list and shows the progress bar with the scanning text in the success colour
        // until the receiver replaces them.
        containerForAvailableNetworks.setVisibility(View.GONE);
        pbForScan.setVisibility(View.VISIBLE);

        containerForStatus.setVisibility(View.VISIBLE);
        txtWifiNWNotAvailable.setVisibility(View.VISIBLE);
        txtWifiNWNotAvailable.setTextColor(ContextCompat.getColor(mContext, R.color.colorSetupStateSuccess));
        txtWifiNWNotAvailable.setText(getResources().getString(R.string.strScanning));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed has already closed this screen; the flag then decides which screen
        // is started in its place.
        if (isFromRegisterUserGateway) {
            startNewActivity(RegisterUserGatewayActivity.class, false);
        } else {
            startNewActivity(GatewayOfflineCommunicationActivity.class, false);
        }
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

    //turn Wi-Fi on if it is disabled.
    private void handleBasicWiFiOperation() {
        // Only asks to enable Wi-Fi when it is off; the boolean that setWifiEnabled returns is
        // ignored.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    //get current activity
    @Override
    protected AppCompatActivity getCurrentActivity() {
        return this;
    }


    //this check permission is granted to use location and Wi-Fi information from mobile phone.
    private boolean checkAccessLocation() {
        // Returns true only when the permission is already held; otherwise the request is
        // asynchronous, so the caller gets false and the result arrives later in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_LOCATION);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_LOCATION) {
            // An empty grantResults (a cancelled request) is treated the same as a denial; the
            // dialog's OK button asks again through checkAccessLocation, so the prompt repeats
            // until the user grants it.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                displayDialog(getResources().getString(R.string.strMsgAllowLocationPermission), false);
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleBasicWiFiOperation();
            }
        }
    }

    //starts a scan once Wi-Fi is enabled and shows the scan results when they arrive.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // The default WIFI_STATE_UNKNOWN means a broadcast without the extra never starts
                // a scan; only an explicit enabled state does.
                if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
                    mWifiManager.startScan();
                }

            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                lstWiFiScanResult.clear();
                // Copies the results into a new list before filtering, so the filter works on its
                // own list.
                List<ScanResult> scanResults = new ArrayList<>(mWifiManager.getScanResults());
                lstWiFiScanResult.addAll(removeDuplicateSSIDScanResult(scanResults));

                // Sorting happens after duplicates are removed, so for a repeated SSID the entry
                // kept is the first in scan order, not necessarily the strongest one.
                Collections.sort(lstWiFiScanResult, wifiSignalComparator);
                if (lstWiFiScanResult.size() > 0) {
                    containerForAvailableNetworks.setVisibility(View.VISIBLE);
                    containerForStatus.setVisibility(View.GONE);
                    txtWifiNWNotAvailable.setVisibility(View.GONE);

                    // A new adapter is set on every result; it has no list of its own and reads
                    // lstWiFiScanResult directly.
                    RecyclerViewAdapter mAdapter = new RecyclerViewAdapter(mContext);
                    rvAvailableNetworks.setAdapter(mAdapter);
                    pbForScan.setVisibility(View.GONE);
                } else {
                    containerForAvailableNetworks.setVisibility(View.GONE);
                    pbForScan.setVisibility(View.GONE);
                    containerForStatus.setVisibility(View.VISIBLE);
                    txtWifiNWNotAvailable.setVisibility(View.VISIBLE);
                    txtWifiNWNotAvailable.setTextColor(ContextCompat.getColor(mContext, R.color.colorSetupStateFailed));
                    txtWifiNWNotAvailable.setText(getResources().getString(R.string.strWifiNetworkNotAvailable));
                }
                // Unregistering after the first result keeps later broadcasts from rebuilding the
                // list; clearing the flag stops onDestroy from unregistering it a second time.
                unregisterReceiver(this);
                isReceiverRegistered = false;

            }
        }
    };

    //RecyclerView for displaying the network.
    private class RecyclerViewAdapter extends RecyclerView.Adapter<ScanResultView> {

        private Context mContext;
        private final int MIN_CONSTRAINT = 1;

        RecyclerViewAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public ScanResultView onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.item_wifi_scan_result, parent, false);

            return new ScanResultView(view);
        }

        @Override
        public void onBindViewHolder(ScanResultView holder, final int position) {

            // SSID and BSSID come from the sorted shared list at the bound position, so row order
            // follows signal strength.
            holder.txtSSID.setText(lstWiFiScanResult.get(position).SSID);
            holder.txtBSSID.setText(lstWiFiScanResult.get(position).BSSID);
            setPressAnimationToView(holder.containerForWifiScan);
            holder.containerForWifiScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent mIntent = new Intent(mContext, RegisterUserGatewayActivity.class);

                    // Sends the chosen SSID plus a flag telling RegisterUserGatewayActivity it was
                    // opened from this list; finish then removes this screen from the back stack.
                    mIntent.putExtra(AppConstance.TAG_SELECTED_NETWORK_SSID, lstWiFiScanResult.get(position).SSID); //sending SSID
                    mIntent.putExtra(AppConstance.TAG_IS_FROM_SETTING_LIST_OF_WIFI, true);

                    startActivity(mIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {

            return lstWiFiScanResult.size();
        }
    }

    //this is elements of recyclerview using for display out on that.
    static class ScanResultView extends RecyclerView.ViewHolder {
        /**
         * Holds the row views looked up once in the constructor, so binding does not search the
         * layout again.
         */
        private View mView;
        private LinearLayout containerForWifiScan;
        private AppCompatTextView txtSSID;
        private AppCompatTextView txtBSSID;

        ScanResultView(View itemView) {
            super(itemView);
            mView = itemView;

            containerForWifiScan = mView.findViewById(R.id.containerForWifiScan);
            txtSSID = mView.findViewById(R.id.txtSSID);
            containerForWifiScan.setClickable(true);

            txtBSSID = mView.findViewById(R.id.txtBSSID);
        }
    }

    //Dialog for asking permission of Location Access.
    private void displayDialog(String message, boolean isDismiss) {

        // Shows the message with only an OK button, since btnNo is hidden just below.
        final Dialog alertDialog = new Dialog(mContext);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_alert);

        TextView txtAlertTitle = alertDialog.findViewById(R.id.txtAlertTitle);
        txtAlertTitle.setText(getResources().getString(R.string.strPermissionErrorAlert));

        Button btnYes = alertDialog.findViewById(R.id.btnYes);
        btnYes.setText(getResources().getString(R.string.strOK));

        Button btnNo = alertDialog.findViewById(R.id.btnNo);
        btnNo.setVisibility(View.GONE);

        TextView txtMsg = alertDialog.findViewById(R.id.txtMsg);
        txtMsg.setText(message);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Dismissing and then calling checkAccessLocation requests the permission again,
                // and its answer returns to onRequestPermissionsResult.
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

    /**
     * Keeps the first ScanResult for each SSID and drops any SSID that does not start with the
     * strSsidPrefix resource, keeping input order; for SSIDs A1, B, A1, A2 and a prefix of A the
     * result is A1, A2. Each input is compared with every kept entry, so the cost grows with the
     * product of the two list sizes.
     */
    private ArrayList<ScanResult> removeDuplicateSSIDScanResult(List<ScanResult> arraylist) {

        ArrayList<ScanResult> scanResultArrayList = new ArrayList<>();

        SCAN_RESULT:
        for (ScanResult scanResult : arraylist) {

            for (ScanResult keepResult : scanResultArrayList) {
                if (scanResult.SSID.equals(keepResult.SSID)) {
                    continue SCAN_RESULT; // Avoid duplicate entry of same SSID
                }
            }

            // The prefix is read from resources for each result; checking it after the duplicate
            // test does not change which entries are kept.
            if (!scanResult.SSID.startsWith(getString(R.string.strSsidPrefix))) {
                continue SCAN_RESULT; // skip SSIDs without the expected prefix
            }

            scanResultArrayList.add(scanResult);

        }
        return scanResultArrayList;
    }

}
