/*
 * Shows one page of a site inspection form. It collects lightning arrestor and earthing cable
 * measurements, three yes/no answers, a comment and a photo. Each time the page becomes visible
 * and its view exists, setUserVisibleHint resets the fields, binds the widgets and starts two
 * background threads. One thread loads the saved answers into the form through updateUi, and the
 * other loads the saved photo as Base64 text and shows it. The host must be a
 * SiteInspectionActivity, which supplies the site, opens the camera and dismisses its progress
 * dialog. isValidate is meant to pass before getLightningSpecification copies the form into the
 * shared requestData.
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

public class FragmentLightningProtection extends Fragment
{
    private String TAG = FragmentLightningProtection.class.getSimpleName();

    private View view;
    /**
     * requestData collects form values to send, and responseModuleData holds values loaded from
     * the server. initData replaces both with new objects on every visit.
     */
    private SiteInspectionData requestData, responseModuleData;
    private SiteItem siteItem;
    private int siteId;
    private TextInputLayout inputLALength, inputLASize, inputLADistance, inputECLength,
            inputECSize, inputComment;
    private TextInputEditText etLALength, etLASize, etLADistance, etECLength, etECSize, etComment;
    private ImageView ivModuleImage;
    /**
     * Null after initData. It is later set to the server's Base64 text, or to a resource marker
     * string when a camera photo is set. isValidate checks the drawable, not this field, when it
     * decides whether a photo exists.
     */
    private String base64Image;
    private RadioButton isLighteningArrestorInstalledYes, isLighteningArrestorInstalledNo;
    private RadioButton isSeparateEarthingForLaProvidedYes, isSeparateEarthingForLaProvidedNo;
    private RadioButton isLaProperlyMountedOnGroundYes, isLaProperlyMountedOnGroundNo;

    /**
     * The system recreates fragments through a public no-argument constructor, so this must stay.
     */
    public FragmentLightningProtection() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets no Bundle, so every value the page uses comes later from the
     * host activity.
     */
    public static FragmentLightningProtection newInstance()
    {
        FragmentLightningProtection fragment = new FragmentLightningProtection();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_lightning_protection, container, false);

        // The view is kept so that setUserVisibleHint can tell whether the layout exists yet. If
        // the hint arrives before inflation, nothing loads on that call.
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The order matters. initData sets siteId, which both network calls need, and initUi binds
        // the widgets that the success callbacks write into.
        if (isVisibleToUser && view != null)
        {
            initData();
            initUi();
            getLightningData();
            downloadSiteInspectionImage();
        }
    }

    public void initData()
    {
        requestData = new SiteInspectionData();
        // The host activity must be a SiteInspectionActivity, or the cast throws a
        // ClassCastException. The site it returns supplies siteId for both downloads.
        siteItem = ((SiteInspectionActivity)getActivity()).getSystemComponentsDetails();
        responseModuleData = new SiteInspectionData();
        siteId = siteItem.getSiteId();
        // Clears any image marker or data left over from an earlier visit to this page.
        base64Image = null;
    }

    public void initUi()
    {
        inputLALength = view.findViewById(R.id.inputLALength);
        inputLASize = view.findViewById(R.id.inputLASize);
        inputLADistance = view.findViewById(R.id.inputLADistance);
        inputECLength = view.findViewById(R.id.inputECLength);
        inputECSize = view.findViewById(R.id.inputECSize);
        inputComment = view.findViewById(R.id.inputComment);

        etLALength = view.findViewById(R.id.etLALength);
        etLASize = view.findViewById(R.id.etLASize);
        etLADistance = view.findViewById(R.id.etLADistance);
        etECLength = view.findViewById(R.id.etECLength);
        etECSize = view.findViewById(R.id.etECSize);
        etComment = view.findViewById(R.id.etComment);

        ivModuleImage = view.findViewById(R.id.ivModuleImage);
        // Tapping the photo asks the host activity to open the camera. The null check skips the
        // request while the fragment is detached.
        ivModuleImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(getActivity() != null)
                {
                    ((SiteInspectionActivity) getActivity()).openCameraIntent();
                }
            }
        });

        // Each question has a Yes and a No button. isValidate needs one button of every pair to be
        // checked.
        isLighteningArrestorInstalledYes = view.findViewById(R.id.isLighteningArrestorInstalledYes);
        isLighteningArrestorInstalledNo = view.findViewById(R.id.isLighteningArrestorInstalledNo);

        isSeparateEarthingForLaProvidedYes = view.findViewById(R.id.isSeparateEarthingForLaProvidedYes);
        isSeparateEarthingForLaProvidedNo = view.findViewById(R.id.isSeparateEarthingForLaProvidedNo);

        isLaProperlyMountedOnGroundYes = view.findViewById(R.id.isLaProperlyMountedOnGroundYes);
        isLaProperlyMountedOnGroundNo = view.findViewById(R.id.isLaProperlyMountedOnGroundNo);
    }

    /**
     * Earlier errors are cleared first, then checks stop at the first failure, so only one field
     * or question is flagged at a time, in the order below. Text made only of spaces, or a lone
     * decimal point, counts as empty.
     */
    public boolean isValidate()
    {
        inputLALength.setError(null);
        inputLASize.setError(null);
        inputLADistance.setError(null);
        inputECLength.setError(null);
        inputECSize.setError(null);
        inputComment.setError(null);

        // Every dot is removed after trimming, so ".." also counts as empty, while "3." becomes
        // "3" and passes.
        if(etLALength.getText().toString().trim().replace(".", "").equals(""))
        {
            inputLALength.setError(getString(R.string.strErrorLALength));
            return false;
        }
        if(etLASize.getText().toString().trim().replace(".", "").equals(""))
        {
            inputLASize.setError(getString(R.string.strErrorLASize));
            return false;
        }
        if(etLADistance.getText().toString().trim().replace(".", "").equals(""))
        {
            inputLADistance.setError(getString(R.string.strErrorLADistance));
            return false;
        }
        if(etECLength.getText().toString().trim().replace(".", "").equals(""))
        {
            inputECLength.setError(getString(R.string.strErrorCabelLength));
            return false;
        }
        if(etECSize.getText().toString().trim().replace(".", "").equals(""))
        {
            inputECSize.setError(getString(R.string.strErrorCabelSize));
            return false;
        }
        // The questions have no TextInputLayout to carry an error, so a toast reports a missing
        // answer instead.
        if(!isLighteningArrestorInstalledYes.isChecked() && !isLighteningArrestorInstalledNo.isChecked())
        {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!isSeparateEarthingForLaProvidedYes.isChecked() && !isSeparateEarthingForLaProvidedNo.isChecked())
        {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!isLaProperlyMountedOnGroundYes.isChecked() && !isLaProperlyMountedOnGroundNo.isChecked())
        {
            Toast.makeText(getActivity(), getString(R.string.strErrorQuestions), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The photo counts as missing while the view still shows the default placeholder drawable,
        // matched by constant state. This holds whatever base64Image contains.
        if(ivModuleImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_image_default_24dp).getConstantState())
        {
            Toast.makeText(getActivity(), getString(R.string.strErrorAddImage), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void getLightningData()
    {
        // The connectivity check and the request start on a new thread, not on the caller's
        // thread.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                NetworkUtils networkUtils = new NetworkUtils();
                boolean isInternetAvailable = networkUtils.isInternetAvailable();
                {
                    if (isInternetAvailable)
                    {
                        // Asks for the lightning protection section of the site chosen in
                        // initData.
                        new RestApiManager(getActivity()).getSiteInspectionDataApi(AppConstance.INSPECTION_LIGHTNING_PROTECTION, siteId, new ApiCallbacks()
                        {
                            @Override
                            public void onSuccess(Object responseObject)
                            {
                                // The response's data may be null. updateUi then shows a no-data
                                // toast instead of filling the form.
                                responseModuleData = ((ResponseSiteInspection)responseObject).getData();
                                updateUi();
                            }

                            @Override
                            public void onFailure(int i)
                            {
                                // A failure code only dismisses the host's progress dialog, and no
                                // message is shown.
                                if(getActivity() != null )
                                {
                                    ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                                }
                            }

                            @Override
                            public void onError(String s)
                            {
                                if(getActivity() != null )
                                {
                                    ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                                }
                                // Shows the error text passed to the callback.
                                Toast.makeText(getActivity() ,s ,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(getActivity() != null )
                                {
                                    ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                                }

                                Toast.makeText(getActivity(),getString(R.string.strCheckInternetConnection)
                                        ,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

        });
        thread.start();
    }

    public void updateUi()
    {
        if(responseModuleData != null)
        {
            // Numbers are shown as their String.valueOf text, so the fields are filled even if the
            // user typed values before the load finished.
            etLALength.setText(String.valueOf(responseModuleData.getLaLengthInMeter()));
            etLASize.setText(String.valueOf(responseModuleData.getLaSizeInSqMM()));
            etLADistance.setText(String.valueOf(responseModuleData.getDistanceOfLaFromMountedStructureInMeter()));
            etECLength.setText(String.valueOf(responseModuleData.getEarthingCableLengthInMeter()));
            etECSize.setText(String.valueOf(responseModuleData.getEarthingCableSizeOfInSqMM()));

            // A true answer checks Yes and a false one checks No.
            isLighteningArrestorInstalledYes.setChecked(responseModuleData.getIsLighteningArrestorInstalled());
            // Both buttons of each pair are set, so a choice left from an earlier visit is
            // replaced and exactly one button ends up checked.
            isLighteningArrestorInstalledNo.setChecked(!responseModuleData.getIsLighteningArrestorInstalled());
            isSeparateEarthingForLaProvidedYes.setChecked(responseModuleData.getIsSeparateEarthingForLaProvided());
            isSeparateEarthingForLaProvidedNo.setChecked(!responseModuleData.getIsSeparateEarthingForLaProvided());
            isLaProperlyMountedOnGroundYes.setChecked(responseModuleData.getIsLaProperlyMountedOnGround());
            isLaProperlyMountedOnGroundNo.setChecked(!responseModuleData.getIsLaProperlyMountedOnGround());
            // A null comment is shown as an empty field.
            etComment.setText((responseModuleData.getLightingProtectionComments() != null ? responseModuleData.getLightingProtectionComments() : ""));
        }
        else {
            // Reached when the server's response carries no data object.
            Toast.makeText(getActivity(), getString(R.string.strNoDataFound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Call only after isValidate returns true. Double.valueOf throws NumberFormatException on
     * empty text and on any text that is not a number.
     */
    public SiteInspectionData getLightningSpecification()
    {
        // The site id is read again from siteItem. After initData it matches the siteId field.
        requestData.setSiteId(siteItem.getSiteId());
        requestData.setLaLengthInMeter(Double.valueOf(etLALength.getText().toString().trim()));
        requestData.setLaSizeInSqMM(Double.valueOf(etLASize.getText().toString().trim()));
        requestData.setDistanceOfLaFromMountedStructureInMeter(Double.valueOf(etLADistance.getText().toString().trim()));
        requestData.setEarthingCableLengthInMeter(Double.valueOf(etECLength.getText().toString().trim()));
        requestData.setEarthingCableSizeOfInSqMM(Double.valueOf(etECSize.getText().toString().trim()));

        // Only the Yes button is read, so a checked No, or no choice at all, is stored as false.
        requestData.setIsLighteningArrestorInstalled(isLighteningArrestorInstalledYes.isChecked());
        requestData.setIsSeparateEarthingForLaProvided(isSeparateEarthingForLaProvidedYes.isChecked());
        requestData.setIsLaProperlyMountedOnGround(isLaProperlyMountedOnGroundYes.isChecked());
        // The comment is not validated, so trimmed empty text is sent as an empty string.
        requestData.setLightingProtectionComments(etComment.getText().toString().trim());
        // The same requestData object is returned and overwritten on every call until initData
        // creates a new one.
        return requestData;
    }

    public void setImage(Bitmap bitmap)
    {
        try
        {
            // base64Image gets a marker string from the resources, not the photo's data, so it
            // only records that a capture took place.
            ivModuleImage.setImageBitmap(bitmap);
            base64Image = getString(R.string.ImageCaptured);
        }
        catch (Throwable e)
        {
            // Errors are printed and ignored. If the bitmap was not set, the placeholder may
            // remain and isValidate will still ask for a photo.
            e.printStackTrace();
        }
    }

    /**
     * Keeps the given text in base64Image, decodes it with the DEFAULT flags and shows the
     * resulting bitmap.
     */
    public void updateImage(String base64Data)
    {
        try
        {
            base64Image = base64Data;
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // below absorbs it.
            byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a decodable image, and the view
            // then receives a null bitmap.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivModuleImage.setImageBitmap(decodedByte);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public void downloadSiteInspectionImage()
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkUtils networkUtils = new NetworkUtils();
                boolean isInternetAvailable = networkUtils.isInternetAvailable();
                {
                    if (isInternetAvailable)
                    {
                        RestApiManager restApiManager = new RestApiManager(getActivity());

                        // Fetches the stored photo for the same section and site as
                        // getLightningData.
                        restApiManager.downloadSiteInspectionImageApi(AppConstance.INSPECTION_LIGHTNING_PROTECTION, siteId,
                                new ApiCallbacks() {
                                    @Override
                                    public void onSuccess(Object responseObject) {

                                        // base64Image takes the server's text here before
                                        // updateImage stores it again.
                                        base64Image = ((ResponseInspectionImage) responseObject).getData();
                                        if (base64Image != null) {
                                            updateImage(base64Image);
                                        } else {
                                            // With no stored photo the placeholder is restored, so
                                            // isValidate keeps asking the user to take one.
                                            ivModuleImage.setImageResource(R.drawable.ic_image_default_24dp);
                                        }
                                    }
                                    @Override
                                    public void onFailure(int i)
                                    {
                                        // Here both failure and error only dismiss the dialog.
                                        // Unlike the data fetch, onError shows no toast.
                                        if(getActivity() != null )
                                        {
                                            ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                                        }
                                    }

                                    @Override
                                    public void onError(String s)
                                    {
                                        if(getActivity() != null )
                                        {
                                            ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                                        }
                                    }
                                });
                    }
                    else if (getActivity() != null)
                    {
                        // The offline path mirrors getLightningData, posting the dialog and toast
                        // work to the main thread and checking the activity again inside.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(getActivity() != null )
                                {
                                    ((SiteInspectionActivity)getActivity()).dismissProgressDialog();
                                }

                                Toast.makeText(getActivity(),getString(R.string.strCheckInternetConnection)
                                        ,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

        thread.start();
    }
}
