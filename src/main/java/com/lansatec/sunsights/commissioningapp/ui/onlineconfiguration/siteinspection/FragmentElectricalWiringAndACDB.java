/*
 * Presents one page of a site inspection form where a user enters phase, neutral and earthing wire
 * lengths, answers eight Yes/No questions, adds a comment and attaches an image. Each time the
 * page becomes visible with its view inflated, state is reset from the host
 * SiteInspectionActivity, views are bound, and two worker threads fetch the stored answers and the
 * stored image for the site. The host activity reads the form back by calling isValidate and then
 * getElectricalWiringAndACDBSpecification, and it hands in camera or server images through
 * setImage and updateImage. The host must be a SiteInspectionActivity, because several methods
 * cast getActivity() to it.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.inspectionimage.ResponseInspectionImage;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.ResponseSiteInspection;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.SiteInspectionData;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.SiteItem;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.NetworkUtils;

public class FragmentElectricalWiringAndACDB extends Fragment {

    private String TAG = FragmentElectricalWiringAndACDB.class.getSimpleName();

    /**
     * Root of the inflated layout; it stays null until onCreateView runs, and setUserVisibleHint
     * loads nothing while it is null.
     */
    private View view;

    private TextInputEditText etPhaseWire, etNeutralWire,etEarthingWire,etComment;
    private TextInputLayout inputPhaseWire,inputNeutralWire,inputEarthingWire,inputComment;
    /**
     * Each question is a Yes/No pair; only the Yes button's state is sent in the request, so a
     * checked No yields false.
     */
    private RadioButton
            isWiresRoutedInsideRPVCPipeNo,isWiresRoutedInsideRPVCPipeYes,
            isPipesProperlyFixedWithSeddleYes,isPipesProperlyFixedWithSeddleNo,
            isACDBMountedProperlyYes,isACDBMountedProperlyNo,
            isVisibleWireJointsWithoutInsulationYes,isVisibleWireJointsWithoutInsulationNo,
            isWarningMarkingProvidedOnACDBYes,isWarningMarkingProvidedOnACDBNo,
            isSPDInstalledInsideACDBYes,isSPDInstalledInsideACDBNo,
            isACDBProtectedFromDirectSunlightYes,isACDBProtectedFromDirectSunlightNo,
            isOpenWiresRoutedInsideFlexiblePipeNearACDBYes,isOpenWiresRoutedInsideFlexiblePipeNearACDBNo;


    /**
     * Holds the downloaded Base64 image string, or a resource marker string after a camera
     * capture; initData resets it to null on every visit.
     */
    private String base64Image;

    private ImageView ivModuleImage;

    /**
     * Site supplied by the host activity; its id is copied into siteId for the two API calls.
     */
    private SiteItem siteItem;

    private int siteId;

    /**
     * Created fresh by initData and filled by getElectricalWiringAndACDBSpecification, so repeated
     * calls overwrite the same object.
     */
    private SiteInspectionData requestData;
    /**
     * Replaced by the server's data on a successful fetch; may become null if the response carries
     * no data.
     */
    private SiteInspectionData responseModuleData;

    /**
     * Takes no arguments; the site comes from the host activity in initData, not from fragment
     * arguments.
     */
    public static FragmentElectricalWiringAndACDB newInstance() {
        FragmentElectricalWiringAndACDB fragment = new FragmentElectricalWiringAndACDB();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_electrical_wiring_acdb, container, false);
        return view;
    }

    /**
     * Runs each time the page becomes visible, so fields are refetched and refilled on every
     * visit. The order matters: initData sets siteId before the fetches use it, and initUi binds
     * the views before updateUi or updateImage write to them. If the hint arrives before
     * onCreateView, view is null and nothing loads for that visit.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(view != null) {
                initData();
                initUi();
                getACDBData();
                downloadSiteInspectionImage();
            }
        }
    }

    /**
     * Starts each visit from empty request and response objects and re-reads the site from the
     * host activity, which must be a SiteInspectionActivity.
     */
    public void initData(){
        requestData = new SiteInspectionData();
        base64Image = null;
        siteItem = ((SiteInspectionActivity) getActivity()).getSystemComponentsDetails();
        responseModuleData = new SiteInspectionData();
        siteId = siteItem.getSiteId();
    }

    /**
     * Looks up every input, layout, radio button and the image view in the inflated layout;
     * tapping the image asks the host activity to open the camera.
     */
    public void initUi(){

        inputPhaseWire = view.findViewById(R.id.inputPhaseWire);
        inputNeutralWire = view.findViewById(R.id.inputNeutralWire);
        inputEarthingWire = view.findViewById(R.id.inputEarthingWire);
        inputComment = view.findViewById(R.id.inputComment);

        etPhaseWire = view.findViewById(R.id.etPhaseWire);
        etNeutralWire = view.findViewById(R.id.etNeutralWire);
        etEarthingWire = view.findViewById(R.id.etEarthingWire);
        etComment = view.findViewById(R.id.etComment);

        ivModuleImage = view.findViewById(R.id.ivModuleImage);

        isWiresRoutedInsideRPVCPipeYes = view.findViewById(R.id.isWiresRoutedInsideRPVCPipeYes);
        isWiresRoutedInsideRPVCPipeNo = view.findViewById(R.id.isWiresRoutedInsideRPVCPipeNo);

        isPipesProperlyFixedWithSeddleYes = view.findViewById(R.id.isPipesProperlyFixedWithSeddleYes);
        isPipesProperlyFixedWithSeddleNo = view.findViewById(R.id.isPipesProperlyFixedWithSeddleNo);

        isACDBMountedProperlyYes = view.findViewById(R.id.isACDBMountedProperlyYes);
        isACDBMountedProperlyNo = view.findViewById(R.id.isACDBMountedProperlyNo);

        isVisibleWireJointsWithoutInsulationYes = view.findViewById(R.id.isVisibleWireJointsWithoutInsulationYes);
        isVisibleWireJointsWithoutInsulationNo = view.findViewById(R.id.isVisibleWireJointsWithoutInsulationNo);

        isWarningMarkingProvidedOnACDBYes = view.findViewById(R.id.isWarningMarkingProvidedOnACDBYes);
        isWarningMarkingProvidedOnACDBNo = view.findViewById(R.id.isWarningMarkingProvidedOnACDBNo);

        isSPDInstalledInsideACDBYes = view.findViewById(R.id.isSPDInstalledInsideACDBYes);
        isSPDInstalledInsideACDBNo = view.findViewById(R.id.isSPDInstalledInsideACDBNo);

        isACDBProtectedFromDirectSunlightYes = view.findViewById(R.id.isACDBProtectedFromDirectSunlightYes);
        isACDBProtectedFromDirectSunlightNo = view.findViewById(R.id.isACDBProtectedFromDirectSunlightNo);

        isOpenWiresRoutedInsideFlexiblePipeNearACDBYes = view.findViewById(R.id.isOpenWiresRoutedInsideFlexiblePipeNearACDBYes);
        isOpenWiresRoutedInsideFlexiblePipeNearACDBNo = view.findViewById(R.id.isOpenWiresRoutedInsideFlexiblePipeNearACDBNo);

        ivModuleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    ((SiteInspectionActivity)getActivity()).openCameraIntent();
                }
            }
        });

    }

    /**
     * The network check and request are started on a new thread. A successful response is stored
     * and pushed into the fields through updateUi. A failure or error only dismisses the host's
     * progress dialog, and an error also shows its message.
     */
    public void getACDBData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (new NetworkUtils().isInternetAvailable()) {
                    // Uses the same module type as downloadSiteInspectionImage; change both
                    // together.
                    new RestApiManager(getActivity()).getSiteInspectionDataApi(AppConstance.INSPECTION_ELECTRICAL_WIRING_AND_ACDB, siteId, new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object response) {
                            // When getData returns null, updateUi shows the no-data message
                            // instead of filling fields.
                            responseModuleData = ((ResponseSiteInspection)response).getData();
                            updateUi();
                        }

                        @Override
                        public void onFailure(int responseCode) {
                            if(getActivity() != null){
                                ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if(getActivity() != null){
                                ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (getActivity() != null) {
                    // The worker thread cannot touch the dialog or show a toast directly, so both
                    // are posted to the activity's UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null){
                                ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                            }
                            Toast.makeText(getActivity(), getString(R.string.strCheckInternetConnection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Each stored answer checks its Yes button when true and its No button when false.
     */
    public void updateUi(){
        // Wire lengths are shown through String.valueOf, so a stored 12.5 appears as "12.5" and a
        // whole 10 appears as "10.0".
        if (responseModuleData != null){
            etPhaseWire.setText(String.valueOf(responseModuleData.getPhaseWireLengthInMeter()));
            etNeutralWire.setText(String.valueOf(responseModuleData.getNeutralWireLengthInMeter()));
            etEarthingWire.setText(String.valueOf(responseModuleData.getEarthingLengthInMeter()));
            isWiresRoutedInsideRPVCPipeYes.setChecked(responseModuleData.getIsWiresRoutedInsideRPVCPipe());
            isWiresRoutedInsideRPVCPipeNo.setChecked(!responseModuleData.getIsWiresRoutedInsideRPVCPipe());
            isPipesProperlyFixedWithSeddleYes.setChecked(responseModuleData.getIsPipesProperlyFixedWithSeddle());
            isPipesProperlyFixedWithSeddleNo.setChecked(!responseModuleData.getIsPipesProperlyFixedWithSeddle());
            isACDBMountedProperlyYes.setChecked(responseModuleData.getIsACDBMountedProperly());
            isACDBMountedProperlyNo.setChecked(!responseModuleData.getIsACDBMountedProperly());
            isVisibleWireJointsWithoutInsulationYes.setChecked(responseModuleData.getIsVisibleWireJointsWithoutInsulation());
            isVisibleWireJointsWithoutInsulationNo.setChecked(!responseModuleData.getIsVisibleWireJointsWithoutInsulation());
            isWarningMarkingProvidedOnACDBYes.setChecked(responseModuleData.getIsWarningMarkingProvidedOnACDB());
            isWarningMarkingProvidedOnACDBNo.setChecked(!responseModuleData.getIsWarningMarkingProvidedOnACDB());
            isSPDInstalledInsideACDBYes.setChecked(responseModuleData.getIsSPDInstalledInsideACDB());
            isSPDInstalledInsideACDBNo.setChecked(!responseModuleData.getIsSPDInstalledInsideACDB());
            isACDBProtectedFromDirectSunlightYes.setChecked(responseModuleData.getIsACDBProtectedFromDirectSunlight());
            isACDBProtectedFromDirectSunlightNo.setChecked(!responseModuleData.getIsACDBProtectedFromDirectSunlight());
            isOpenWiresRoutedInsideFlexiblePipeNearACDBYes.setChecked(responseModuleData.getIsOpenWiresRoutedInsideFlexiblePipeNearACDB());
            isOpenWiresRoutedInsideFlexiblePipeNearACDBNo.setChecked(!responseModuleData.getIsOpenWiresRoutedInsideFlexiblePipeNearACDB());
            // A missing comment leaves the field empty rather than showing the text "null".
            etComment.setText(responseModuleData.getWiringSpecificationsComments() != null ? responseModuleData.getWiringSpecificationsComments() : "");
        } else {
            Toast.makeText(getActivity(), getString(R.string.strNoDataFound),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears earlier field errors first so a previous attempt's message does not linger, then
     * stops at the first failing check, so only one problem is reported per call. Checks run in
     * screen order: three lengths, eight questions, then the image.
     */
    public boolean isValidate() {

        inputPhaseWire.setError(null);
        inputNeutralWire.setError(null);
        inputEarthingWire.setError(null);
        inputComment.setError(null);

        // A lone decimal point is no number either, so it counts as empty.
        if(etPhaseWire.getText().toString().trim().replace(".", "").equals("")){
            inputPhaseWire.setError(getString(R.string.strErrorPhaseWire));
            return false;
        }

        // Trimmed, with dots removed: "  " and "." both become "" and fail, while "2.5" becomes
        // "25" and passes.
        if(etNeutralWire.getText().toString().trim().replace(".", "").equals("")){
            inputNeutralWire.setError(getString(R.string.strErrorNeutralWire));
            return false;
        }

        if(etEarthingWire.getText().toString().trim().replace(".", "").equals("")){
            inputEarthingWire.setError(getString(R.string.strErrorEarthingWire));
            return false;
        }

        // A question fails only when neither its Yes nor its No button is checked; every question
        // shares the same toast.
        if(!isWiresRoutedInsideRPVCPipeYes.isChecked() && !isWiresRoutedInsideRPVCPipeNo.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!isPipesProperlyFixedWithSeddleYes.isChecked() && !isPipesProperlyFixedWithSeddleNo.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!isACDBMountedProperlyYes.isChecked() && !isACDBMountedProperlyNo.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!isVisibleWireJointsWithoutInsulationYes.isChecked() && !isVisibleWireJointsWithoutInsulationNo.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!isWarningMarkingProvidedOnACDBYes.isChecked() && !isWarningMarkingProvidedOnACDBNo.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!isSPDInstalledInsideACDBYes.isChecked() && !isSPDInstalledInsideACDBNo.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!isACDBProtectedFromDirectSunlightYes.isChecked() && !isACDBProtectedFromDirectSunlightNo.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!isOpenWiresRoutedInsideFlexiblePipeNearACDBYes.isChecked() && !isOpenWiresRoutedInsideFlexiblePipeNearACDBNo.isChecked()){
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Still showing the default placeholder means no image was added
        if (ivModuleImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_image_default_24dp).getConstantState()) {
            // Comparing constant states works because drawables loaded from the same resource
            // share one constant state, so a placeholder still in place matches.
            Toast.makeText(getActivity(), getString(R.string.strErrorAddImage),Toast.LENGTH_SHORT).show();
            return false;
        }

        // Reaching here means all three lengths, all eight answers and a non-placeholder image are
        // present.
        return true;
    }

    /**
     * Intended to run only after isValidate returns true, because Double.valueOf throws
     * NumberFormatException on empty text such as "".
     */
    public SiteInspectionData getElectricalWiringAndACDBSpecification() {

        // Reads the id from siteItem rather than the siteId field; initData sets both from the
        // same SiteItem, so they match.
        requestData.setSiteId(siteItem.getSiteId());

        requestData.setPhaseWireLengthInMeter(Double.valueOf(etPhaseWire.getText().toString().trim()));
        requestData.setNeutralWireLengthInMeter(Double.valueOf(etNeutralWire.getText().toString().trim()));
        requestData.setEarthingLengthInMeter(Double.valueOf(etEarthingWire.getText().toString().trim()));

        // Yes checked stores true; No checked, or neither, stores false.
        requestData.setIsWiresRoutedInsideRPVCPipe(isWiresRoutedInsideRPVCPipeYes.isChecked());
        requestData.setIsPipesProperlyFixedWithSeddle(isPipesProperlyFixedWithSeddleYes.isChecked());
        requestData.setIsACDBMountedProperly(isACDBMountedProperlyYes.isChecked());
        requestData.setIsVisibleWireJointsWithoutInsulation(isVisibleWireJointsWithoutInsulationYes.isChecked());
        requestData.setIsWarningMarkingProvidedOnACDB(isWarningMarkingProvidedOnACDBYes.isChecked());
        requestData.setIsSPDInstalledInsideACDB(isSPDInstalledInsideACDBYes.isChecked());
        requestData.setIsACDBProtectedFromDirectSunlight(isACDBProtectedFromDirectSunlightYes.isChecked());
        requestData.setIsOpenWiresRoutedInsideFlexiblePipeNearACDB(isOpenWiresRoutedInsideFlexiblePipeNearACDBYes.isChecked());
        // The comment is trimmed, so text made only of spaces is sent as "".
        requestData.setWiringSpecificationsComments(etComment.getText().toString().trim());

        return requestData;
    }


    /**
     * Shows the captured bitmap and sets base64Image to a resource marker string instead of
     * encoded image data. Any exception, including one raised before initUi has bound the image
     * view, is caught and printed.
     */
    public void setImage(Bitmap captureImage) {
        try {
            ivModuleImage.setImageBitmap(captureImage);
            base64Image = getString(R.string.ImageCaptured);

        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the string before decoding, so base64Image keeps it even when decoding fails.
     * Base64.decode throws on malformed input, which is caught here. If the bytes are not an
     * image, decodeByteArray returns null and the view is left with no bitmap.
     */
    public void updateImage(String image) {
        try {

            base64Image = image;

            byte[] decodedBytes = Base64.decode(image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            ivModuleImage.setImageBitmap(bitmap);

        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Follows the same thread, network check and offline toast as getACDBData, but for the stored
     * image. A failure or error here only dismisses the progress dialog and shows no message.
     */
    public void downloadSiteInspectionImage(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (new NetworkUtils().isInternetAvailable()) {
                    new RestApiManager(getActivity()).downloadSiteInspectionImageApi(AppConstance.INSPECTION_ELECTRICAL_WIRING_AND_ACDB, siteId, new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object response) {
                            // The response data overwrites base64Image before the null check, so a
                            // missing image also clears any earlier value.
                            base64Image = ((ResponseInspectionImage)response).getData();
                            if (base64Image != null) {
                                updateImage(base64Image);
                            } else {
                                // Restoring the placeholder makes isValidate reject the form until
                                // a new image is added.
                                ivModuleImage.setImageResource(R.drawable.ic_image_default_24dp);
                            }
                        }

                        @Override
                        public void onFailure(int responseCode) {
                            if(getActivity() != null){
                                ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if(getActivity() != null){
                                ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                            }
                        }
                    });
                } else if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null){
                                ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                            }
                            Toast.makeText(getActivity(), getString(R.string.strCheckInternetConnection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();
    }
}
