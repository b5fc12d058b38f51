/*
 * Runs the inverter page of a site inspection: it loads the saved answers and the site's inverters
 * from the server, lets the user pick an inverter by MAC to see its details, and checks and packs
 * the answers for sending. Each time the page becomes visible with a view, setUserVisibleHint
 * resets state with initData, binds views with initUi, then starts two worker threads: one fetches
 * inspection data, fills the inverter lists and calls updateUi, the other fetches the stored
 * image. updateUi reads moduleData and selectedInverterMac, which the fetch and the picker dialog
 * both set. isValidate rejects an empty capacity field, which getInverterSpecificationRequestData
 * could not parse.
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
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.AssetInformation;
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

public class FragmentInverterSpecification extends Fragment {

    private final String TAG = FragmentInverterSpecification.class.getSimpleName();
    /**
     * Root view inflated in onCreateView; setUserVisibleHint skips all setup while this is null,
     * so a visibility hint before inflation does nothing.
     */
    private View view;
    private SiteItem siteItem;
    /**
     * moduleData holds the answers returned by the server and is replaced on each fetch, possibly
     * with null; requestData is filled from the current widgets when the answers are packed for
     * sending.
     */
    private SiteInspectionData moduleData,requestData;
    /**
     * Inverters gathered from every network of every asset, in fetch order; updateUi searches it
     * by MAC.
     */
    private List<Inverter> inverterData;
    /**
     * MACs of inverterData in the same order; grows in step with it during the fetch.
     */
    private List<String> inverterList;
    /**
     * One search entry per MAC, in the same order, fed to the picker dialog; empty until the fetch
     * lists an inverter.
     */
    private ArrayList<InverterSearchModel> searchModelArrayList;
    /**
     * selectedInverterMac is empty until the fetch preselects the first inverter or the picker
     * sets one. base64Image is null with no image, a marker string after a camera capture, or the
     * downloaded data.
     */
    private String selectedInverterMac, base64Image;
    /**
     * selectedInverter indexes inverterData; siteId stays 0 unless the host supplies a site.
     */
    private int selectedInverter, siteId;

    /**
     * Shows the placeholder drawable until an image is set; isValidate relies on that placeholder
     * to detect a missing image.
     */
    private ImageView ivModuleImage;

    private TextInputLayout inputTotalCapacity;
    private TextInputLayout inputMake;
    private TextInputLayout inputCapacity;
    private TextInputLayout inputComment;
    private TextInputLayout inputInverterFirmwareVersion;
    private TextInputLayout inputInverterHardwareType;
    private TextInputEditText etMake;
    private TextInputEditText etCapacity;
    private TextInputEditText etInverterFirmwareVersion;
    private TextInputEditText etInverterHardwareType;
    private TextInputEditText etTotalCapacity;
    private TextInputEditText etComment;
    private TextView tvNoOfInverters;
    private TextView tvSelectInverter;

    /**
     * Each question has a Yes and a No button; only the Yes state is sent, so the pair must hold
     * one checked button for the answer to mean anything.
     */
    private RadioButton isMpptConnectorsConnectedYes;
    private RadioButton isMpptConnectorsConnectedNo;
    private RadioButton isInverterMountedYes;
    private RadioButton isInverterMountedNo;
    private RadioButton isMarkingAvailableYes;
    private RadioButton isMarkingAvailableNo;
    private RadioButton isAcConnectorConnectedYes;
    private RadioButton isAcConnectorConnectedNo;
    private RadioButton isIndicationLedWorkingYes;
    private RadioButton isIndicationLedWorkingNo;
    private RadioButton isMpptConnectorsConnectedWithPanelYes;
    private RadioButton isMpptConnectorsConnectedWithPanelNo;
    private RadioButton isUnsafeConnectionObservedYes;
    private RadioButton isUnsafeConnectionObservedNo;

    /**
     * Takes no arguments; everything the page needs comes from the host activity once it is
     * visible.
     */
    public static FragmentInverterSpecification newInstance() {
        return new FragmentInverterSpecification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.view = inflater.inflate(R.layout.fragment_inverter_specifications, container, false);
        return this.view;
    }

    /**
     * Builds fresh lists and clears the selection each time, so repeated visibility starts from an
     * empty inverter list instead of appending to the old one.
     */
    public void initData() {

        moduleData = new SiteInspectionData();
        inverterData = new ArrayList<>();
        inverterList = new ArrayList<>();
        searchModelArrayList = new ArrayList<>();
        selectedInverterMac = "";
        base64Image = null;
        selectedInverter = 0;
        siteId=0;
        requestData=new SiteInspectionData();


        // May be null. The host activity must be a SiteInspectionActivity, or this cast throws
        // ClassCastException.
        siteItem = ((SiteInspectionActivity) getActivity()).getSystemComponentsDetails();

        // With no site, siteId stays 0 and both fetches run for site 0.
        if (siteItem != null) {
            siteId = siteItem.getSiteId();
        }

    }

    /**
     * Needs the view from onCreateView; binds every widget, then attaches the image, capacity and
     * picker listeners.
     */
    public void initUi() {

        inputTotalCapacity=view.findViewById(R.id.inputTotalCapacity);
        etMake= view.findViewById(R.id.etMake);
        etCapacity = view.findViewById(R.id.etCapacity);
        etTotalCapacity = view.findViewById(R.id.etTotalCapacity);
        etComment = view.findViewById(R.id.etComment);
        etInverterFirmwareVersion = view.findViewById(R.id.etInverterFirmwareVersion);
        etInverterHardwareType = view.findViewById(R.id.etInverterHardwareType);
        tvNoOfInverters = view.findViewById(R.id.tvNoOfInverters);
        tvSelectInverter = view.findViewById(R.id.tvSelectInverter);
        ivModuleImage=view.findViewById(R.id.ivModuleImage);
        isMpptConnectorsConnectedYes = view.findViewById(R.id.isMpptConnectorsConnectedYes);
        isMpptConnectorsConnectedNo = view.findViewById(R.id.isMpptConnectorsConnectedNo);
        isInverterMountedYes = view.findViewById(R.id.isInverterMountedYes);
        isInverterMountedNo = view.findViewById(R.id.isInverterMountedNo);
        isMarkingAvailableYes = view.findViewById(R.id.isMarkingAvailableYes);
        isMarkingAvailableNo = view.findViewById(R.id.isMarkingAvailableNo);
        isAcConnectorConnectedYes = view.findViewById(R.id.isAcConnectorConnectedYes);
        isAcConnectorConnectedNo = view.findViewById(R.id.isAcConnectorConnectedNo);
        isIndicationLedWorkingYes = view.findViewById(R.id.isIndicationLedWorkingYes);
        isIndicationLedWorkingNo = view.findViewById(R.id.isIndicationLedWorkingNo);
        isMpptConnectorsConnectedWithPanelYes = view.findViewById(R.id.isMpptConnectorsConnectedWithPanelYes);
        isMpptConnectorsConnectedWithPanelNo = view.findViewById(R.id.isMpptConnectorsConnectedWithPanelNo);
        isUnsafeConnectionObservedYes = view.findViewById(R.id.isUnsafeConnectionObservedYes);
        isUnsafeConnectionObservedNo = view.findViewById(R.id.isUnsafeConnectionObservedNo);

        ivModuleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click can arrive after the fragment is detached, when getActivity returns
                // null.
                if(getActivity() != null){
                    ((SiteInspectionActivity) getActivity()).openCameraIntent();
                }
            }
        });

        etTotalCapacity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The error appears whenever the field is empty and clears once any character is
                // typed; unlike isValidate, a lone "." counts as text here.
                if(s.length() <= 0){
                    inputTotalCapacity.setError(getString(R.string.strErrorTotalCapacity));
                }
                else{
                    inputTotalCapacity.setError(null);
                }
            }
        });

        tvSelectInverter.setOnClickListener(v -> {

            // The list is empty until the fetch adds an inverter, or when the site has none.
            if (searchModelArrayList.size() > 0) {

                new SimpleSearchDialogCompat<>(getActivity(), getString(R.string.strInverterList), getString(R.string.strSearchHere),
                        null, searchModelArrayList, (dialog, item, position) -> {
                    // The item's title is the MAC, which updateUi matches against inverterData.
                    // updateUi also reloads capacity, answers and comment from moduleData, so
                    // edits to those fields are replaced on each pick.
                    selectedInverterMac = item.getTitle();
                    tvSelectInverter.setText(selectedInverterMac);
                    updateUi();
                    dialog.dismiss();

                }).show();

            } else {
                Toast.makeText(getActivity(), getString(R.string.strInvertersNotFound), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Called as the page's visibility changes; each time it turns visible the whole
     * reset-and-fetch sequence runs again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && view != null) {
            initData();
            initUi();
            getInverterSpecificationData(siteId);
            downloadSiteInspectionImage();
        }
    }

    public void getInverterSpecificationData(int siteId) {

        // The connectivity check and the request are started on a new thread rather than the
        // caller's.
        new Thread(new Runnable() {

            @Override
            public void run() {

                NetworkUtils networkUtils = new NetworkUtils();

                if (networkUtils.isInternetAvailable()) {

                    RestApiManager restApiManager = new RestApiManager(getActivity());
                    restApiManager.getSiteInspectionDataApi(AppConstance.INSPECTION_INVERTER, siteId, new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object obj) {

                            // A response without data leaves moduleData null, and updateUi then
                            // shows the no-data message.
                            moduleData = ((ResponseSiteInspection) obj).getData();

                            if(moduleData != null){
                                List<AssetInformation> assetInformationArr = moduleData.getAssetInformation();

                                if(assetInformationArr != null) {

                                    // Walks assets, then their networks, then each network's
                                    // inverters, showing a message for each level that comes back
                                    // null.
                                    for (int i = 0; i < assetInformationArr.size(); i++) {

                                        List<Network> networkArr = assetInformationArr.get(i).getNetworks();

                                        if(networkArr != null) {
                                            for (int x = 0; x < networkArr.size(); x++) {

                                                // inverterData collects the inverters of every
                                                // network, so updateUi finds any MAC listed.
                                                List<Inverter> networkInverters = networkArr.get(x).getInverters();

                                                if (networkInverters != null) {

                                                    inverterData.addAll(networkInverters);
                                                    // After the last network this is the site's total.
                                                    tvNoOfInverters.setText(String.valueOf(inverterData.size()));

                                                    for (int y = 0; y < networkInverters.size(); y++) {

                                                        inverterList.add(networkInverters.get(y).getInverterMac());
                                                        searchModelArrayList.add(new InverterSearchModel(networkInverters.get(y).getInverterMac()));
                                                    }
                                                    // selectedInverter is only ever 0 here, so the
                                                    // site's first inverter is preselected once a
                                                    // network has listed one.
                                                    if (!inverterData.isEmpty()) {
                                                        tvSelectInverter.setText(inverterData.get(selectedInverter).getInverterMac());
                                                        selectedInverterMac = inverterData.get(selectedInverter).getInverterMac();
                                                    }
                                                } else {
                                                    // Shown once for each network whose inverter list is
                                                    // null, so several such networks give several
                                                    // messages.
                                                    Toast.makeText(getActivity(), getString(R.string.strInvertersNotFound), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                        else{
                                            Toast.makeText(getActivity(), getString(R.string.strNetworkListNoFound), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                                else{
                                    Toast.makeText(getActivity(), getString(R.string.strAssetsNoFound), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                Toast.makeText(getActivity(), getString(R.string.strNoDataFound), Toast.LENGTH_SHORT).show();
                            }

                            // Runs whatever the lookups found, so the form always reflects
                            // moduleData after a successful call.
                            updateUi();
                        }

                        @Override
                        public void onError(String message) {

                            // onError closes the host's progress dialog and shows the server
                            // message; onFailure does nothing.
                            if(getActivity() != null){
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int requestCode) {

                        }

                    });

                } else {

                    // This branch runs on the worker thread, so the dialog and toast are posted to
                    // the UI thread, and only while the fragment is attached.
                    if(getActivity() != null) {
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
            }
        }).start();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one message at a
     * time. A lone decimal point counts as no capacity. Each yes/no pair needs one button
     * checked.
     */
    public boolean isValidate() {

        // Clears any earlier error first, so a passing run leaves no stale message on the field.
        inputTotalCapacity.setError(null);

        // Dots are stripped before the empty test: "" and "." fail, while " 5. " becomes "5" and
        // "1.2" becomes "12", and both pass.
        if(etTotalCapacity.getText().toString().trim().replace(".", "").equals("")){
            inputTotalCapacity.setError(getString(R.string.strErrorTotalCapacity));
            return false;
        }
        else if (!isMpptConnectorsConnectedYes.isChecked() && !isMpptConnectorsConnectedNo.isChecked()){
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!isInverterMountedYes.isChecked() && !isInverterMountedNo.isChecked()){
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!isMarkingAvailableYes.isChecked() && !isMarkingAvailableNo.isChecked()){
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!isAcConnectorConnectedYes.isChecked() && !isAcConnectorConnectedNo.isChecked()){
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!isIndicationLedWorkingYes.isChecked() && !isIndicationLedWorkingNo.isChecked()){
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!isMpptConnectorsConnectedWithPanelYes.isChecked() && !isMpptConnectorsConnectedWithPanelNo.isChecked()){
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!isUnsafeConnectionObservedYes.isChecked() && !isUnsafeConnectionObservedNo.isChecked()){
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The placeholder drawable still being shown means no image was added
        else if(ivModuleImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_image_default_24dp).getConstantState()){
            Toast.makeText(getActivity(), getString(R.string.strErrorAddImage), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Needs siteItem to be non-null, since its site id is read without a check, and reuses the one
     * requestData built by initData.
     */
    public SiteInspectionData getInverterSpecificationRequestData(){

        requestData.setSiteId(siteItem.getSiteId());
        // "12.5" gives 12.5; an empty field would throw NumberFormatException from Double.valueOf.
        requestData.setTotalInverterCapacity(Double.valueOf(etTotalCapacity.getText().toString().trim()));
        // With one button of each pair checked, as isValidate requires, an unchecked Yes means No.
        requestData.setIsMpptConnectorsConnected(isMpptConnectorsConnectedYes.isChecked());
        requestData.setIsInverterMounted(isInverterMountedYes.isChecked());
        requestData.setIsMarkingAvailable(isMarkingAvailableYes.isChecked());
        requestData.setIsAcConnectorConnected(isAcConnectorConnectedYes.isChecked());
        requestData.setIsIndicationLedWorking(isIndicationLedWorkingYes.isChecked());
        requestData.setIsMpptConnectorsConnectedWithPanel(isMpptConnectorsConnectedWithPanelYes.isChecked());
        requestData.setIsUnsafeConnectionObserved(isUnsafeConnectionObservedYes.isChecked());
        requestData.setInverterSpecificationComments(etComment.getText().toString().trim());

        return requestData;
    }

    public void updateUi(){

        if(moduleData != null) {
            etTotalCapacity.setText(String.valueOf(moduleData.getTotalInverterCapacity()));
            // A stored true checks Yes and a stored false checks No.
            isMpptConnectorsConnectedYes.setChecked(moduleData.getIsMpptConnectorsConnected());
            isMpptConnectorsConnectedNo.setChecked(!moduleData.getIsMpptConnectorsConnected());
            isInverterMountedYes.setChecked(moduleData.getIsInverterMounted());
            isInverterMountedNo.setChecked(!moduleData.getIsInverterMounted());
            isMarkingAvailableYes.setChecked(moduleData.getIsMarkingAvailable());
            isMarkingAvailableNo.setChecked(!moduleData.getIsMarkingAvailable());
            isAcConnectorConnectedYes.setChecked(moduleData.getIsAcConnectorConnected());
            isAcConnectorConnectedNo.setChecked(!moduleData.getIsAcConnectorConnected());
            isIndicationLedWorkingYes.setChecked(moduleData.getIsIndicationLedWorking());
            isIndicationLedWorkingNo.setChecked(!moduleData.getIsIndicationLedWorking());
            isMpptConnectorsConnectedWithPanelYes.setChecked(moduleData.getIsMpptConnectorsConnectedWithPanel());
            isMpptConnectorsConnectedWithPanelNo.setChecked(!moduleData.getIsMpptConnectorsConnectedWithPanel());
            isUnsafeConnectionObservedYes.setChecked(moduleData.getIsUnsafeConnectionObserved());
            isUnsafeConnectionObservedNo.setChecked(!moduleData.getIsUnsafeConnectionObserved());
            // A missing comment shows as an empty field.
            etComment.setText(moduleData.getInverterSpecificationComments() != null ? moduleData.getInverterSpecificationComments() : "");

            if (inverterData != null) {

                // The loop has no break, so if one MAC appears under more than one network, the
                // last match sets the fields.
                for (int i = 0; i < inverterData.size(); i++) {
                    if (inverterData.get(i).getInverterMac().equals(selectedInverterMac)) {
                        // Each missing detail shows the not-available text instead of clearing the
                        // field.
                        etMake.setText(inverterData.get(i).getManufacturerName() != null ? inverterData.get(i).getManufacturerName() : getString(R.string.strNotAvailable));
                        etCapacity.setText(inverterData.get(i).getAssetsCapacity() != null ? inverterData.get(i).getAssetsCapacity() : getString(R.string.strNotAvailable));
                        etInverterFirmwareVersion.setText(inverterData.get(i).getInverterFwVersion() != null ? inverterData.get(i).getInverterFwVersion() : getString(R.string.strNotAvailable));
                        etInverterHardwareType.setText(inverterData.get(i).getAssetsTypeName() != null ? inverterData.get(i).getAssetsTypeName() : getString(R.string.strNotAvailable));
                    }
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.strNoInverterData), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(getActivity(), getString(R.string.strNoDataFound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a captured bitmap and sets base64Image to a marker string, not encoded data. Any error
     * is printed and the previous state is kept.
     */
    public void setImage(Bitmap bitmap){

        try {

            ivModuleImage.setImageBitmap(bitmap);
            base64Image = getString(R.string.ImageCaptured);
        }
        catch(Throwable ex){
            ex.printStackTrace();

        }
    }

    /**
     * Decodes Base64 text into a bitmap for the image view. base64Image is set before decoding, so
     * it keeps the string even if decoding fails.
     */
    public void updateImage(String base64Data) {

        try {

            base64Image = base64Data;
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below prints.
            byte[] decodedString = Base64.decode(base64Data, Base64.DEFAULT);
            // BitmapFactory returns null for bytes it cannot decode, which leaves the view showing
            // no image.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivModuleImage.setImageBitmap(decodedByte);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the stored inspection image for siteId on a new thread, independently of the data
     * fetch.
     */
    public void downloadSiteInspectionImage(){

        new Thread(new Runnable() {

            @Override
            public void run() {

                NetworkUtils networkUtils = new NetworkUtils();

                if (networkUtils.isInternetAvailable()) {

                    RestApiManager restApiManager = new RestApiManager(getActivity());
                    restApiManager.downloadSiteInspectionImageApi(AppConstance.INSPECTION_INVERTER, siteId,  new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object obj) {

                            // The downloaded text replaces any marker set by an earlier capture.
                            base64Image = ((ResponseInspectionImage) obj).getData();

                            if(base64Image != null){
                                updateImage(base64Image);
                            }
                            else{
                                // Restores the placeholder, so isValidate asks for an image before
                                // the page can pass.
                                ivModuleImage.setImageResource(R.drawable.ic_image_default_24dp);
                            }
                        }

                        // Both failure paths only close the progress dialog; the image view keeps
                        // whatever it showed.
                        @Override
                        public void onFailure(int requestCode) {

                            if(getActivity() != null){
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String message) {

                            if(getActivity() != null){
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                        }

                    });
                } else if (getActivity() != null) {

                    // This branch runs on the worker thread, so the dialog and the toast are
                    // posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(getActivity() != null){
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
     * Wraps one inverter MAC so the search dialog can list and filter it through getTitle; an
     * inner class, so each instance holds a reference to this fragment.
     */
    public class InverterSearchModel implements Searchable {

        private String title;

        public InverterSearchModel(String inverterMac) {

            this.title = inverterMac;
        }

        @Override
        public String getTitle() {

            return title;
        }

        /**
         * Returns the same instance, so calls can be chained.
         */
        public InverterSearchModel setTitle(String inverterMac) {

            this.title = inverterMac;

            return this;
        }
    }
}
