/*
 * Runs the PV module step of a site inspection. When the fragment becomes visible with its view
 * inflated, setUserVisibleHint resets state in initData, binds widgets in initUi, then starts two
 * background requests: one fetches the inspection data and one fetches the saved image. The data
 * callback walks assets, networks, inverters and, for string-inverter sites, MPPT specifications,
 * to collect panel serial numbers. updateUi then fills the form and shows the make and capacity of
 * the selected panel. The host activity reads the answers with isValidate and getRequestData, and
 * pushes images in through setImage or updateImage.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.inspectionimage.ResponseInspectionImage;
import com.lansatec.sunsights.commissioningapp.pojo.pvmodulespecification.Inverter;
import com.lansatec.sunsights.commissioningapp.pojo.pvmodulespecification.PvModuleSpecification;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.AssetInformation;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.MpptSpecification;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.ResponseSiteInspection;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.SiteInspectionData;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.Network;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.SiteItem;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.NetworkUtils;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentPVModule#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentPVModule extends Fragment {
    /**
     * Root view inflated in onCreateView. setUserVisibleHint does nothing while it is still null,
     * because initUi looks up every widget through it.
     */
    private View view;
    private String TAG = FragmentPVModule.class.getSimpleName();
    /**
     * Object that getRequestData fills and returns. initData replaces it each time the fragment
     * becomes visible.
     */
    private SiteInspectionData requestData;
    private TextInputEditText etMake, etCapacity, etTotalCapacity, etTileAngle, etComment;
    private TextView tvPanels, tvSelectPanel;
    private RadioButton rdBtnMC4ConnectedYes, rdBtnMC4ConnectedNo, rdBtnPanelMountedYes, rdBtnPanelMountedNo;
    private SiteItem siteItem;
    private ImageView ivModuleImage;
    /**
     * Chooses where panels are read from, in both getPVModuleData and updateUi: from MPPT
     * specifications for string-inverter sites, otherwise directly from each inverter. initData
     * keeps the earlier value when the activity supplies no site.
     */
    private int siteInstallationType;
    /**
     * Holds either the downloaded Base64 image text or, after a camera capture, the ImageCaptured
     * string resource rather than an encoding.
     */
    private String base64Image;
    /**
     * Inverters from every network of the latest fetch. updateUi searches it for the selected
     * serial.
     */
    private List<Inverter> inverterList;
    /**
     * Panel serial numbers in traversal order. The entry at index selectedPanel is shown as the
     * default choice.
     */
    private ArrayList<String> panelSerialNumber;
    /**
     * selectedPanel is only ever set to 0, so the default choice is the first serial found.
     * totalPanel is the running panel count shown in tvPanels.
     */
    private int selectedPanel, totalPanel, siteId;
    /**
     * Response data from the latest fetch. initData sets it to an empty object, so updateUi finds
     * a non-null value before any response arrives.
     */
    private SiteInspectionData pvModuleData;
    private TextInputLayout inputTotalCapacity, inputTileAngle;
    /**
     * Serial that updateUi matches panels against. It starts empty, so no panel matches until a
     * fetch or the search dialog sets it.
     */
    private String selectedPanelSerialnumber;
    /**
     * Search entries built from the same serials and in the same order as panelSerialNumber. They
     * feed the panel search dialog.
     */
    private ArrayList<PanelSearchModel> searchModelArrayList;

    public FragmentPVModule() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; the site comes later from the host activity in initData.
     */
    public static FragmentPVModule newInstance() {
        FragmentPVModule fragment = new FragmentPVModule();
        return fragment;
    }

    /**
     * Only inflates and stores the layout. Widgets are bound later by initUi when the fragment
     * becomes visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pv_module, container, false);
        return view;
    }

    /**
     * Resets all per-visit state, so repeated visibility does not add duplicate serials or
     * inverters to the lists. The site is read from the host activity through a cast, so the
     * fragment must be hosted by SiteInspectionActivity or a ClassCastException follows.
     */
    public void initData() {
        requestData = new SiteInspectionData();
        searchModelArrayList = new ArrayList<>();
        selectedPanel = 0;
        totalPanel = 0;
        siteId = 0;
        selectedPanelSerialnumber = "";
        base64Image = null;
        pvModuleData = new SiteInspectionData();
        panelSerialNumber = new ArrayList<>();
        inverterList = new ArrayList<>();
        siteItem = ((SiteInspectionActivity) getActivity()).getSystemComponentsDetails();
        // With no site, siteId stays 0 and siteInstallationType keeps its previous value.
        if (siteItem != null) {
            siteId = siteItem.getSiteId();
            siteInstallationType = siteItem.getSiteInstallationType();
        }

    }


    /**
     * Binds widgets from the stored view and attaches listeners. It must run after initData,
     * because the panel picker reads searchModelArrayList.
     */
    public void initUi() {
        inputTotalCapacity = view.findViewById(R.id.inputTotalCapacity);
        inputTileAngle = view.findViewById(R.id.inputTileAngle);
        etMake = view.findViewById(R.id.etMake);
        etCapacity = view.findViewById(R.id.etCapacity);
        etTotalCapacity = view.findViewById(R.id.etTotalCapacity);
        etTileAngle = view.findViewById(R.id.etTileAngle);
        etComment = view.findViewById(R.id.etComment);
        tvPanels = view.findViewById(R.id.tvPanels);
        tvSelectPanel = view.findViewById(R.id.tvSelectPanel);
        ivModuleImage = view.findViewById(R.id.ivPvModuleImage);
        rdBtnMC4ConnectedYes = view.findViewById(R.id.rdBtnMC4ConnectedYes);
        rdBtnMC4ConnectedNo = view.findViewById(R.id.rdBtnMC4ConnectedNo);
        rdBtnPanelMountedYes = view.findViewById(R.id.rdBtnPanelMountedYes);
        rdBtnPanelMountedNo = view.findViewById(R.id.rdBtnPanelMountedNo);
        // Make and capacity are not typed by the user; updateUi fills them from the selected
        // panel.
        etMake.setEnabled(false);
        etMake.setFocusable(false);
        etCapacity.setEnabled(false);
        etCapacity.setFocusable(false);
        // Delegates capture to the host activity. If the fragment is detached, the tap does
        // nothing.
        ivModuleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((SiteInspectionActivity) getActivity()).openCameraIntent();
                }
            }
        });


        // Shows or clears the total capacity error as the text changes. updateUi's setText also
        // fires this watcher, so filling in fetched data clears the error.
        etTotalCapacity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any character, even a lone ".", clears the error here, while isValidate still
                // treats "." as empty.
                if (editable.length() <= 0) {
                    inputTotalCapacity.setError(getString(R.string.strErrorTotalCapacity));
                } else {
                    inputTotalCapacity.setError(null);
                }
            }
        });

        // Same live empty check as total capacity, applied to the tilt angle field.
        etTileAngle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() <= 0) {
                    inputTileAngle.setError(getString(R.string.strErrorTiltAngle));
                } else {
                    inputTileAngle.setError(null);
                }
            }
        });


        // Opens a searchable list of the collected serials. Picking one stores it as the selection
        // and calls updateUi to refresh make and capacity.
        tvSelectPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no serials collected, a toast is shown instead of an empty dialog.
                if (searchModelArrayList.size() > 0) {
                    new SimpleSearchDialogCompat<>(getActivity(), getString(R.string.strPanelList),
                            getString(R.string.strSearchHere), null, searchModelArrayList,
                                    (dialog, item, position) -> {
                                        // The entry's title is the panel serial itself, so it can
                                        // be used as the match key directly.
                                        selectedPanelSerialnumber = item.getTitle();
                                        tvSelectPanel.setText(selectedPanelSerialnumber);
                                        updateUi();
                                        dialog.dismiss();
                                    }).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.strNoPanelsFound), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Entry point for loading. On every switch to visible with an inflated view, state is fully
     * reset and both requests run again. A hint that arrives before onCreateView is ignored.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (view != null) {
                initData();
                initUi();
                // siteId stays 0 when the activity supplied no site.
                getPVModuleData(siteId);
                // Runs on its own thread alongside the data fetch, with no ordering between the
                // two requests.
                downloadSiteInspectionImage();
            }
        }
    }

    /*accessing pv module data using API*/
    private void getPVModuleData(int id) {
        // The connectivity check and the request call run on a new worker thread, not the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (new NetworkUtils().isInternetAvailable()) {
                    // Requests the PV module section of the inspection for the given site id.
                    new RestApiManager(getActivity()).getSiteInspectionDataApi(AppConstance.INSPECTION_PV_MODULE, id, new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object serviceData) {
                            // The response replaces pvModuleData and the panel count restarts at
                            // 0. The serial lists are not cleared here and depend on initData
                            // having emptied them.
                            pvModuleData = ((ResponseSiteInspection) serviceData).getData();
                            totalPanel = 0;
                            if (pvModuleData != null) {
                                // Each missing level (assets, networks, inverters, MPPT or panel
                                // lists) shows its own toast. The loops still go on to the
                                // remaining items, so one bad network does not skip the others.
                                List<AssetInformation> assetInformationList = pvModuleData.getAssetInformation();
                                if (assetInformationList != null) {
                                    for (int i = 0; i < assetInformationList.size(); i++) {
                                        List<Network> networkList = assetInformationList.get(i).getNetworks();
                                        List<PvModuleSpecification> pvModuleSpecifications;
                                        if (networkList != null) {
                                            for (int j = 0; j < networkList.size(); j++) {
                                                // inverterList collects the inverters of every
                                                // network, so updateUi finds any panel listed.
                                                List<Inverter> networkInverters = networkList.get(j).getInverters();
                                                if (networkInverters != null) {
                                                    inverterList.addAll(networkInverters);
                                                    for (int k = 0; k < networkInverters.size(); k++) {
                                                        // installation type 5: panels are grouped under MPPT specifications
                                                        if (siteInstallationType == AppConstance.SITE_TYPE_STRING_INVERTER) {
                                                            List<MpptSpecification> mpptSpecifications = networkInverters.get(k).getMpptSpecifications();
                                                            if (mpptSpecifications != null) {
                                                                for (int l = 0; l < mpptSpecifications.size(); l++) {
                                                                    pvModuleSpecifications = mpptSpecifications.get(l).getPvModuleSpecifications();
                                                                    if (pvModuleSpecifications != null) {
                                                                        // Example: one inverter with two MPPTs holding 3 and
                                                                        // 4 panels gives totalPanel 3 then 7, and serials in
                                                                        // that order. The first serial becomes the default
                                                                        // selection, and tvPanels ends at "7".
                                                                        totalPanel += pvModuleSpecifications.size();
                                                                        for (int y = 0; y < pvModuleSpecifications.size(); y++) {
                                                                            panelSerialNumber.add(pvModuleSpecifications.get(y).getAssetsSerialNumber());
                                                                            searchModelArrayList.add(new PanelSearchModel(pvModuleSpecifications.get(y).getAssetsSerialNumber()));
                                                                        }
                                                                        // After each panel list the label and count are
                                                                        // refreshed. By the end they show the first serial
                                                                        // and the full total.
                                                                        if (panelSerialNumber != null && panelSerialNumber.size() > 0) {
                                                                            tvSelectPanel.setText(panelSerialNumber.get(selectedPanel));
                                                                            selectedPanelSerialnumber = panelSerialNumber.get(selectedPanel);
                                                                            tvPanels.setText(String.valueOf(totalPanel));
                                                                        }
                                                                    } else {
                                                                        // A null panel list under one MPPT shows a toast,
                                                                        // but the remaining MPPTs are still read.
                                                                        Toast.makeText(getActivity(), getString(R.string.strPvModuleDataNoFound), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                                if (panelSerialNumber != null && panelSerialNumber.size() > 0) {
                                                                    tvSelectPanel.setText(panelSerialNumber.get(selectedPanel));
                                                                    selectedPanelSerialnumber = panelSerialNumber.get(selectedPanel);
                                                                    tvPanels.setText(String.valueOf(totalPanel));
                                                                }
                                                            } else {
                                                                Toast.makeText(getActivity(), getString(R.string.strMPPTDataNoFound), Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            // Sites of other installation types keep panels
                                                            // directly on the inverter.
                                                            pvModuleSpecifications = networkInverters.get(k).getPvModuleSpecifications();
                                                            if (pvModuleSpecifications != null) {
                                                                totalPanel += pvModuleSpecifications.size();
                                                                for (int y = 0; y < pvModuleSpecifications.size(); y++) {
                                                                    panelSerialNumber.add(pvModuleSpecifications.get(y).getAssetsSerialNumber());
                                                                    searchModelArrayList.add(new PanelSearchModel(pvModuleSpecifications.get(y).getAssetsSerialNumber()));
                                                                }
                                                                if (panelSerialNumber != null && panelSerialNumber.size() > 0) {
                                                                    tvSelectPanel.setText(panelSerialNumber.get(selectedPanel));
                                                                    selectedPanelSerialnumber = panelSerialNumber.get(selectedPanel);
                                                                    tvPanels.setText(String.valueOf(totalPanel));
                                                                }
                                                            } else {
                                                                Toast.makeText(getActivity(), getString(R.string.strPvModuleDataNoFound), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Shown when a network has no inverter list. Its
                                                    // inverters are skipped, but other networks are
                                                    // still read.
                                                    Toast.makeText(getActivity(), getString(R.string.strInverterListNoFound), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.strNetworkListNoFound), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.strAssetsNoFound), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.strNoDataFound), Toast.LENGTH_SHORT).show();
                            }
                            // Runs once after the traversal, even when the data is null. In that
                            // case updateUi shows the no-data toast a second time.
                            updateUi();
                        }

                        @Override
                        public void onFailure(int result) {
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                            // Shows the error text passed back by the API layer.
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (getActivity() != null) {
                    // When offline, dismissing the dialog and showing the toast are posted to the
                    // main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                            Toast.makeText(getActivity(), getString(R.string.strCheckInternetConnection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Fills the form fields from pvModuleData, then scans every inverter's panels for the selected
     * serial. If several panels match, the last one wins; if none match, make and capacity keep
     * their current text.
     */
    public void updateUi() {
        if (pvModuleData != null) {
            etTotalCapacity.setText(String.valueOf(pvModuleData.getTotalPVCapacity()));
            etTileAngle.setText(String.valueOf(pvModuleData.getTiltAngle()));
            // Only the Yes buttons are set from the data. A false value unchecks Yes without
            // checking No, so the question counts as unanswered in isValidate until the user picks
            // an answer.
            rdBtnMC4ConnectedYes.setChecked(pvModuleData.getIsMc4ConnectorsConnected());
            rdBtnPanelMountedYes.setChecked(pvModuleData.getIsPVModuleMounted());
            // A null comment becomes an empty field rather than the text "null".
            etComment.setText(pvModuleData.getPvModuleComments() != null ? pvModuleData.getPvModuleComments() : "");
            for (int k = 0; k < inverterList.size(); k++) {
                if (siteInstallationType == AppConstance.SITE_TYPE_STRING_INVERTER) {
                    List<MpptSpecification> mpptSpecificationsList = inverterList.get(k).getMpptSpecifications();
                    List<PvModuleSpecification> pvModules;
                    if (mpptSpecificationsList != null) {
                        for (int l = 0; l < mpptSpecificationsList.size(); l++) {
                            pvModules = mpptSpecificationsList.get(l).getPvModuleSpecifications();
                            if (pvModules != null) {
                                for (int m = 0; m < pvModules.size(); m++) {
                                    // The match is an exact, case-sensitive string comparison.
                                    if (pvModules.get(m).getAssetsSerialNumber().equals(selectedPanelSerialnumber)) {
                                        etMake.setText(pvModules.get(m).getManufacturerName());
                                        etCapacity.setText(String.valueOf(pvModules.get(m).getAssetsCapacity()));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Other installation types read the panel list straight from the inverter, as
                    // in getPVModuleData.
                    List<PvModuleSpecification> pvModules = inverterList.get(k).getPvModuleSpecifications();
                    if (pvModules != null) {
                        for (int m = 0; m < pvModules.size(); m++) {
                            if (pvModules.get(m).getAssetsSerialNumber().equals(selectedPanelSerialnumber)) {
                                etMake.setText(pvModules.get(m).getManufacturerName());
                                etCapacity.setText(String.valueOf(pvModules.get(m).getAssetsCapacity()));
                            }
                        }
                    }
                }
            }
        } else {
            // Reached only when the response set pvModuleData to null.
            Toast.makeText(getActivity(), getString(R.string.strNoDataFound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects the current answers. Call it only after isValidate returns true: any text
     * Double.valueOf cannot parse throws NumberFormatException. For example, "12.5" becomes 12.5.
     * siteItem must also be non-null.
     */
    public SiteInspectionData getRequestData() {
        // The site id comes from siteItem directly, not from the siteId field.
        requestData.setSiteId(siteItem.getSiteId());
        requestData.setTotalPVCapacity(Double.valueOf(etTotalCapacity.getText().toString().trim()));
        requestData.setTiltAngle(Double.valueOf(etTileAngle.getText().toString().trim()));
        // Only the Yes buttons are read, so both "No" and an unanswered question are sent as
        // false.
        requestData.setIsMc4ConnectorsConnected(rdBtnMC4ConnectedYes.isChecked());
        requestData.setIsPVModuleMounted(rdBtnPanelMountedYes.isChecked());
        requestData.setPvModuleComments(etComment.getText().toString().trim());
        return requestData;

    }

    /**
     * Returns true only when every check passes; otherwise it flags the first failing field and
     * returns false.
     */
    public boolean isValidate() {
        inputTotalCapacity.setError(null);
        inputTileAngle.setError(null);
        // Errors are cleared first and the checks stop at the first failure, so at most one
        // problem is flagged per call. The order is capacity, tilt angle, MC4 question, mounting
        // question, then image. A lone decimal point counts as an empty number.
        if (etTotalCapacity.getText().toString().trim().replace(".", "").equals("")) {
            inputTotalCapacity.setError(getString(R.string.strErrorTotalCapacity));
            return false;
        }
        if (etTileAngle.getText().toString().trim().replace(".", "").equals("")) {
            inputTileAngle.setError(getString(R.string.strErrorTiltAngle));
            return false;
        }

        // Either radio button being checked counts as an answer.
        if (!(rdBtnMC4ConnectedYes.isChecked() || rdBtnMC4ConnectedNo.isChecked())) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!(rdBtnPanelMountedNo.isChecked() || rdBtnPanelMountedYes.isChecked())) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The image counts as missing while the view still shows the default placeholder, compared
        // by drawable constant state. Any bitmap set through setImage or updateImage passes.
        if (ivModuleImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_image_default_24dp).getConstantState()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorAddImage), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Decodes the Base64 text with default flags and shows the resulting bitmap. Any Throwable,
     * such as malformed Base64, is caught and printed, and the image view is left as it was.
     */
    public void updateImage(String base64Image) {
        try {
            this.base64Image = base64Image;
            byte[] decodedString = Base64.decode(this.base64Image, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivModuleImage.setImageBitmap(decodedByte);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Shows a captured bitmap and stores the ImageCaptured string resource as base64Image, not an
     * encoding of the bitmap.
     */
    public void setImage(Bitmap bitmap) {
        try {
            ivModuleImage.setImageBitmap(bitmap);
            base64Image = getString(R.string.ImageCaptured);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Uses the siteId field, so it depends on initData having run first, as setUserVisibleHint
     * arranges.
     */
    public void downloadSiteInspectionImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (new NetworkUtils().isInternetAvailable()) {
                    new RestApiManager(getActivity()).downloadSiteInspectionImageApi(AppConstance.INSPECTION_PV_MODULE, siteId, new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object serviceData) {
                            // With no stored image the placeholder is shown, which makes
                            // isValidate report the image as missing.
                            base64Image = ((ResponseInspectionImage) serviceData).getData();
                            if (base64Image != null) {
                                updateImage(base64Image);
                            } else {
                                ivModuleImage.setImageResource(R.drawable.ic_image_default_24dp);
                            }
                        }

                        @Override
                        public void onFailure(int result) {
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                        }
                    });
                } else if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                            Toast.makeText(getActivity(), getString(R.string.strCheckInternetConnection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Wraps a panel serial as a Searchable entry for the search dialog. getTitle gives both the
     * text shown and the value returned on a pick. It is a non-static inner class, so each
     * instance is tied to this fragment.
     */
    public class PanelSearchModel implements Searchable {
        private String panelSerialNumber;

        public PanelSearchModel(String panelSerialNumber) {
            this.panelSerialNumber = panelSerialNumber;
        }

        @Override
        public String getTitle() {
            return panelSerialNumber;
        }


        /**
         * Returns this so calls can be chained. Nothing in this class calls it.
         */
        public PanelSearchModel setTitle(String panelSerialNumber) {
            this.panelSerialNumber = panelSerialNumber;
            return this;
        }
    }


}
