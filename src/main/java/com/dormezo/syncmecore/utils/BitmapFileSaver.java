package com.dormezo.syncmecore.utils;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files.
 */
public final class BitmapFileSaver {
    private BitmapFileSaver() {
    }

    /**
     * Writes the bitmap as a JPEG into the given file. Returns the file, or null when writing fails.
     */
    @Nullable
    public static File saveBitmapToFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
