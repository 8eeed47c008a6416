/*
 * Checks that CropperActivity keeps its input picture when the activity is recreated, as it is
 * when the screen turns. The test writes a 400×300 PNG to the cache directory and starts the
 * cropper with extras for a 300×300 crop that deletes the input once cropping is done. It then
 * recreates the activity and checks that the file still exists and the screen is still open.
 */
package com.dormezo.activities.cropper_activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import host.TestSteps;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CropperActivityTest {

    /** A picture the caller wants deleted once cropping is done is still there after the screen is turned. */
    @Test
    public void inputKeptWhenScreenTurns() throws Exception {
        TestSteps.grantAll();
        Application app = RuntimeEnvironment.getApplication();
        File input = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            // A real 400×300 PNG gives the cropper an image it can decode.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, CropperActivity.class);
        // The last argument, true, asks for the input to be deleted after cropping.
        CropperActivity.putCropperExtras(intent, Uri.fromFile(input), "crop", 300, 300, true);
        ActivityController<CropperActivity> cropper = Robolectric.buildActivity(CropperActivity.class, intent).setup();
        assertFalse(cropper.get().isFinishing());

        // Destroys the activity and builds a new one with the same intent, as a configuration
        // change does.
        cropper.recreate();
        assertTrue(input.exists());
        assertFalse(cropper.get().isFinishing());
    }
}
