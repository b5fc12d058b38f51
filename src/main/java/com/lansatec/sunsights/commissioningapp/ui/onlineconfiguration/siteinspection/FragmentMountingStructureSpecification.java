/*
 * Runs a site-inspection form for a solar mounting structure: a zinc coating value, three
 * dimensions and a thickness, nuts material, five yes/no questions, a comment and one photo. Each
 * time the page becomes visible after its view exists, setUserVisibleHint resets the shared state,
 * binds the widgets and starts two background requests. One request fills the form from the
 * server's SiteInspectionData and the other loads the stored photo as Base64. isValidate reports
 * whether the form is complete, and getMoutingStructureSpecification reads it back into a request
 * object.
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
 * Must be hosted by SiteInspectionActivity, because initData, the image click and every error path
 * cast getActivity() to it.
 */
public class FragmentMountingStructureSpecification extends Fragment {

    /**
     * Kept from onCreateView so that the later, visibility-driven setup can look up widgets; it
     * stays null until inflation, which setUserVisibleHint checks.
     */
    private View view;
    private TextInputLayout inputMaterial, inputPhysicalStructureDepth, inputPhysicalStructureHeight,
            inputPhysicalStructureWidth, inputThickness, inputNutsMaterial;
    private TextInputEditText etMaterial, etPhysicalStructureDepth, etPhysicalStructureHeight,
            etPhysicalStructureWidth, etThickness, etNutsMaterial, etComment;
    private RadioButton isStructureEarthingProvidedYes, isStructureEarthingProvidedNo,
            isStructureCapableToBearPanelWeightYes, isStructureCapableToBearPanelWeightNo,
            isGroutingTostructureProvidedYes, isGroutingTostructureProvidedNo,
            isStructureAffectedByShadowYes, isStructureAffectedByShadowNo,
            isStructureStrongToWithstandNormalWindSpeedYes, isStructureStrongToWithstandNormalWindSpeedNo;
    /**
     * Server copy of this page's data; replaced by the fetch result, and updateUi reads it to fill
     * the form.
     */
    private SiteInspectionData responseModuleData;
    private String TAG = FragmentMountingStructureSpecification.class.getSimpleName();
    /**
     * Taken from the host's site item in initData and sent with both requests, so it must be set
     * before either thread starts.
     */
    private int siteId;
    private SiteItem siteItem;
    /**
     * Holds either the downloaded Base64 photo or, after a camera capture, a string resource
     * marking that a new image exists; it is reset to null each time the page becomes visible.
     */
    private String base64Image;
    private ImageView ivModuleImage;
    /**
     * Filled only by getMoutingStructureSpecification; a fresh instance is made on each visibility
     * so values from an earlier pass don't carry over.
     */
    private SiteInspectionData requestData;


    /**
     * Takes no arguments, since the site comes from the host activity at visibility time rather
     * than from a Bundle.
     */
    public static FragmentMountingStructureSpecification newInstance() {
        return new FragmentMountingStructureSpecification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_mounting_structure_specifications, container, false);
        return view;
    }

    /**
     * Setup runs here, not in onCreateView, so the form is rebuilt and refetched every time the
     * user pages to it; the view check skips hints delivered before inflation.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && view != null) {
            // Order matters: initData sets siteId before the requests read it, and initUi binds
            // the widgets that updateUi and updateImage write to.
            initData();
            initUi();
            // Both requests run at once on separate threads, so the form fields and the photo can
            // arrive in either order.
            getMountingStructureData();
            downloadSiteInspectionImage();
        }
    }

    public void initData() {
        // Clearing this each time means an unsaved capture from a previous visit is forgotten
        // until the download or a new capture sets it again.
        base64Image = null;
        responseModuleData = new SiteInspectionData();
        requestData = new SiteInspectionData();
        // getActivity() can be null if the fragment is detached, which would make this cast and
        // the next call fail.
        siteItem = ((SiteInspectionActivity) getActivity()).getSystemComponentsDetails();
        siteId = siteItem.getSiteId();
    }

    public void initUi() {
        inputMaterial = view.findViewById(R.id.inputMaterial);
        inputPhysicalStructureDepth = view.findViewById(R.id.inputPhysicalStructureDepth);
        inputPhysicalStructureHeight = view.findViewById(R.id.inputPhysicalStructureHeight);
        inputPhysicalStructureWidth = view.findViewById(R.id.inputPhysicalStructureWidth);
        inputThickness = view.findViewById(R.id.inputThickness);
        inputNutsMaterial = view.findViewById(R.id.inputNutsMaterial);
        etMaterial = view.findViewById(R.id.etMaterial);
        etPhysicalStructureDepth = view.findViewById(R.id.etPhysicalStructureDepth);
        etPhysicalStructureHeight = view.findViewById(R.id.etPhysicalStructureHeight);
        etPhysicalStructureWidth = view.findViewById(R.id.etPhysicalStructureWidth);
        etThickness = view.findViewById(R.id.etThickness);
        etNutsMaterial = view.findViewById(R.id.etNutsMaterial);
        etComment = view.findViewById(R.id.etComment);

        // Starts with the default placeholder drawable; isValidate compares against that
        // placeholder to tell whether a photo is present.
        ivModuleImage = view.findViewById(R.id.ivModuleImage);

        isStructureStrongToWithstandNormalWindSpeedYes = view.findViewById(R.id.isStructureStrongToWithstandNormalWindSpeedYes);
        isStructureStrongToWithstandNormalWindSpeedNo = view.findViewById(R.id.isStructureStrongToWithstandNormalWindSpeedNo);
        isStructureEarthingProvidedYes = view.findViewById(R.id.isStructureEarthingProvidedYes);
        isStructureEarthingProvidedNo = view.findViewById(R.id.isStructureEarthingProvidedNo);
        isStructureCapableToBearPanelWeightYes = view.findViewById(R.id.isStructureCapableToBearPanelWeightYes);
        isStructureCapableToBearPanelWeightNo = view.findViewById(R.id.isStructureCapableToBearPanelWeightNo);
        isGroutingTostructureProvidedYes = view.findViewById(R.id.isGroutingTostructureProvidedYes);
        isGroutingTostructureProvidedNo = view.findViewById(R.id.isGroutingTostructureProvidedNo);
        isStructureAffectedByShadowYes = view.findViewById(R.id.isStructureAffectedByShadowYes);
        isStructureAffectedByShadowNo = view.findViewById(R.id.isStructureAffectedByShadowNo);


        // Tapping the preview asks the host to start the camera; the result comes back through the
        // host, not through this fragment.
        ivModuleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a tap landing after the fragment has detached.
                if (getActivity() != null) {
                    ((SiteInspectionActivity) getActivity()).openCameraIntent();
                }
            }
        });

        /***
         * Added text watcher for error message
         */
        etMaterial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Live feedback: the error appears as soon as the field is emptied and clears on
                // the first typed character, even a space or a dot.
                if (editable.length() <= 0) {
                    inputMaterial.setError(getString(R.string.strErrorMaterialUsed));
                } else {
                    inputMaterial.setError(null);
                }
            }
        });

        /***
         * Added text watcher for error message
         */
        etPhysicalStructureDepth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same empty/non-empty rule as the material field, for depth.
                if (editable.length() <= 0) {
                    inputPhysicalStructureDepth.setError(getString(R.string.strErrorPhysicalDepth));
                } else {
                    inputPhysicalStructureDepth.setError(null);
                }
            }
        });

        /***
         * Added text watcher for error message
         */
        etPhysicalStructureWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same empty/non-empty rule, for width.
                if (editable.length() <= 0) {
                    inputPhysicalStructureWidth.setError(getString(R.string.strErrorPhysicalWidth));
                } else {
                    inputPhysicalStructureWidth.setError(null);
                }
            }
        });

        /***
         * Added text watcher for error message
         */
        etPhysicalStructureHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same empty/non-empty rule, for height.
                if (editable.length() <= 0) {
                    inputPhysicalStructureHeight.setError(getString(R.string.strErrorPhysicalHeight));
                } else {
                    inputPhysicalStructureHeight.setError(null);
                }
            }
        });

        /***
         * Added text watcher for error message
         */
        etThickness.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same empty/non-empty rule, for thickness.
                if (editable.length() <= 0) {
                    inputThickness.setError(getString(R.string.strErrorThickness));
                } else {
                    inputThickness.setError(null);
                }
            }
        });
        /***
         * Added text watcher for error message
         */
        etNutsMaterial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same empty/non-empty rule, for nuts material.
                if (editable.length() <= 0) {
                    inputNutsMaterial.setError(getString(R.string.strErrorNutsMaterial));
                } else {
                    inputNutsMaterial.setError(null);
                }
            }
        });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so the user sees at most one
     * error at a time: text fields first as inline errors, then the radio questions and the photo
     * as toasts.
     */
    public boolean isValidate() {
        // Errors left by the text watchers are cleared first, so only the field that fails this
        // pass shows one.
        inputMaterial.setError(null);
        inputPhysicalStructureDepth.setError(null);
        inputPhysicalStructureHeight.setError(null);
        inputPhysicalStructureWidth.setError(null);
        inputThickness.setError(null);
        inputNutsMaterial.setError(null);

        // Whitespace-only input, or a lone decimal point, fails here. The text watchers accept
        // it, since they check raw length only.
        if (etMaterial.getText().toString().trim().replace(".", "").equals("")) {
            inputMaterial.setError(getString(R.string.strErrorMaterialUsed));
            return false;
        } else if (etPhysicalStructureDepth.getText().toString().trim().replace(".", "").equals("")) {
            inputPhysicalStructureDepth.setError(getString(R.string.strErrorPhysicalDepth));
            return false;
        } else if (etPhysicalStructureHeight.getText().toString().trim().replace(".", "").equals("")) {
            inputPhysicalStructureHeight.setError(getString(R.string.strErrorPhysicalHeight));
            return false;
        } else if (etPhysicalStructureWidth.getText().toString().trim().replace(".", "").equals("")) {
            inputPhysicalStructureWidth.setError(getString(R.string.strErrorPhysicalWidth));
            return false;
        } else if (etThickness.getText().toString().trim().replace(".", "").equals("")) {
            inputThickness.setError(getString(R.string.strErrorThickness));
            return false;
        } else if (etNutsMaterial.getText().toString().trim().equals("")) {
            inputNutsMaterial.setError(getString(R.string.strErrorNutsMaterial));
            return false;
        } else if (!isStructureEarthingProvidedYes.isChecked() && !isStructureEarthingProvidedNo.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isStructureCapableToBearPanelWeightYes.isChecked() && !isStructureCapableToBearPanelWeightNo.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isGroutingTostructureProvidedYes.isChecked() && !isGroutingTostructureProvidedNo.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isStructureAffectedByShadowYes.isChecked() && !isStructureAffectedByShadowNo.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isStructureStrongToWithstandNormalWindSpeedNo.isChecked() && !isStructureStrongToWithstandNormalWindSpeedYes.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        } else if (ivModuleImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_image_default_24dp).getConstantState()) {
            Toast.makeText(getActivity(), getString(R.string.strErrorAddImage), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Reached only when every text field, all five questions and the photo have passed.
            return true;
        }
    }

    /**
     * Fetches the mounting structure data from the server
     */
    public void getMountingStructureData() {
        // The connectivity check and the request start on a new thread, away from the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no connection, no request is made, and the user only sees the dialog
                // dismissed and a toast.
                if (new NetworkUtils().isInternetAvailable()) {
                    // The request is keyed by this page's section constant plus siteId, so each
                    // inspection page fetches its own data.
                    new RestApiManager(getActivity()).getSiteInspectionDataApi(AppConstance.INSPECTION_MOUNTING_STRUCTURE, siteId, new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object object) {
                            // A response whose data is null leads updateUi to show the no-data
                            // toast instead of filling the form.
                            responseModuleData = ((ResponseSiteInspection) object).getData();
                            updateUi();
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            // Both failure paths only dismiss the host's progress dialog and leave
                            // the form as it was.
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String strMessage) {
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                            Toast.makeText(getActivity(), strMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (getActivity() != null) {
                    // UI work from this background thread is posted to the main thread, because
                    // dialogs and toasts must be touched there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment may detach between posting the
                            // runnable and running it.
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
     * A common method for updating the UI
     */
    public void updateUi() {
        // A successful fetch replaces whatever the user had typed, so returning to the page
        // discards unsaved edits.
        if (responseModuleData != null) {
            // A null nuts material shows as an empty field, not the text "null", so isValidate
            // asks for it.
            etMaterial.setText(String.valueOf(responseModuleData.getZincCoatingMaterialUsedInMicron()));
            // Numeric fields go through String.valueOf, so a value such as 25.0 shows with its
            // decimal part.
            etPhysicalStructureDepth.setText(String.valueOf(responseModuleData.getStructureDepthInMM()));
            etPhysicalStructureHeight.setText(String.valueOf(responseModuleData.getStructureHeightInMM()));
            etPhysicalStructureWidth.setText(String.valueOf(responseModuleData.getStructureWidthInMM()));
            etThickness.setText(String.valueOf(responseModuleData.getThicknessOfStructureMaterialInMM()));
            etNutsMaterial.setText(responseModuleData.getMaterialOfNuts() != null ? responseModuleData.getMaterialOfNuts() : "");

            // A true answer checks Yes and a false one checks No.
            isStructureEarthingProvidedYes.setChecked(responseModuleData.getIsStructureEarthingProvided());
            // Each pair is set together, so after a fetch exactly one button per question is
            // checked and isValidate's question checks pass.
            isStructureEarthingProvidedNo.setChecked(!responseModuleData.getIsStructureEarthingProvided());
            isStructureStrongToWithstandNormalWindSpeedYes.setChecked(responseModuleData.getIsStructureStrongToWithstandNormalWindSpeed());
            isStructureStrongToWithstandNormalWindSpeedNo.setChecked(!responseModuleData.getIsStructureStrongToWithstandNormalWindSpeed());
            isStructureCapableToBearPanelWeightYes.setChecked(responseModuleData.getIsStructureCapableToBearPanelWeight());
            isStructureCapableToBearPanelWeightNo.setChecked(!responseModuleData.getIsStructureCapableToBearPanelWeight());
            isGroutingTostructureProvidedYes.setChecked(responseModuleData.getIsGroutingTostructureProvided());
            isGroutingTostructureProvidedNo.setChecked(!responseModuleData.getIsGroutingTostructureProvided());
            isStructureAffectedByShadowYes.setChecked(responseModuleData.getIsStructureAffectedByShadow());
            isStructureAffectedByShadowNo.setChecked(!responseModuleData.getIsStructureAffectedByShadow());

            // A null comment becomes an empty field; the comment is not checked by isValidate.
            etComment.setText(responseModuleData.getStructureSpecificationComments() != null ? responseModuleData.getStructureSpecificationComments() : "");
        } else {
            // No fields are changed on this path, so the form keeps its blank or previous
            // contents.
            Toast.makeText(getActivity(), getString(R.string.strNoDataFound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the request from the current widgets; it parses five fields with Double.valueOf,
     * which throws NumberFormatException on text it can't read, for example "abc".
     */
    public SiteInspectionData getMoutingStructureSpecification() {
        // The site id is read from the host's site item again, not from the cached siteId field.
        requestData.setSiteId(siteItem.getSiteId());
        requestData.setZincCoatingMaterialUsedInMicron(Double.valueOf(etMaterial.getText().toString().trim()));
        requestData.setStructureDepthInMM(Double.valueOf(etPhysicalStructureDepth.getText().toString().trim()));
        requestData.setStructureWidthInMM(Double.valueOf(etPhysicalStructureWidth.getText().toString().trim()));
        requestData.setStructureHeightInMM(Double.valueOf(etPhysicalStructureHeight.getText().toString().trim()));
        requestData.setThicknessOfStructureMaterialInMM(Double.valueOf(etThickness.getText().toString().trim()));
        requestData.setMaterialOfNuts(etNutsMaterial.getText().toString().trim());
        // Only the Yes buttons are read, so a checked No and a question left blank both become
        // false; isValidate is what tells these cases apart.
        requestData.setIsStructureEarthingProvided(isStructureEarthingProvidedYes.isChecked());
        requestData.setIsStructureCapableToBearPanelWeight(isStructureCapableToBearPanelWeightYes.isChecked());
        requestData.setIsGroutingTostructureProvided(isGroutingTostructureProvidedYes.isChecked());
        requestData.setIsStructureAffectedByShadow(isStructureAffectedByShadowYes.isChecked());
        requestData.setIsStructureStrongToWithstandNormalWindSpeed(isStructureStrongToWithstandNormalWindSpeedYes.isChecked());
        // The comment is sent trimmed and may be empty.
        requestData.setStructureSpecificationComments(etComment.getText().toString().trim());
        return requestData;
    }

    /***
     * @param base64 Base64 image to decode and show as preview
     */
    public void updateImage(String base64) {
        try {
            // Stored before decoding, so base64Image keeps the string even if the decode below
            // fails.
            base64Image = base64;
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below logs, leaving the preview unchanged.
            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that aren't a known image format, which
            // clears the preview rather than throwing.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivModuleImage.setImageBitmap(decodedByte);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /***
     * @param thumbnail captured image to show as preview
     */
    public void setImage(Bitmap thumbnail) {
        // Catching Throwable keeps a failed preview from crashing the screen; the error is only
        // printed.
        try {
            ivModuleImage.setImageBitmap(thumbnail);
            // base64Image holds a marker string, not the photo's data, after a capture; the bitmap
            // itself lives only in the ImageView.
            base64Image = getString(R.string.ImageCaptured);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A method for downloading Image from server
     */
    public void downloadSiteInspectionImage() {
        // Runs alongside getMountingStructureData, following the same pattern: a background
        // thread, a connectivity check, then a request for this page's section and site.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (new NetworkUtils().isInternetAvailable()) {
                    new RestApiManager(getActivity()).downloadSiteInspectionImageApi(AppConstance.INSPECTION_MOUNTING_STRUCTURE, siteId, new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object object) {
                            // The downloaded string overwrites any marker a capture may have set
                            // if the response arrives after it.
                            base64Image = ((ResponseInspectionImage) object).getData();

                            // A null image resets the preview to the placeholder, so isValidate
                            // will ask for a photo.
                            if (base64Image != null) {
                                updateImage(base64Image);
                            } else {
                                ivModuleImage.setImageResource(R.drawable.ic_image_default_24dp);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            // On failure or error the preview keeps its current image and only the
                            // progress dialog is dismissed; unlike the data fetch, no toast is
                            // shown.
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String strMessage) {
                            if (getActivity() != null) {
                                ((SiteInspectionActivity) getActivity()).dismissProgressDialog();
                            }
                        }
                    });
                } else if (getActivity() != null) {
                    // With no connection, the photo is neither fetched nor changed; only the
                    // dialog and a toast are shown on the main thread.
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
}
