/*
 * Shows the details of one gateway belonging to the site that the hosting SiteInspectionActivity
 * supplies, and lets the user switch between that site's gateways through a searchable dialog.
 * onCreateView first runs initData to fetch the SiteItem, then initUi to bind widgets and wire the
 * selector, then getGatewayData to preselect the first gateway. That order matters because
 * getGatewayData reads siteItem and fills widgets that must already be bound. The selected MAC in
 * selectedGateway is state shared by the dialog callback and updateUi. updateUi also rebuilds the
 * MAC list that the dialog searches.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.Gateway;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.SiteItem;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;

public class FragmentGatewaySpecification extends Fragment {

    //Android Components
    private View view;

    //Android Widgets
    private TextInputLayout inputGatewayType, inputGwFirmwareVersion, inputInverterFirmwareVersion, inputGWHardwareType, inputInverterHardwareType;
    private TextInputEditText etGatewayType, etGwFirmwareVersion, etGWHardwareType;
    private TextView tvSelectGateway, tvNoOfGateway;

    private String TAG = FragmentGatewaySpecification.class.getSimpleName();
    private SiteItem siteItem;
    private ArrayList<Gateway> gatewayList;
    private ArrayList<GatewaySearchModel> searchModelArrayList;
    private String selectedGateway;


    public static FragmentGatewaySpecification newInstance() {
        return new FragmentGatewaySpecification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gateway_specifications, container, false);
        initData();
        initUi();
        getGatewayData();
        return view;
    }

    public void initData(){
        searchModelArrayList = new ArrayList<>();
        // The cast requires the hosting activity to be a SiteInspectionActivity; any other host
        // would throw a ClassCastException here.
        SiteInspectionActivity siteInspectionActivity = (SiteInspectionActivity) getActivity();
        siteItem = siteInspectionActivity.getSystemComponentsDetails();
        gatewayList = new ArrayList<>();
    }

    public void initUi(){
        inputGatewayType = view.findViewById(R.id.inputGatewayType);
        inputGwFirmwareVersion = view.findViewById(R.id.inputGwFirmwareVersion);
        inputInverterFirmwareVersion = view.findViewById(R.id.inputInverterFirmwareVersion);
        inputGWHardwareType = view.findViewById(R.id.inputGWHardwareType);
        inputInverterHardwareType = view.findViewById(R.id.inputInverterHardwareType);

        etGatewayType = view.findViewById(R.id.etGatewayType);
        etGwFirmwareVersion = view.findViewById(R.id.etGwFirmwareVersion);
        etGWHardwareType = view.findViewById(R.id.etGWHardwareType);

        tvSelectGateway = view.findViewById(R.id.tvSelectGateway);
        tvNoOfGateway = view.findViewById(R.id.tvNoOfGateway);

        tvSelectGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search list stays empty until updateUi has run with at least one gateway, so
                // a site without gateways gets the not-found toast instead of an empty dialog.
                if(searchModelArrayList.size()>0){
                    new SimpleSearchDialogCompat<>(getActivity(), getString(R.string.strGatewayList),
                            getString(R.string.strSearchHere), null, searchModelArrayList,
                            new SearchResultListener<GatewaySearchModel>() {
                                @Override
                                public void onSelected(BaseSearchDialogCompat dialog, GatewaySearchModel item, int position) {
                                    // The dialog title is the gateway's MAC, so the selection is
                                    // stored as a MAC that updateUi can match against getMacId.
                                    selectedGateway = item.getTitle();
                                    tvSelectGateway.setText(selectedGateway);
                                    updateUi();
                                    dialog.dismiss();
                                }
                            }).show();
                }else{
                    Toast.makeText(getActivity(),getString(R.string.strGatewayNotFound),Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * With no SiteItem, nothing is filled in and no toast appears. Otherwise the fragment adopts
     * the site's own gateway list and preselects index 0. For example, with gateways A and B, A is
     * shown first and both appear in the selector.
     */
    public void getGatewayData(){
        if (siteItem != null) {
            gatewayList = siteItem.getGateways();
            if(gatewayList.size() > 0) {
                selectedGateway = gatewayList.get(0).getMacId();
                updateUi();
            }else{
                Toast.makeText(getActivity(),getString(R.string.strGatewayNotFound),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the count, the selected MAC and the three detail fields, then rebuilds the search
     * entries in list order. For example, with three gateways and the second one selected, the
     * count reads "3", the fields come from index 1, and the dialog lists all three MACs.
     */
    public void updateUi(){
        if(gatewayList!=null && gatewayList.size() > 0) {
            tvNoOfGateway.setText(String.valueOf(gatewayList.size()));
            tvSelectGateway.setText(selectedGateway);
            // Rebuilt on every call so repeated selections don't duplicate entries
            searchModelArrayList.clear();
            for(int i = 0; i < gatewayList.size(); i++){
                // Matching uses string equality on the MAC. If several gateways share a MAC, the
                // last one wins; if none match, the fields keep their earlier text.
                if (gatewayList.get(i).getMacId().equals(selectedGateway)) {
                    // A null attribute is shown as the not-available string, so an earlier
                    // gateway's value never lingers in the field.
                    etGatewayType.setText(gatewayList.get(i).getGatewayInterface() != null ? gatewayList.get(i).getGatewayInterface() : getString(R.string.strNotAvailable));
                    etGwFirmwareVersion.setText(gatewayList.get(i).getEspFwVersion() != null ? gatewayList.get(i).getEspFwVersion() : getString(R.string.strNotAvailable));
                    etGWHardwareType.setText(gatewayList.get(i).getEspType() != null ? gatewayList.get(i).getEspType() : getString(R.string.strNotAvailable));
                }
                searchModelArrayList.add(new GatewaySearchModel(gatewayList.get(i).getMacId()));
            }
        }else{
            Toast.makeText(getActivity(),getString(R.string.strNoDataFound),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapts a MAC to the Searchable interface so the search dialog can display and filter
     * gateways by it.
     */
    public class GatewaySearchModel implements Searchable {
        private String gatewayMac;

        public GatewaySearchModel(String gatewayMac) {
            this.gatewayMac = gatewayMac;
        }

        @Override
        public String getTitle() {
            return gatewayMac;
        }

        /**
         * Returns this so that calls can be chained.
         */
        public GatewaySearchModel setTitle(String gatewayMac) {
            this.gatewayMac = gatewayMac;
            return this;
        }
    }
}
