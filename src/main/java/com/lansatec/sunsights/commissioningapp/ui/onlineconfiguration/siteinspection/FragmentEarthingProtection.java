/*
 * Presents the earthing and protection page of a site inspection as a form with seven numeric
 * fields, a comment, six yes/no radio pairs and one photo, and fills it from the server for the
 * current site. When the page becomes visible, setUserVisibleHint runs initData, then initUi, then
 * starts two background threads. One fetches the form record and hands it to updateUi; the other
 * fetches the stored photo and, when there is one, hands it to updateImage. The host, which must
 * be a SiteInspectionActivity, supplies the site, opens the camera and owns the progress dialog
 * that failures dismiss. isValidate checks the form, and getEarthingSpecification reads it back
 * into a SiteInspectionData on the assumption that the check passed.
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

/**
 * State lives in fields that initData resets on each visit. The views are looked up again in
 * initUi each time, and the server response then overwrites what the form shows.
 */
public class FragmentEarthingProtection extends Fragment {

    private String TAG = FragmentEarthingProtection.class.getSimpleName();


    /**
     * Root of the inflated layout. It stays null until onCreateView runs, which is why
     * setUserVisibleHint checks it before binding views.
     */
    private View view;
    /**
     * Numeric inputs plus the free-text comment. Each has a matching TextInputLayout below that
     * shows its error message.
     */
    private TextInputEditText etElectrodes, etPits, etACCabelLength, etDCCabelLength, etDCCabelSize, etACCabelSize, etElectrodesSize, etComment;
    /**
     * Yes/No pairs for the six questions. Only the Yes button of each pair is read when building
     * the request, so a checked No is sent as false.
     */
    private RadioButton isEarthingToArrayStructureProvidedYes, isEarthingToArrayStructureProvidedNo, isEarthingToInverterProvidedYes, isEarthingToInverterProvidedNo,
            isEarthingToLaProvidedYes, isEarthingToLaProvidedNo, isSeparateEarthPitsForAcDcandLaProvidedYes, isSeparateEarthPitsForAcDcandLaProvidedNo,
            isEarthPitProperlyCoveredWithChemicalCompoundYes, isEarthPitProperlyCoveredWithChemicalCompoundNo, isEarthWireProperlyConnectedWithElectrodesYes,
            isEarthWireProperlyConnectedWithElectrodesNo;
    /**
     * Shows the site photo. Its drawable doubles as the has-image flag in isValidate, where the
     * default placeholder means no photo.
     */
    private ImageView ivModuleImage;
    private TextInputLayout inputElectrodes, inputPits, inputACCabelLength, inputDCCabelLength, inputDCCabelSize, inputACCabelSize, inputElectrodesSize, inputComment;

    /**
     * Created fresh by initData and filled in place by getEarthingSpecification, so a second call
     * in the same visit returns the same instance with new values.
     */
    private SiteInspectionData requestData;
    /**
     * Holds either the base64 text of the downloaded photo or the ImageCaptured string set by
     * setImage. It is null after initData, and it becomes null again when the server returns no
     * image.
     */
    private String base64Image;
    /**
     * Site taken from the host activity. It supplies siteId here and is read again in
     * getEarthingSpecification.
     */
    private SiteItem siteItem;
    /**
     * Last record fetched from the server. updateUi treats null as no data found.
     */
    private SiteInspectionData responseModuleData;
    /**
     * Read by both background requests, so initData must set it before either starts.
     */
    private int siteId;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentEarthingProtection() {
    }

    /**
     * Passes no arguments, because the site and all data come from the host activity when the page
     * becomes visible.
     */
    public static FragmentEarthingProtection newInstance() {
        FragmentEarthingProtection fragment = new FragmentEarthingProtection();
        return fragment;
    }

    /**
     * Only inflates and keeps the root. Binding views and loading data wait until the page is
     * shown, in setUserVisibleHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_earthing_protection, container, false);
        return view;
    }

    /**
     * Casts the host to SiteInspectionActivity, so the fragment only works inside one, and
     * siteItem must already be set there or getSiteId fails. It clears base64Image and replaces
     * both data objects, so each visit starts without a photo marker.
     */
    public void initData() {
        requestData = new SiteInspectionData();
        SiteInspectionActivity activity = (SiteInspectionActivity) getActivity();
        base64Image = null;
        siteItem = activity.getSystemComponentsDetails();
        responseModuleData = new SiteInspectionData();
        siteId = siteItem.getSiteId();

    }

    /**
     * Binds every view from the root and wires live checks. Each of the seven numeric fields gets
     * a watcher that shows its error as soon as the field becomes empty and clears it once
     * anything is typed.
     */
    public void initUi() {
        inputElectrodes = view.findViewById(R.id.inputElectrodes);
        inputPits = view.findViewById(R.id.inputPits);
        inputACCabelLength = view.findViewById(R.id.inputACCabelLength);
        inputDCCabelLength = view.findViewById(R.id.inputDCCabelLength);
        inputDCCabelSize = view.findViewById(R.id.inputDCCabelSize);
        inputACCabelSize = view.findViewById(R.id.inputACCabelSize);
        inputElectrodesSize = view.findViewById(R.id.inputElectrodesSize);
        inputComment = view.findViewById(R.id.inputComment);


        etElectrodes = view.findViewById(R.id.etElectrodes);
        etPits = view.findViewById(R.id.etPits);
        etACCabelLength = view.findViewById(R.id.etACCabelLength);
        etACCabelSize = view.findViewById(R.id.etACCabelSize);
        etDCCabelLength = view.findViewById(R.id.etDCCabelLength);
        etDCCabelSize = view.findViewById(R.id.etDCCabelSize);
        etElectrodesSize = view.findViewById(R.id.etElectrodesSize);
        etComment = view.findViewById(R.id.etComment);
        ivModuleImage = view.findViewById(R.id.ivModuleImage);

        isEarthingToArrayStructureProvidedYes = view.findViewById(R.id.isEarthingToArrayStructureProvidedYes);
        isEarthingToArrayStructureProvidedNo = view.findViewById(R.id.isEarthingToArrayStructureProvidedNo);
        isEarthingToInverterProvidedYes = view.findViewById(R.id.isEarthingToInverterProvidedYes);
        isEarthingToInverterProvidedNo = view.findViewById(R.id.isEarthingToInverterProvidedNo);
        isEarthingToLaProvidedYes = view.findViewById(R.id.isEarthingToLaProvidedYes);
        isEarthingToLaProvidedNo = view.findViewById(R.id.isEarthingToLaProvidedNo);
        isSeparateEarthPitsForAcDcandLaProvidedYes = view.findViewById(R.id.isSeparateEarthPitsForAcDcandLaProvidedYes);
        isSeparateEarthPitsForAcDcandLaProvidedNo = view.findViewById(R.id.isSeparateEarthPitsForAcDcandLaProvidedNo);
        isEarthPitProperlyCoveredWithChemicalCompoundYes = view.findViewById(R.id.isEarthPitProperlyCoveredWithChemicalCompoundYes);
        isEarthPitProperlyCoveredWithChemicalCompoundNo = view.findViewById(R.id.isEarthPitProperlyCoveredWithChemicalCompoundNo);
        isEarthWireProperlyConnectedWithElectrodesYes = view.findViewById(R.id.isEarthWireProperlyConnectedWithElectrodesYes);
        isEarthWireProperlyConnectedWithElectrodesNo = view.findViewById(R.id.isEarthWireProperlyConnectedWithElectrodesNo);
        etElectrodes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is tested, so a lone "." clears the error here even though
                // isValidate later rejects it.
                if (s.length() <= 0) {
                    inputElectrodes.setError(getString(R.string.strErrorEarthingElectrods));
                } else {
                    inputElectrodes.setError(null);
                }
            }
        });
        etPits.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    inputPits.setError(getString(R.string.strErrorEarthingPits));
                } else {
                    inputPits.setError(null);
                }
            }
        });
        etACCabelLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    inputACCabelLength.setError(getString(R.string.strErrorCabelLength));
                } else {
                    inputACCabelLength.setError(null);
                }
            }
        });
        etDCCabelLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    // The AC and DC fields share the same message strings for length and for size,
                    // so the message alone does not say which side is empty.
                    inputDCCabelLength.setError(getString(R.string.strErrorCabelLength));
                } else {
                    inputDCCabelLength.setError(null);
                }
            }
        });

        etDCCabelSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    inputDCCabelSize.setError(getString(R.string.strErrorCabelSize));
                } else {
                    inputDCCabelSize.setError(null);
                }
            }
        });

        etACCabelSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    inputACCabelSize.setError(getString(R.string.strErrorCabelSize));
                } else {
                    inputACCabelSize.setError(null);
                }
            }
        });

        etElectrodesSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    inputElectrodesSize.setError(getString(R.string.strErrorElectrodSize));
                } else {
                    inputElectrodesSize.setError(null);
                }
            }
        });

        // Tapping the photo asks the host activity to open the camera. The tap is ignored while
        // the fragment is detached.
        ivModuleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    ((SiteInspectionActivity) getActivity()).openCameraIntent();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Data loads and both requests fire only for the page on screen, and they fire again on
        // every visit (not on returning from the camera). The view check stops this before
        // onCreateView has run. Order matters. initData sets siteId, which both requests read,
        // and initUi must bind the views before updateUi writes to them.
        if (isVisibleToUser && view != null) {
            initData();
            initUi();
            getEarthingData();
            downloadSiteInspectionImage();
        }
    }

    /**
     * Returns true only when all required input is present. Every field error is cleared first, so
     * at most one error shows after a call. The comment layout is cleared too, but the comment is
     * never required.
     */
    public boolean isValidate() {
        inputElectrodes.setError(null);
        inputACCabelLength.setError(null);
        inputACCabelSize.setError(null);
        inputDCCabelLength.setError(null);
        inputDCCabelSize.setError(null);
        inputElectrodesSize.setError(null);
        inputPits.setError(null);
        inputComment.setError(null);

        // Checks stop at the first failure, so their order is the order in which the user is asked
        // to fix fields. A lone decimal point counts as an empty number.
        if (etElectrodes.getText().toString().trim().equals("")) {
            inputElectrodes.setError(getString(R.string.strErrorEarthingElectrods));
            return false;
        }
        if (etPits.getText().toString().trim().equals("")) {
            inputPits.setError(getString(R.string.strErrorEarthingPits));
            return false;
        }
        // For example, " . " trims and strips to "" and fails, while "0.5" becomes "05" and
        // passes.
        if (etACCabelLength.getText().toString().trim().replace(".", "").equals("")) {
            inputACCabelLength.setError(getString(R.string.strErrorCabelLength));
            return false;
        }
        if (etACCabelSize.getText().toString().trim().replace(".", "").equals("")) {
            inputACCabelSize.setError(getString(R.string.strErrorCabelSize));
            return false;
        }
        if (etDCCabelLength.getText().toString().trim().replace(".", "").equals("")) {
            inputDCCabelLength.setError(getString(R.string.strErrorCabelLength));
            return false;
        }
        if (etDCCabelSize.getText().toString().trim().replace(".", "").equals("")) {
            inputDCCabelSize.setError(getString(R.string.strErrorCabelSize));
            return false;
        }
        if (etElectrodesSize.getText().toString().trim().replace(".", "").equals("")) {
            inputElectrodesSize.setError(getString(R.string.strErrorElectrodSize));
            return false;
        }
        // Each question needs one button of its pair checked. A missing answer shows one shared
        // toast instead of a field error, so the message does not name the question.
        if (!((isEarthingToArrayStructureProvidedYes.isChecked()) || isEarthingToArrayStructureProvidedNo.isChecked())) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!((isEarthingToInverterProvidedYes.isChecked()) || isEarthingToInverterProvidedNo.isChecked())) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!((isEarthingToLaProvidedYes.isChecked()) || isEarthingToLaProvidedNo.isChecked())) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!((isSeparateEarthPitsForAcDcandLaProvidedYes.isChecked()) || isSeparateEarthPitsForAcDcandLaProvidedNo.isChecked())) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!((isEarthPitProperlyCoveredWithChemicalCompoundYes.isChecked()) || isEarthPitProperlyCoveredWithChemicalCompoundNo.isChecked())) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!((isEarthWireProperlyConnectedWithElectrodesYes.isChecked()) || isEarthWireProperlyConnectedWithElectrodesNo.isChecked())) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Compares constant states rather than objects, because getDrawable builds a new Drawable
        // on each call. Any bitmap set by setImage or updateImage has a different state, so only
        // the placeholder fails this check.
        if (ivModuleImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_image_default_24dp).getConstantState()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorAddImage), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Fetches the earthing record for siteId on a new thread and passes the result to updateUi.
     * Success does not dismiss the progress dialog here, while failure, error and the offline
     * branch do.
     */
    public void getEarthingData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The offline branch posts to the UI thread because Toasts and the dialog belong
                // to the main thread. The whole branch is skipped when the fragment is detached.
                if (new NetworkUtils().isInternetAvailable()) {
                    // The module type passed here matches the one passed to
                    // downloadSiteInspectionImageApi.
                    // Keep them equal so the form data and the image come from the same record.
                    new RestApiManager(getActivity()).getSiteInspectionDataApi(AppConstance.INSPECTION_EARTHING, siteId, new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object response) {
                            // A null data field is stored as it is and becomes the no-data toast
                            // in updateUi.
                            responseModuleData = ((ResponseSiteInspection) response).getData();
                            updateUi();
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String errorString) {
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                            Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
                        }

                    });
                } else if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the posted task, because the fragment may
                            // detach between posting and running.
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                            Toast.makeText(getActivity(), getString(R.string.strCheckInternetConnection), Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            }
        });
        // Returns at once, so the form is not yet filled when getEarthingData returns.
        thread.start();
    }

    /**
     * Copies every field of responseModuleData into the form. setText fires the watchers, so
     * loaded non-empty values clear any earlier field errors.
     */
    public void updateUi() {

        if (responseModuleData != null) {
            etElectrodes.setText(String.valueOf(responseModuleData.getNumberOfEarthingElectrodes()));
            etPits.setText(String.valueOf(responseModuleData.getNumberOfEarthingPits()));
            etACCabelLength.setText(String.valueOf(responseModuleData.getAcEarthingCableLengthInMeter()));
            etACCabelSize.setText(String.valueOf(responseModuleData.getAcEarthingCableSizeInSqMM()));
            etDCCabelLength.setText(String.valueOf(responseModuleData.getDcEarthingCableLengthInMeter()));
            etDCCabelSize.setText(String.valueOf(responseModuleData.getDcEarthingCableSizeInSqMM()));
            etElectrodesSize.setText(String.valueOf(responseModuleData.getEarthElectrodeSizeInMeter()));
            // Each No button gets the negation of Yes, so after a load exactly one button of each
            // pair is checked and the question checks in isValidate pass.
            isEarthingToArrayStructureProvidedYes.setChecked(responseModuleData.getIsEarthingToArrayStructureProvided());
            isEarthingToArrayStructureProvidedNo.setChecked(!responseModuleData.getIsEarthingToArrayStructureProvided());
            isEarthingToInverterProvidedYes.setChecked(responseModuleData.getIsEarthingToInverterProvided());
            isEarthingToInverterProvidedNo.setChecked(!responseModuleData.getIsEarthingToInverterProvided());
            isEarthingToLaProvidedYes.setChecked(responseModuleData.getIsEarthingToLaProvided());
            isEarthingToLaProvidedNo.setChecked(!responseModuleData.getIsEarthingToLaProvided());
            isSeparateEarthPitsForAcDcandLaProvidedYes.setChecked(responseModuleData.getIsSeparateEarthPitsForAcDcandLaProvided());
            isSeparateEarthPitsForAcDcandLaProvidedNo.setChecked(!responseModuleData.getIsSeparateEarthPitsForAcDcandLaProvided());
            isEarthPitProperlyCoveredWithChemicalCompoundYes.setChecked(responseModuleData.getIsEarthPitProperlyCoveredWithChemicalCompound());
            isEarthPitProperlyCoveredWithChemicalCompoundNo.setChecked(!responseModuleData.getIsEarthPitProperlyCoveredWithChemicalCompound());
            isEarthWireProperlyConnectedWithElectrodesYes.setChecked(responseModuleData.getIsEarthWireProperlyConnectedWithElectrodes());
            isEarthWireProperlyConnectedWithElectrodesNo.setChecked(!responseModuleData.getIsEarthWireProperlyConnectedWithElectrodes());
            // A null comment becomes empty text.
            etComment.setText(responseModuleData.getEarthingProtectionComments() != null ? responseModuleData.getEarthingProtectionComments() : "");

        } else {
            Toast.makeText(getActivity(), getString(R.string.strNoDataFound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Precondition: isValidate has returned true, so no numeric field is empty. Integer.valueOf
     * and Double.valueOf throw NumberFormatException on text they cannot parse. Counts are parsed
     * as integers and lengths and sizes as doubles; for example, " 12 " trims to 12 and "2.5"
     * gives 2.5.
     */
    public SiteInspectionData getEarthingSpecification() {
        // The site id is read from siteItem rather than the siteId field, but both come from the
        // item set in initData.
        requestData.setSiteId(siteItem.getSiteId());
        requestData.setNumberOfEarthingElectrodes(Integer.valueOf(etElectrodes.getText().toString().trim()));
        requestData.setNumberOfEarthingPits(Integer.valueOf(etPits.getText().toString().trim()));
        requestData.setAcEarthingCableLengthInMeter(Double.valueOf(etACCabelLength.getText().toString().trim()));
        requestData.setAcEarthingCableSizeInSqMM(Double.valueOf(etACCabelSize.getText().toString().trim()));
        requestData.setDcEarthingCableLengthInMeter(Double.valueOf(etDCCabelLength.getText().toString().trim()));
        requestData.setDcEarthingCableSizeInSqMM(Double.valueOf(etDCCabelSize.getText().toString().trim()));
        requestData.setEarthElectrodeSizeInMeter(Double.valueOf(etElectrodesSize.getText().toString().trim()));
        // Only Yes is read. With one button of each pair checked, a checked No yields false.
        requestData.setIsEarthingToArrayStructureProvided(isEarthingToArrayStructureProvidedYes.isChecked());
        requestData.setIsEarthingToInverterProvided(isEarthingToInverterProvidedYes.isChecked());
        requestData.setIsEarthingToLaProvided(isEarthingToLaProvidedYes.isChecked());
        requestData.setIsSeparateEarthPitsForAcDcandLaProvided(isSeparateEarthPitsForAcDcandLaProvidedYes.isChecked());
        requestData.setIsEarthPitProperlyCoveredWithChemicalCompound(isEarthPitProperlyCoveredWithChemicalCompoundYes.isChecked());
        requestData.setIsEarthWireProperlyConnectedWithElectrodes(isEarthWireProperlyConnectedWithElectrodesYes.isChecked());
        // The comment is optional and may be sent as an empty string.
        requestData.setEarthingProtectionComments(etComment.getText().toString().trim());
        return requestData;
    }

    /**
     * Keeps the raw text, then decodes base64 to bytes and the bytes to a bitmap. Base64.decode
     * throws IllegalArgumentException on bad input; the exception is caught and printed, and the
     * previous image stays on screen.
     */
    public void updateImage(String imageString) {
        try {
            base64Image = imageString;
            byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivModuleImage.setImageBitmap(decodedByte);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bitmap already in memory and stores the ImageCaptured string in base64Image in place
     * of encoded data, so the field no longer holds downloaded text.
     */
    public void setImage(Bitmap bitmapImg) {
        try {
            ivModuleImage.setImageBitmap(bitmapImg);
            base64Image = getString(R.string.ImageCaptured);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the stored photo for siteId on a new thread, using the same module type as
     * getEarthingData. Unlike that method, onError here shows no toast.
     */
    public void downloadSiteInspectionImage(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (new NetworkUtils().isInternetAvailable()) {
                    new RestApiManager(getActivity()).downloadSiteInspectionImageApi(AppConstance.INSPECTION_EARTHING, siteId, new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object response) {
                            base64Image = ((ResponseInspectionImage) response).getData();
                           // When there is no stored photo, the view is reset to the placeholder,
                           // which isValidate reads as a missing image, so the user must then take
                           // one.
                           if(base64Image!=null) {
                               updateImage(base64Image);
                           }
                            else {
                               ivModuleImage.setImageResource(R.drawable.ic_image_default_24dp);
                           }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String errorString) {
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
        });
        // Like getEarthingData, this returns before the photo arrives.
        thread.start();
    }

}
