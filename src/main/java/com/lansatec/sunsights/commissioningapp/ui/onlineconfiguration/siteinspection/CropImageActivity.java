/*
 * Lets the user crop an image file whose path arrives in the launching intent, then overwrites
 * that same file with the cropped JPEG. onCreate reads the extras through initData and closes
 * early if the path is blank or the file is absent. It then runs initUi, which decodes a
 * downsampled bitmap via processSelectedImage and hands it with the file's EXIF data to the crop
 * view. Done saves the crop and returns the intent with the saved size as RESULT_OK, while Cancel
 * finishes with no result set.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CropImageActivity extends AppCompatActivity {

    private final String TAG = CropImageActivity.class.getSimpleName();
    private String imageFile;
    /**
     * Zero when the extras are absent, which leaves the crop free-form; both must be positive to
     * apply a ratio and a fixed output size.
     */
    private int aspectWidth, aspectHeight;
    private CropImageView cropImageView;
    /**
     * Exclusive pixel bound on either decoded side, enforced by halving in processSelectedImage.
     */
    private final int MAX_IMAGE_SIZE = 1600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_image);

        initData();

        // A missing or blank path ends the activity before any view is touched, so initUi may
        // assume a usable path.
        if (imageFile == null || imageFile.trim().isEmpty()) {
            finish();
            return;
        }

        if (!new File(imageFile).exists()) {
            finish();
            return;
        }

        try {
            initUi();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    protected void initData() {
        imageFile = getIntent().getStringExtra(AppConstance.KEY_IMAGE_FILE);
        aspectWidth = getIntent().getIntExtra(AppConstance.KEY_ASPECT_WIDTH, 0);
        aspectHeight = getIntent().getIntExtra(AppConstance.KEY_ASPECT_HEIGHT, 0);
    }

    protected void initUi() {
        try {
            cropImageView = findViewById(R.id.cropImageView);
            cropImageView.setInitialFrameScale(cropImageView.getScaleX());
            if (aspectWidth > 0 && aspectHeight > 0) {
                cropImageView.setCustomRatio(aspectWidth, aspectHeight);
            }
            cropImageView.adjustImageBitmap(processSelectedImage(), new ExifInterface(imageFile));
            findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        System.gc();
                        Bitmap cropped = null;
                        if (aspectWidth > 0 && aspectHeight > 0) {
                            cropped = cropImageView.getCroppedBitmap();
                            // The aspect values also serve as the output size in pixels, so extras
                            // 800 and 600 yield an 800x600 JPEG whatever the crop's own size.
                            cropped = Bitmap.createScaledBitmap(cropped, aspectWidth, aspectHeight, true);
                            cropped.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(imageFile));
                        } else {
                            cropped = cropImageView.getCroppedBitmap();
                            cropped.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(imageFile));
                        }
                        // The launching intent itself is returned, carrying the size of the bitmap
                        // that was written.
                        getIntent().putExtra("width", cropped.getWidth());
                        getIntent().putExtra("height", cropped.getHeight());
                        setResult(RESULT_OK, getIntent());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
            findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Bitmap processSelectedImage() throws Exception {
        File file = new File(imageFile);
        System.gc();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Double the sample size until both sides fall below MAX_IMAGE_SIZE
        int scale = 1;
        while (options.outWidth / scale >= MAX_IMAGE_SIZE || options.outHeight / scale >= MAX_IMAGE_SIZE) {
            scale *= 2;
        }

        // For a 4000x3000 file the loop stops at scale 4, since 4000/2 is still 2000, so the
        // decode yields about 1000x750.
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        return BitmapFactory.decodeFile(file.getAbsolutePath(), o2);
    }
}
