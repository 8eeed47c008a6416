package com.dormezo.caller_id;

import android.graphics.Bitmap;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.syncmeapp.App;
import com.dormezo.syncmecore.concurrency.AsyncTaskEx;
import com.dormezo.utils.images.CircularImageLoader;
import com.dormezo.utils.images.ContactImagesManager;

/**
 * Loads the thumbnail photo of a caller off the main thread; subclasses use it in onPostExecute.
 * The result is null when the caller has no photo or it cannot be loaded.
 */
public abstract class CallerIDThumbnailAsyncTask extends AsyncTaskEx<Void, Void, Bitmap> {
    private static final int THUMBNAIL_SIZE_DP = 96;

    @NonNull
    private final ICEContact contact;

    public CallerIDThumbnailAsyncTask(@NonNull ICEContact contact) {
        this.contact = contact;
    }

    @Nullable
    @Override
    public Bitmap doInBackground(Void... params) {
        final String contactKey = contact.isDeviceContact() ? contact.getContactKey() : null;
        final String thumbnailPath = contact.getPhotoThumbnailPath();
        if (contactKey == null && thumbnailPath == null) {
            return null;
        }
        final int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMBNAIL_SIZE_DP,
                App.getAppContext().getResources().getDisplayMetrics()));
        try {
            return CircularImageLoader.loadImage(true, true, true, ContactImagesManager.INSTANCE,
                    contactKey, thumbnailPath, size);
        } catch (Exception e) {
            return null;
        }
    }
}
