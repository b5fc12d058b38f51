/*
 * Checks the crop screen, which gets a photo path and an aspect width and height in its intent.
 * Done writes the crop back over the same file at exactly the aspect size, returns that size with
 * RESULT_OK, and closes. Cancel closes with RESULT_CANCELED, no result intent, and the file
 * unchanged byte for byte.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.lansatec.sunsights.commissioningapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    private CropImageActivity open(File photo) {
        // Every test asks for 400 by 300, a 4:3 aspect that differs from the shape of both test
        // photos.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("imageFile", photo.getAbsolutePath())
                .putExtra("aspectWidth", 400)
                .putExtra("aspectHeight", 300);
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    @Test
    public void doneWritesTheCropAtTheAspectSizeAndReturnsItsSize() throws Exception {
        // The photo is made in the cache directory by SiteInspectionActivityTest.jpeg, with 1000
        // and 1000 as its size arguments.
        File photo = SiteInspectionActivityTest.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg"), 1000, 1000);
        CropImageActivity activity = open(photo);
        activity.findViewById(R.id.tvDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(400, result.getIntExtra("width", 0));
        assertEquals(300, result.getIntExtra("height", 0));
        // Decoding only the bounds reads the size of the file now on disk without loading its
        // pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), bounds);
        // A 1000 by 1000 source ends at 400 by 300, so the crop is scaled to the aspect extras and
        // written back over the original path.
        assertEquals(400, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelReturnsNothingAndLeavesThePhoto() throws Exception {
        // A separate file name keeps this photo apart from the one the Done test overwrites.
        File photo = SiteInspectionActivityTest.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.jpg"), 600, 400);
        byte[] before = Files.readAllBytes(photo.toPath());
        CropImageActivity activity = open(photo);
        activity.findViewById(R.id.tvCancel).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
        // Comparing every byte shows that cancel left the photo untouched.
        assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
    }
}
