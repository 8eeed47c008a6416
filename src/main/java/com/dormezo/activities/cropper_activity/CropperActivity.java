/*
 * Lets the user crop an image passed as the intent's data URI and returns the crop as a saved file
 * path. A caller fills the launch intent with putCropperExtras. onCreateWithAllPermissionsGiven
 * loads a screen-sized bitmap into the CropImageView. The Done menu action scales the crop to the
 * requested size, saves it to a temp file and puts its absolute path in the result intent, which
 * the caller reads back with getOutputImageFilePath. onDestroy deletes the input file when the
 * caller asked for it.
 */
package com.dormezo.activities.cropper_activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.edmodo.cropper.CropImageView;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.syncmecore.utils.BitmapFileSaver;
import app.util.BitmapUtils;
import com.dormezo.syncmecore.utils.ScreenUtils;
import com.dormezo.syncmecore.utils.ViewUtils;
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity;
import com.dormezo.utils.images.ImageAccessHelper;

import java.io.File;
import java.io.IOException;

import me.sync.callerid.R;

public class CropperActivity extends TrackableBaseActionBarActivity{
    /**
     * Extra keys written by putCropperExtras and read in onCreateWithAllPermissionsGiven; when the
     * width and height extras are absent, the output defaults to 300x300.
     */
    private static final String EXTRA_OUTPUT_FILE_NAME = "EXTRA_OUTPUT_FILE_NAME";
    private static final String EXTRA_DELETE_INPUT_FILE_WHEN_DONE = "EXTRA_DELETE_INPUT_FILE_WHEN_DONE";
    private static final String EXTRA_OUTPUT_CROPPING_SIZE_WIDTH = "EXTRA_OUTPUT_CROPPING_SIZE_WIDTH";
    private static final String EXTRA_OUTPUT_CROPPING_SIZE_HEIGHT = "EXTRA_OUTPUT_CROPPING_SIZE_HEIGHT";

    /**
     * Result extra holding the saved crop's absolute path; read back by getOutputImageFilePath.
     */
    private static final String EXTRA_OUTPUT_IMAGE_FILE_PATH = "EXTRA_OUTPUT_IMAGE_FILE_PATH";

    private CropImageView cropImageView;
    private String outputFileName;
    private int outputWidth;
    private int outputHeight;
    private boolean deleteInputWhenDone;
    /**
     * Set only after the bitmap has been decoded and the layout shown.
     */
    private String inputFilePath;

    @Override
    protected void onCreateWithAllPermissionsGiven(Bundle savedInstanceState) {

        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.cropping_background)));
        super.onCreateWithAllPermissionsGiven(savedInstanceState);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle(R.string.crop);

        // Only a missing output name sets RESULT_CANCELED explicitly; the later early exits just
        // finish and keep the activity's default result, which is also canceled.
        outputFileName = getIntent().getStringExtra(EXTRA_OUTPUT_FILE_NAME);
        if(outputFileName==null){
            setResult(RESULT_CANCELED);
            finish();
            return;
        }else{
            outputWidth = getIntent().getIntExtra(EXTRA_OUTPUT_CROPPING_SIZE_WIDTH, 300);
            outputHeight = getIntent().getIntExtra(EXTRA_OUTPUT_CROPPING_SIZE_HEIGHT, 300);
            deleteInputWhenDone = getIntent().getBooleanExtra(EXTRA_DELETE_INPUT_FILE_WHEN_DONE, false);
            Uri inputUri = getIntent().getData();
            if(inputUri==null){
                finish();
                return;
            }else{
                Point screenSize = ScreenUtils.getScreenSize(this);
                // The decode is bounded by the screen size with FIT scaling, so a large photo is
                // not loaded at full resolution; a null bitmap ends the activity.
                Bitmap bitmap = ImageAccessHelper.INSTANCE.getBitmapFromUri(this,inputUri,screenSize.x,screenSize.y, true,true, true,BitmapUtils.ScaleMode.FIT);

                if(bitmap ==null){
                    finish();
                    return;
                }

                setContentView(R.layout.activity_cropper);
                cropImageView = (CropImageView) findViewById(R.id.cropImageView);
                inputFilePath = inputUri.getPath();

                cropImageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

 // Initializing the action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The size check keeps the Done item from being added a second time when the options menu
        // is created again.
        if(menu.size()==0){
            MenuItem menuItem = menu.add(R.string.done).setIcon(R.drawable.ic_action_done);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            ViewUtils.setMenuItemAction(menuItem, new Runnable() {
                @Override
                public void run() {
                    Bitmap croppedImage = cropImageView.getCroppedImage();
                    // Scaling ignores aspect ratio, and filtering is off. For example, a 600x400
                    // crop with the default 300x300 output halves the width but shrinks the height
                    // only by a quarter.
                    if(croppedImage.getWidth()!=outputWidth || croppedImage.getHeight()!=outputHeight){
                        croppedImage = Bitmap.createScaledBitmap(croppedImage, outputWidth, outputHeight, false);
                    }

                    // Canceled is set first, so a null saved file or an IOException still finishes
                    // with a canceled result.
                    setResult(RESULT_CANCELED);
                    try {
                        // createTempFile uses outputFileName as the prefix and the default suffix
                        // in the system temp directory; it requires a prefix of at least three
                        // characters.
                        File outputFile = BitmapFileSaver.saveBitmapToFile(croppedImage, File.createTempFile(outputFileName, null));
                        if (outputFile!=null) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(EXTRA_OUTPUT_IMAGE_FILE_PATH,outputFile.getAbsolutePath());
                            setResult(RESULT_OK,returnIntent);
                        } 
                    } catch (IOException e) {
                        ErrorLogger.log("cannot create temp file:" + e);
                    }
                    finish();
                }
            });
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the input only when the caller asked for it and the image was actually loaded,
        // and not when the screen is only recreated for a configuration change.
        if(deleteInputWhenDone && inputFilePath!=null && !isChangingConfigurations()){
            new File(inputFilePath).delete();
        }
    }
    
    /**
     * Expects the intent returned with RESULT_OK, where the Done action stored the path.
     */
    public static String getOutputImageFilePath(Intent intent){
        return intent.getStringExtra(EXTRA_OUTPUT_IMAGE_FILE_PATH);
    }
    
    /**
     * The input URI goes in as the intent data rather than as an extra; every other value the
     * activity reads is put in as an extra.
     */
    public static void putCropperExtras(Intent intent, Uri inputImageUri,String outputFileName, int outputWidth,int outputHeight, boolean deleteInputWhenDone){
        intent.setData(inputImageUri);
        intent.putExtra(CropperActivity.EXTRA_OUTPUT_CROPPING_SIZE_HEIGHT, outputHeight);
        intent.putExtra(CropperActivity.EXTRA_OUTPUT_CROPPING_SIZE_WIDTH, outputWidth);
        intent.putExtra(CropperActivity.EXTRA_OUTPUT_FILE_NAME, outputFileName);
        intent.putExtra(CropperActivity.EXTRA_DELETE_INPUT_FILE_WHEN_DONE, deleteInputWhenDone);
    }
}
