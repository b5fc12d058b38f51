/*
 * Shows a dashboard for one gateway: energy and power figures, site details, gateway status and
 * inverter counts, loaded by a chain of three REST calls. onCreateView resolves the gateway MAC,
 * binds the views and starts getWidgetsData. Its success converts the figures in calculateData,
 * shows them in updateUi and then calls getSiteData, which finds the matching gateway and calls
 * getGatewayProperty with a network MAC. Each request starts on a new thread, and a progress
 * dialog shown at the start stays open until a later step ends the chain. Fields filled along the
 * way, such as gatewayMac, siteName, networkMac and subscriptionTopic, feed the replacement and
 * backup screens opened from the menu.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.gateway.GatewayProperty;
import com.lansatec.sunsights.commissioningapp.pojo.gateway.ResponseGatewayProperty;
import com.lansatec.sunsights.commissioningapp.pojo.sitedata.Gateway;
import com.lansatec.sunsights.commissioningapp.pojo.sitedata.Network;
import com.lansatec.sunsights.commissioningapp.pojo.sitedata.ResponseSiteData;
import com.lansatec.sunsights.commissioningapp.pojo.sitedata.Site;
import com.lansatec.sunsights.commissioningapp.pojo.widgetsdata.ResponseWidgetsData;
import com.lansatec.sunsights.commissioningapp.pojo.widgetsdata.WidgetsData;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.ui.gatewayreplacement.GatewayBackupActivity;
import com.lansatec.sunsights.commissioningapp.ui.gatewayreplacement.GatewayReplacementActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.NetworkUtils;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Several callbacks cast the host activity to MainActivity, so this fragment must be hosted by
 * MainActivity.
 */
public class FragmentDashboard extends Fragment {

    private final String TAG = FragmentDashboard.class.getSimpleName();
    Site siteData;
    WidgetsData widgetsData;

    List<Gateway> gatewayList;
    List<Network> networkDataList;

    String networkMac;

    GatewayProperty gatewayProperty;
    private ProgressDialog progressDialog;
    private ImageView ivMenu;
    private ImageView ivRefresh;
    private TextView tvActivePower;

    TextView tvGatewayStatus, tvGatewayName, tvGatewayMac, tvConnectedMeters;
    private TextView tvTotalEnergy;

    private TextView tvThisMonthEnergy;
    private TextView tvThisYearEnergy;
    TextView tvCity, tvAddress, tvOwnerName, tvSiteName, tvWhiteListedInverters, tvConnectedInverters, tvRegisteredInverters;

    private String energyYearUnit, energyMonthUnit, totalEnergyUnit, powerUnit;

    /**
     * Raw values from the widgets response, converted in place by calculateData into display
     * units. Each new response overwrites them before conversion.
     */
    double totalEnergy = 0, thisMonthEnergy = 0, thisYearEnergy = 0, powerNow = 0;


    private View view;


    public FragmentDashboard() {
        // Required empty public constructor
    }

    public static FragmentDashboard newInstance() {
        return new FragmentDashboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_dashboard, container, false);

        initData();

        initUi();

        // Uses the gatewayMac field that initData has just set. initUi must run before this,
        // because the callbacks write to the views it binds.
        getWidgetsData(gatewayMac);


        return view;
    }

    public void initData() {
        widgetsData = new WidgetsData();
        gatewayList = new ArrayList<>();
        networkDataList = new ArrayList<>();
        if (getActivity() != null) {
            // The MAC extra on the host intent takes priority. Otherwise the value stored under
            // NETWORK_SSID is read, with an empty default. Without an activity, gatewayMac stays
            // null.
            if (getActivity().getIntent().getStringExtra(AppConstance.MAC) != null) {
                gatewayMac = getActivity().getIntent().getStringExtra(AppConstance.MAC);
            } else {
                gatewayMac = PreferenceConnector.readString(getActivity(), PreferenceConnector.NETWORK_SSID, "");
            }


        }
    }

    public void initUi() {
        tvGatewayStatus = view.findViewById(R.id.tvGatewayStatus);
        tvGatewayName = view.findViewById(R.id.tvGatewayName);
        tvGatewayMac = view.findViewById(R.id.tvGatewayMac);
        tvConnectedMeters = view.findViewById(R.id.tvConnectedMeters);
        ivMenu = view.findViewById(R.id.ivMenu);
        ivRefresh = view.findViewById(R.id.ivRefresh);
        tvCity = view.findViewById(R.id.tvCity);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvOwnerName = view.findViewById(R.id.tvOwnerName);
        tvSiteName = view.findViewById(R.id.tvSiteName);
        tvActivePower = view.findViewById(R.id.tvActivePower);
        tvTotalEnergy = view.findViewById(R.id.tvTotalEnergy);
        tvThisMonthEnergy = view.findViewById(R.id.tvTodayEnergy);
        tvThisYearEnergy = view.findViewById(R.id.tvThisYearEnergy);
        tvWhiteListedInverters = view.findViewById(R.id.tvWhiteListedInverters);
        tvRegisteredInverters = view.findViewById(R.id.tvRegisteredInverters);
        tvConnectedInverters = view.findViewById(R.id.tvConnectedInverters);

        // Refresh reruns the whole chain for the current gatewayMac field, which getSiteData and
        // onActivityResult may have changed since creation.
        ivRefresh.setOnClickListener(v -> getWidgetsData(gatewayMac));
        ivMenu.setOnClickListener(v -> showMenu());

    }

    public void getWidgetsData(String gatewayMac) {

        // The connectivity check and the request start run on a new thread. Dialog and
        // offline-message work is posted to the main thread through runOnUiThread.
        Thread t = new Thread(() -> {
            if (new NetworkUtils().isInternetAvailable()) {


                // Once shown, the dialog is closed only by a later step: empty data, a failure or
                // error, a missing gateway or network list, or the end of getGatewayProperty.
                showProgressDialog("Please wait");
                // call widgets data api
                RestApiManager widgetsDataApi = new RestApiManager(requireActivity());
                widgetsDataApi.widgetsDataApi(gatewayMac, new ApiCallbacks() {
                    @Override
                    public void onSuccess(Object object) {
                        ResponseWidgetsData widgetsResponse = (ResponseWidgetsData) object;
                        // Only the first entry is used; an empty data list means no figures.
                        if (widgetsResponse.getData().isEmpty()) {
                            dismissProgressDialog();
                            Toast.makeText(getActivity(), getString(R.string.strNoDataFound), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        widgetsData = widgetsResponse.getData().get(0);

                        // Kept for openGatewayReplacement. updateUi reads the site id again from
                        // widgetsData.
                        siteId = widgetsData.getSiteId();


                        // All four raw values are overwritten before updateUi, so calculateData
                        // starts from response values and never converts an already converted
                        // number a second time.
                        thisMonthEnergy = widgetsData.getThisMonthEnergy();

                        powerNow = widgetsData.getPowerNow();
                        thisYearEnergy = widgetsData.getThisYearEnergy();
                        totalEnergy = widgetsData.getTotalEnergy();

                        // Passes the MAC this request was made for, which getSiteData matches
                        // against the site's gateways.
                        updateUi(gatewayMac);
                    }

                    @Override
                    public void onFailure(int code) {
                        dismissProgressDialog();

                        // An unauthorized code asks MainActivity to refresh the token. Any other
                        // code just ends the chain with the dialog closed.
                        if (code == AppConstance.CODE_UNAUTHORIZED && getActivity() != null) {
                            ((MainActivity) getActivity()).tokenRefresh(AppConstance.CODE_TOKEN_FAILURE);
                        }

                    }

                    @Override
                    public void onError(String message) {
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        dismissProgressDialog();
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.showMessage(getString(R.string.strCheckInternetConnection));
                    });
                }

            }
        });

        t.start();


    }

    /**
     * Loads the site for siteId and fills the site views. For the gateway whose MAC equals
     * inGatewayMac ignoring case, it shows status, name, meter count and MAC, subscribes the
     * host's MQTT helper to the gateway's cloud id, and moves on to getGatewayProperty.
     */
    public void getSiteData(int siteId, String inGatewayMac) {
        Thread t = new Thread(() -> {
            if (new NetworkUtils().isInternetAvailable()) {
                RestApiManager siteDataApi = new RestApiManager(getActivity());
                siteDataApi.siteDataApi(siteId, new ApiCallbacks() {
                    @Override
                    public void onSuccess(Object object) {
                        ResponseSiteData response = (ResponseSiteData) object;
                        // Only the first site is used. An empty site list or a null first entry
                        // shows the no-data message.
                        if (!response.getData().getSites().isEmpty() && response.getData().getSites().get(0) != null) {
                            siteData = response.getData().getSites().get(0);
                            tvSiteName.setText(siteData.getSiteName());
                            // siteName and siteInstallationType are cached here for the
                            // replacement and backup intents.
                            siteName = siteData.getSiteName();
                            siteInstallationType = siteData.getSiteInstallationType();
                            tvOwnerName.setText(siteData.getOwnerName());
                            tvCity.setText(siteData.getCity());
                            tvAddress.setText(siteData.getAddress());

                            gatewayList = siteData.getGateways();


                            if (gatewayList != null && gatewayList.size() > 0) {
                                // Every gateway is scanned. Each non-matching one only dismisses
                                // the dialog, so when none matches, the chain ends with no message
                                // and the gateway views keep their earlier text.
                                for (int i = 0; i < gatewayList.size(); i++) {
                                    if (gatewayList.get(i).getMacId().equalsIgnoreCase(inGatewayMac)) {

                                        if (gatewayList.get(i).getActive()) {
                                            tvGatewayStatus.setText(getString(R.string.strOnline));
                                            tvGatewayStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gateway_green_24dp, 0, 0, 0);

                                        } else {
                                            tvGatewayStatus.setText(getString(R.string.strOffline));
                                            tvGatewayStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gateway_red_24dp, 0, 0, 0);

                                        }
                                        tvGatewayName.setText(gatewayList.get(i).getName());
                                        // Shows how many meters the gateway lists.
                                        tvConnectedMeters.setText(String.valueOf(gatewayList.get(i).getMeters().size()));
                                        tvGatewayMac.setText(gatewayList.get(i).getMacId());
                                        // Replaces the field with the MAC as the server spells it;
                                        // refresh and the menu intents then use this value.
                                        gatewayMac = gatewayList.get(i).getMacId();
                                        // The gateway's cloud id serves as the MQTT topic, and it
                                        // is also saved to preferences under SUBSCRIPTION_TOPIC.
                                        subscriptionTopic = gatewayList.get(i).getCloudId();
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).mqttHelper.subscribeToTopic(subscriptionTopic);
                                            PreferenceConnector.writeString(getActivity(), AppConstance.SUBSCRIPTION_TOPIC, subscriptionTopic);
                                        }
                                        gatewayName = gatewayList.get(i).getName();


                                        // A missing list goes on to the null check below.
                                        if (gatewayList.get(i).getNetworks() == null || gatewayList.get(i).getNetworks().size() > 0) {
                                            //async work for gateway property
                                            networkDataList = gatewayList.get(i).getNetworks();
                                            if (networkDataList != null) {
                                                // The list is non-null and has at least one entry
                                                // here, because an empty list takes the else branch.
                                                // After the loop, networkMac holds the last
                                                // network's MAC, which is sent to getGatewayProperty
                                                // and later to the menu intents.
                                                for (int j = 0; j < networkDataList.size(); j++) {
                                                    networkMac = networkDataList.get(j).getNetworkMac();
                                                }
                                                getGatewayProperty(networkMac);


                                            } else {
                                                dismissProgressDialog();
                                                Toast.makeText(getActivity(), getString(R.string.strNetworkListNF), Toast.LENGTH_SHORT).show();
                                                // Returning ends onSuccess, so gateways later in the
                                                // list are not examined.
                                                return;
                                            }
                                        } else {
                                            dismissProgressDialog();
                                            Toast.makeText(getActivity(), getString(R.string.strNetworkListNF), Toast.LENGTH_SHORT).show();
                                            return;

                                        }


                                    } else {
                                        dismissProgressDialog();
                                    }
                                }
                            } else {
                                dismissProgressDialog();
                                Toast.makeText(getActivity(), getString(R.string.strGatewayListNF), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            dismissProgressDialog();
                            Toast.makeText(getActivity(), getString(R.string.strNoDataFound), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int code) {
                        dismissProgressDialog();
                        if (code == AppConstance.CODE_UNAUTHORIZED) {
                            ((MainActivity) getActivity()).tokenRefresh(AppConstance.CODE_TOKEN_FAILURE);
                        }

                    }

                    @Override
                    public void onError(String message) {
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        dismissProgressDialog();
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.showMessage(getString(R.string.strCheckInternetConnection));
                    });
                }

            }
        });
        t.start();

    }

    /**
     * Final step of the chain: fetches the property record for the network MAC, shows the
     * whitelisted, registered and connected end-device counts, then closes the dialog opened by
     * getWidgetsData.
     */
    public void getGatewayProperty(String networkMac) {
        Thread t = new Thread(() -> {
            if (new NetworkUtils().isInternetAvailable()) {
                RestApiManager gatewayPropertyApi = new RestApiManager(getActivity());
                gatewayPropertyApi.gatewayPropertyApi(networkMac, new ApiCallbacks() {
                    @Override
                    public void onSuccess(Object object) {
                        ResponseGatewayProperty response = (ResponseGatewayProperty) object;
                        gatewayProperty = response.getData();

                        tvWhiteListedInverters.setText(String.valueOf(gatewayProperty.getWhitelistedDevices()));
                        tvRegisteredInverters.setText(String.valueOf(gatewayProperty.getRegisteredDevices()));
                        tvConnectedInverters.setText(String.valueOf(gatewayProperty.getNoOfEndDevices()));


                        dismissProgressDialog();

                    }

                    @Override
                    public void onFailure(int code) {

                        dismissProgressDialog();
                        if (code == AppConstance.CODE_UNAUTHORIZED) {
                            ((MainActivity) getActivity()).tokenRefresh(AppConstance.CODE_TOKEN_FAILURE);
                        }
                    }

                    @Override
                    public void onError(String message) {

                        dismissProgressDialog();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        dismissProgressDialog();
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.showMessage(getString(R.string.strCheckInternetConnection));
                    });
                }
            }

        });

        t.start();


    }

    /**
     * Callable from worker threads because the work is posted to the main thread. It does nothing
     * when the fragment has no activity or no dialog is showing.
     */
    public void dismissProgressDialog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            });
        }

    }

    /**
     * Each call builds a new dialog and stores it in progressDialog, so dismissProgressDialog acts
     * only on the latest one. The back key can cancel it, but a touch outside cannot.
     */
    public void showProgressDialog(String msg) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialogTheme);
                progressDialog.setMessage(msg);
                progressDialog.show();
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // Set after show(), when the dialog window exists, so the dialog wraps its
                // content.
                progressDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);


            });
        }


    }

    /**
     * Filled along the loading chain and read by the menu intents; gatewayMac also drives refresh.
     */
    String siteName, gatewayName, subscriptionTopic, gatewayMac;
    int siteId, siteInstallationType;

    public void updateUi(String gatewayMac) {


        // Must run once per fetch, before the texts are set, because it converts the figure fields
        // in place and chooses the unit strings.
        calculateData();

        // %s of a double prints Java's default text, such as 2.0 or 12.35, followed by the unit.
        tvActivePower.setText(String.format("%s %s", powerNow, powerUnit));
        tvTotalEnergy.setText(String.format("%s %s", totalEnergy, totalEnergyUnit));
        tvThisMonthEnergy.setText(String.format("%s %s", thisMonthEnergy, energyMonthUnit));
        tvThisYearEnergy.setText(String.format("%s %s", thisYearEnergy, energyYearUnit));


        // The site lookup uses the site id of the first widgets entry.
        getSiteData(widgetsData.getSiteId(), gatewayMac);

    }

    /**
     * Passes the cached site and gateway details; the result comes back in onActivityResult.
     */
    public void openGatewayReplacement() {

        Intent gatewayReplacementIntent = new Intent(getActivity(), GatewayReplacementActivity.class);
        gatewayReplacementIntent.putExtra(AppConstance.SITE_NAME, siteName);
        gatewayReplacementIntent.putExtra(AppConstance.SITE_ID, siteId);
        gatewayReplacementIntent.putExtra(AppConstance.MAC, gatewayMac);
        gatewayReplacementIntent.putExtra(AppConstance.GATEWAY_NAME, gatewayName);
        gatewayReplacementIntent.putExtra(AppConstance.NETWORK_ID, networkMac);
        gatewayReplacementIntent.putExtra(AppConstance.CLOUD_ID, subscriptionTopic);
        gatewayReplacementIntent.putExtra(AppConstance.INSTALLATION_TYPE, siteInstallationType);
        startActivityForResult(gatewayReplacementIntent, AppConstance.GATEWAY_REPLACEMENT_REQUEST);
    }

    /**
     * Unlike openGatewayReplacement, no siteId is passed and no result is expected.
     */
    public void openGatewayBackup() {

        Intent intent = new Intent(getActivity(), GatewayBackupActivity.class);
        intent.putExtra(AppConstance.SITE_NAME, siteName);
        intent.putExtra(AppConstance.INSTALLATION_TYPE, siteInstallationType);
        intent.putExtra(AppConstance.GATEWAY_NAME, gatewayName);
        intent.putExtra(AppConstance.MAC, gatewayMac);
        intent.putExtra(AppConstance.NETWORK_ID, networkMac);
        intent.putExtra(AppConstance.CLOUD_ID, subscriptionTopic);
        startActivity(intent);

    }

    /**
     * Menu of the dashboard: gateway replacement, gateway backup, or another gateway's MAC.
     */
    private void showMenu() {
        // Anchored to the menu icon.
        PopupMenu popupMenu = new PopupMenu(requireActivity(), ivMenu);
        popupMenu.inflate(R.menu.menu_dashboard);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menuGatewayReplacement) {
                openGatewayReplacement();
            } else if (item.getItemId() == R.id.menuGatewayBackup) {
                openGatewayBackup();
            } else {
                // Any other item opens the MAC dialog prefilled with the current MAC. The entered
                // value goes to the host activity through DialogListener, not back to this
                // fragment.
                GatewayMacDialogFragment dialog = new GatewayMacDialogFragment();
                Bundle args = new Bundle();
                args.putString(AppConstance.MAC, gatewayMac);
                dialog.setArguments(args);
                dialog.show(getParentFragmentManager(), GatewayMacDialogFragment.class.getSimpleName());
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * A finished replacement (request 201) returns the new gateway's MAC: the dashboard loads for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstance.GATEWAY_REPLACEMENT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Overwrites the field so that refresh and later menu intents use the replacement
            // gateway.
            gatewayMac = data.getStringExtra(AppConstance.MAC);
            getWidgetsData(gatewayMac);
        }
    }

    /**
     * Converts in place. Energies are divided by UNIT_HIGHEST and labelled kWh; above
     * UNIT_CONVERSION_VALUE they are divided once more and labelled MWh. Power is divided by
     * POWER_CONVERSION_VALUE and labelled W; above the same threshold it is shown in whole kW.
     */
    private void calculateData() {

        thisMonthEnergy /= AppConstance.UNIT_HIGHEST;
        thisYearEnergy /= AppConstance.UNIT_HIGHEST;
        totalEnergy /= AppConstance.UNIT_HIGHEST;
        powerNow /= AppConstance.POWER_CONVERSION_VALUE;


        // The test is strict: a value exactly equal to the threshold stays in kWh, and only a
        // larger one is divided by UNIT_HIGHEST again and labelled MWh.
        if (totalEnergy > AppConstance.UNIT_CONVERSION_VALUE) {
            totalEnergyUnit = getString(R.string.str_mwh);

            totalEnergy /= AppConstance.UNIT_HIGHEST;

        } else {
            totalEnergyUnit = getString(R.string.str_kwh);

        }
        if (thisMonthEnergy > AppConstance.UNIT_CONVERSION_VALUE) {

            energyMonthUnit = getString(R.string.str_mwh);

            thisMonthEnergy /= AppConstance.UNIT_HIGHEST;

        } else {
            energyMonthUnit = getString(R.string.str_kwh);
        }

        if (thisYearEnergy > AppConstance.UNIT_CONVERSION_VALUE) {
            energyYearUnit = getString(R.string.str_mwh);

            thisYearEnergy /= AppConstance.UNIT_HIGHEST;

        } else {
            energyYearUnit = getString(R.string.str_kwh);
        }

        if (powerNow > AppConstance.UNIT_CONVERSION_VALUE) {

            powerUnit = getString(R.string.str_kw);
            // Rounded to whole kW. Example: raw 31,984 becomes 1999 W, shown as "2.0 kW".
            powerNow = Math.round(powerNow / AppConstance.UNIT_HIGHEST);


        } else {
            powerUnit = getString(R.string.str_w);
        }


        // round to two decimals; a fixed locale keeps the decimal point parseable
        totalEnergy = Double.valueOf(String.format(Locale.US, AppConstance.TWO_DECIMAL_FORMAT, totalEnergy));

        // Example: 12.3456 formats to "12.35" and parses back to 12.35. Power skips this rounding,
        // and in the kW branch it is already a whole number.
        thisMonthEnergy = Double.valueOf(String.format(Locale.US, AppConstance.TWO_DECIMAL_FORMAT, thisMonthEnergy));

        thisYearEnergy = Double.valueOf(String.format(Locale.US, AppConstance.TWO_DECIMAL_FORMAT, thisYearEnergy));
    }

}
