/*
 * Shows one site's details as a read-only form inside SiteInspectionActivity. onCreateView
 * inflates the layout, then runs initData, initUi and updateUi in that order. initData takes the
 * SiteItem from the host activity. initUi binds the text fields and locks seven of them against
 * editing. updateUi fills those fields from the item, or shows a toast when there is no item.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.SiteItem;

public class FragmentSystemComponents extends Fragment {

    /**
     * Root of the inflated layout. initUi finds every field inside it, so it must be set before
     * initUi runs.
     */
    private View view;

    private TextInputEditText etCustomerName, etAppNumber, etContactNumber, etAddress, etInstallCapacity,
            etLongitude, etLatitude, etComment;
    private TextInputLayout inputCustomerName, inputAppNumber, inputContactNumber, inputAddress, inputInstallCapacity,
            inputLongitude, inputLatitude, inputComment;

    /**
     * Site shown by this fragment, or null when the host had none to give.
     */
    private SiteItem siteItem;

    /**
     * Passes no arguments, so the fragment depends on its host activity for all of its data.
     */
    public static FragmentSystemComponents newInstance() {
        FragmentSystemComponents fragment = new FragmentSystemComponents();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_system_components, container, false);

        // updateUi reads both siteItem and the bound fields, so it has to run after initData and
        // initUi.
        initData();
        initUi();
        updateUi();
        return view;
    }

    public void initData() {
        // Takes the host's copy. Hosting this fragment in any other activity throws
        // ClassCastException here. A null result is handled in updateUi.
        siteItem = ((SiteInspectionActivity) getActivity()).getSystemComponentsDetails();
    }

    public void initUi() {
        etCustomerName = view.findViewById(R.id.etCustomerName);
        etAppNumber = view.findViewById(R.id.etAppNumber);
        etContactNumber = view.findViewById(R.id.etContactNumber);
        etAddress = view.findViewById(R.id.etAddress);
        etInstallCapacity = view.findViewById(R.id.etInstallCapacity);
        etLongitude = view.findViewById(R.id.etLongitude);
        etLatitude = view.findViewById(R.id.etLatitude);
        etComment = view.findViewById(R.id.etComment);

        // The seven site fields are disabled and made non-focusable so they stay display-only,
        // while etComment is left editable.
        etCustomerName.setEnabled(false);
        etAppNumber.setEnabled(false);
        etContactNumber.setEnabled(false);
        etAddress.setEnabled(false);
        etInstallCapacity.setEnabled(false);
        etLongitude.setEnabled(false);
        etLatitude.setEnabled(false);
        etCustomerName.setFocusable(false);
        etAppNumber.setFocusable(false);
        etContactNumber.setFocusable(false);
        etAddress.setFocusable(false);
        etInstallCapacity.setFocusable(false);
        etLongitude.setFocusable(false);
        etLatitude.setFocusable(false);
    }

    public void updateUi() {
        if (siteItem != null) {
            // Each text value falls back to the not-available string when it is null. Capacity and
            // coordinates are converted with String.valueOf and get no such fallback.
            etCustomerName.setText((siteItem.getOwnerName() != null) ? siteItem.getOwnerName() : getString(R.string.strNotAvailable));
            etAppNumber.setText((siteItem.getApplicationNumber() != null) ? siteItem.getApplicationNumber() : getString(R.string.strNotAvailable));
            etAddress.setText((siteItem.getAddress() != null) ? siteItem.getAddress() : getString(R.string.strNotAvailable));
            etInstallCapacity.setText(String.valueOf(siteItem.getInstallationCapacity()));
            etLatitude.setText(String.valueOf(siteItem.getLatitude()));
            etLongitude.setText(String.valueOf(siteItem.getLongitude()));
            etContactNumber.setText((siteItem.getUserContactNo() != null) ? siteItem.getUserContactNo() : getString(R.string.strNotAvailable));
        } else {
            // With no site, the fields keep whatever the layout gives them and only a short toast
            // is shown.
            Toast.makeText(getActivity(), getString(R.string.strSiteDetailsNotFound), Toast.LENGTH_SHORT).show();
        }
    }
}
