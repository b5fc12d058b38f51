/*
 * Drives an inspection page by page: index 0 is an opening page, the module pages follow, and Next
 * on the last page completes the inspection. On a module page, Next validates the page, posts its
 * data, uploads any photo taken on that page, and only after all of that succeeds moves to the
 * next page. Photos go from the camera app through CropImageActivity and wait in pagePhotos until
 * uploaded. Every cloud call runs through callWhenOnline with a RetryingCallbacks, whose code lets
 * onTokenRefreshSuccess repeat the refused call from the pending fields.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.SiteInspectionData;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.SiteItem;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.ui.BaseActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.adapter.InspectionFragmentPagerAdapter;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.NetworkUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Walks an inspector through the inspection pages of the site in the "siteData" extra. Pages 1-6
 * (page index = inspection module type) are saved one at a time with their photo; the last page
 * completes the inspection.
 */
public class SiteInspectionActivity extends BaseActivity {

    /**
     * Request codes that tell the camera result from the crop result in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 301;
    private static final int REQUEST_CROP = 302;
    /**
     * Retry codes handed to tokenRefresh; onTokenRefreshSuccess maps each one back to the call it
     * repeats.
     */
    private static final int CODE_SAVE = 102;
    private static final int CODE_UPLOAD = 103;
    private static final int CODE_COMPLETE = 104;
    /**
     * Aspect ratio handed to the crop screen, 800:600 or 4:3, so every cropped photo has the same
     * shape.
     */
    private static final int IMAGE_WIDTH = 800;
    private static final int IMAGE_HEIGHT = 600;

    private ViewPager viewPager;
    private InspectionFragmentPagerAdapter pagerAdapter;
    private TextView tvPageTitle;
    private Button btnPrevious, btnNext;
    /**
     * Indexed by pager position, so it needs at least one entry per page or updateControls throws.
     */
    private String[] pageTitles;

    private SiteItem siteItem;
    /**
     * File of the latest capture; both result branches read it, so a new capture replaces the
     * previous one.
     */
    private File photoFile;
    /**
     * Photos keyed by page index, which is also the module type, waiting for upload.
     */
    private SparseArray<File> pagePhotos;
    /**
     * Arguments of the last save or upload, kept so a refused call can be repeated after a token
     * refresh.
     */
    private SiteInspectionData pendingData;
    private int pendingModuleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_inspection);

        // initData must run first: initUi calls updateControls, which reads pageTitles.
        initData();
        initUi();
    }

    public void initData() {
        // Its site id is sent by the photo upload and by the completion call.
        siteItem = getIntent().getParcelableExtra(AppConstance.SITE_DATA);
        pagePhotos = new SparseArray<>();
        pageTitles = getResources().getStringArray(R.array.arrInspectionPages);
    }

    public void initUi() {
        viewPager = findViewById(R.id.viewPager);
        tvPageTitle = findViewById(R.id.tvPageTitle);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);

        pagerAdapter = new InspectionFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Fires for every page change, including those made by setCurrentItem in code, so the
        // title and buttons follow saves too.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateControls();
            }
        });
        // The first page gets no selection event, so its controls are set here.
        updateControls();

        // Previous never saves; on the first page it leaves the screen.
        btnPrevious.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            } else {
                finish();
            }
        });
        btnNext.setOnClickListener(v -> {
            int page = viewPager.getCurrentItem();
            // The opening page has nothing to save; the last page completes; every other page is
            // validated and saved, and stays in view when validation fails.
            if (page == 0) {
                viewPager.setCurrentItem(1);
            } else if (page == pagerAdapter.getCount() - 1) {
                completeInspection();
            } else {
                SiteInspectionData data = getValidatedPageData(currentPage());
                if (data != null) {
                    // The page index is passed as the module type.
                    saveInspection(page, data);
                }
            }
        });
    }

    private void updateControls() {
        int page = viewPager.getCurrentItem();
        tvPageTitle.setText(pageTitles[page]);
        btnPrevious.setText(page == 0 ? R.string.strCancel : R.string.strPrevious);
        // E.g. the first page shows Cancel and Next, the last Previous and Complete, any other
        // Previous and Save and next.
        btnNext.setText(page == 0 ? R.string.strNext
                : page == pagerAdapter.getCount() - 1 ? R.string.strComplete : R.string.strSaveAndNext);
    }

    /**
     * Returns the site read from the intent in initData.
     */
    public SiteItem getSystemComponentsDetails() {
        return siteItem;
    }

    /**
     * The camera app writes the photo to a file of this app, offered through the FileProvider;
     * the photo is then cropped and shown on the page in view.
     */
    public void openCameraIntent() {
        // A separate folder in the app's cache; mkdirs simply returns false when it already
        // exists.
        File folder = new File(getCacheDir(), "inspection");
        folder.mkdirs();
        // Page index plus the current time, e.g. page3_<millis>.jpg, so each capture writes a new
        // file.
        photoFile = new File(folder, "page" + viewPager.getCurrentItem() + "_" + System.currentTimeMillis() + ".jpg");
        // The authority must match the FileProvider the manifest declares, or getUriForFile
        // throws.
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or crop leaves the page and pagePhotos as they were.
        if (resultCode != RESULT_OK || photoFile == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The crop branch below reads the photo back from photoFile, not from the result
            // intent.
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra(AppConstance.KEY_IMAGE_FILE, photoFile.getAbsolutePath());
            intent.putExtra(AppConstance.KEY_ASPECT_WIDTH, IMAGE_WIDTH);
            intent.putExtra(AppConstance.KEY_ASPECT_HEIGHT, IMAGE_HEIGHT);
            startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            // Only these six page types take an image; the photo is still recorded for the page in
            // view.
            Fragment page = currentPage();
            if (page instanceof FragmentPVModule) {
                ((FragmentPVModule) page).setImage(bitmap);
            } else if (page instanceof FragmentInverterSpecification) {
                ((FragmentInverterSpecification) page).setImage(bitmap);
            } else if (page instanceof FragmentMountingStructureSpecification) {
                ((FragmentMountingStructureSpecification) page).setImage(bitmap);
            } else if (page instanceof FragmentEarthingProtection) {
                ((FragmentEarthingProtection) page).setImage(bitmap);
            } else if (page instanceof FragmentLightningProtection) {
                ((FragmentLightningProtection) page).setImage(bitmap);
            } else if (page instanceof FragmentElectricalWiringAndACDB) {
                ((FragmentElectricalWiringAndACDB) page).setImage(bitmap);
            }
            // Keyed by the page in view when the crop returns, so that page's save uploads it.
            pagePhotos.put(viewPager.getCurrentItem(), photoFile);
        }
    }

    private Fragment currentPage() {
        // ViewPager has no getter for its current fragment, so it is fetched from the adapter by
        // position.
        return (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    /**
     * @return the page's data when its isValidate passes (it shows its own message otherwise),
     * else null
     */
    private SiteInspectionData getValidatedPageData(Fragment page) {
        // Each page type has its own getter for its data; any other page gives null, which keeps
        // Next from saving.
        if (page instanceof FragmentPVModule) {
            FragmentPVModule pvModule = (FragmentPVModule) page;
            return pvModule.isValidate() ? pvModule.getRequestData() : null;
        } else if (page instanceof FragmentInverterSpecification) {
            FragmentInverterSpecification inverter = (FragmentInverterSpecification) page;
            return inverter.isValidate() ? inverter.getInverterSpecificationRequestData() : null;
        } else if (page instanceof FragmentMountingStructureSpecification) {
            FragmentMountingStructureSpecification structure = (FragmentMountingStructureSpecification) page;
            return structure.isValidate() ? structure.getMoutingStructureSpecification() : null;
        } else if (page instanceof FragmentEarthingProtection) {
            FragmentEarthingProtection earthing = (FragmentEarthingProtection) page;
            return earthing.isValidate() ? earthing.getEarthingSpecification() : null;
        } else if (page instanceof FragmentLightningProtection) {
            FragmentLightningProtection lightning = (FragmentLightningProtection) page;
            return lightning.isValidate() ? lightning.getLightningSpecification() : null;
        } else if (page instanceof FragmentElectricalWiringAndACDB) {
            FragmentElectricalWiringAndACDB wiring = (FragmentElectricalWiringAndACDB) page;
            return wiring.isValidate() ? wiring.getElectricalWiringAndACDBSpecification() : null;
        }
        return null;
    }

    /**
     * Posts the page's data; then its photo, when one was taken on that page; then moves on.
     */
    private void saveInspection(int moduleType, SiteInspectionData data) {
        // Stored before the call so onTokenRefreshSuccess can repeat it after a 401.
        pendingModuleType = moduleType;
        pendingData = data;
        // The slot named siteId carries the inspection module type.
        callWhenOnline(() -> new RestApiManager(SiteInspectionActivity.this).siteInspectionApi(data, moduleType,
                new RetryingCallbacks(CODE_SAVE) {
                    @Override
                    public void onSuccess(Object object) {
                        // With a photo for this page, the dialog closes here and uploadPhoto
                        // reopens it; without one, the save finishes here.
                        if (pagePhotos.get(moduleType) != null) {
                            dismissProgressDialog();
                            uploadPhoto(moduleType);
                        } else {
                            onPageSaved(moduleType);
                        }
                    }
                }));
    }

    private void uploadPhoto(int moduleType) {
        pendingModuleType = moduleType;
        File photo = pagePhotos.get(moduleType);
        // Sent as a multipart part named "file" with the JPEG media type.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", photo.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), photo));
        // The two ints carry the inspection module type and the site id.
        callWhenOnline(() -> new RestApiManager(SiteInspectionActivity.this).uploadInspectionImageApi(part, moduleType,
                siteItem.getSiteId(), new RetryingCallbacks(CODE_UPLOAD) {
                    @Override
                    public void onSuccess(Object object) {
                        // Removed so a later save of this page uploads again only after a new
                        // photo.
                        pagePhotos.remove(moduleType);
                        onPageSaved(moduleType);
                    }
                }));
    }

    private void onPageSaved(int moduleType) {
        dismissProgressDialog();
        Toast.makeText(this, getString(R.string.strInspectionSaved), Toast.LENGTH_SHORT).show();
        // E.g. saving page 3 moves to page 4; saving the last module page brings up the completion
        // page.
        viewPager.setCurrentItem(moduleType + 1);
    }

    private void completeInspection() {
        // The slot named inspectionId carries the site id.
        callWhenOnline(() -> new RestApiManager(SiteInspectionActivity.this).saveInspectionDataApi(siteItem.getSiteId(),
                new RetryingCallbacks(CODE_COMPLETE) {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgressDialog();
                        Toast.makeText(SiteInspectionActivity.this, getString(R.string.strInspectionCompleted), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }));
    }

    /**
     * Shows the progress dialog and makes the call on a worker thread when the cloud can be
     * reached; otherwise shows the check-internet message.
     */
    private void callWhenOnline(Runnable call) {
        // Shown on the calling thread before the worker starts; the reachability check blocks, so
        // it runs off the main thread.
        showProgressDialog(getString(R.string.strPleaseWait));
        new Thread(() -> {
            if (new NetworkUtils().isInternetAvailable()) {
                call.run();
            } else {
                showOffline();
            }
        }).start();
    }

    /**
     * Closes the progress dialog on a failure; a refused token is refreshed and the call is then
     * repeated through onTokenRefreshSuccess with retryCode.
     */
    private abstract class RetryingCallbacks implements ApiCallbacks {
        /**
         * Code that onTokenRefreshSuccess receives once the refresh succeeds.
         */
        private final int retryCode;

        RetryingCallbacks(int retryCode) {
            this.retryCode = retryCode;
        }

        @Override
        public void onFailure(int statusCode) {
            dismissProgressDialog();
            // Only a 401 starts a refresh; any other status just closes the dialog.
            if (statusCode == AppConstance.CODE_UNAUTHORIZED) {
                tokenRefresh(retryCode);
            }
        }

        @Override
        public void onError(String error) {
            dismissProgressDialog();
            // The error text is shown as given.
            Toast.makeText(SiteInspectionActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    }

    private void showOffline() {
        // Called from the worker thread, so the dialog and message go through the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                showMessage(getString(R.string.strCheckInternetConnection));
            }
        });
    }

    @Override
    protected AppCompatActivity getCurrentActivity() {
        return SiteInspectionActivity.this;
    }

    @Override
    public void onTokenRefreshSuccess(int code) {
        if (code == CODE_SAVE) {
            // Each branch repeats the call from the pending fields; completion needs none, as it
            // reads siteItem.
            saveInspection(pendingModuleType, pendingData);
        } else if (code == CODE_UPLOAD) {
            uploadPhoto(pendingModuleType);
        } else if (code == CODE_COMPLETE) {
            completeInspection();
        }
    }
}
