/*
 * Stores image files on disk under names hashed from their cache key, indexes them through
 * CacheDatabase and keeps decoded bitmaps in MemoryCache. saveStream copies a stream to the file
 * named by buildFilePath and registers it, which can evict older files. findCachedPath resolves a
 * key back to an existing file and drops index rows whose file is gone, and loadBitmap decodes
 * that file at a requested size. The memory methods only pass key strings through to MemoryCache.
 */
package image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.BitmapUtils;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.TempFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCache {

    public static final DiskCache instance = new DiskCache();

    private final MemoryCache memoryCache = MemoryCache.instance;
    private final CacheDatabase indexDb = CacheDatabase.instance;

    private DiskCache() {
    }

    /**
     * Returns the hex digest of input, or an empty string when MD5 is unavailable.
     */
    private String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] b = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aB : b) {
                sb.append(Integer.toHexString(aB & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the key has no cached file or no decode succeeds. Bounds are read in a
     * first pass; each attempt then reopens the file and decodes with the target size divided by 1
     * to 5. A 400 by 300 request tries 400x300, 200x150, 133x100, 100x75 and 80x60. The loop ends
     * early once either divided size reaches 0.
     */
    public Bitmap loadBitmap(Context context, CacheKey key, int requiredWidth, int requiredHeight, boolean useRgb565) throws IOException {
        final String cachePath = findCachedPath(context, key);
        if (StringUtils2.isEmpty(cachePath) || !new File(cachePath).exists()) {
            return null;
        }

        FileInputStream inputStream = null;

        BitmapFactory.Options options;
        try {
            inputStream = new FileInputStream(cachePath);
            options = BitmapUtils.readBoundsFromStream(inputStream);
        } finally {
            NetworkUtils.closeQuietly(inputStream);
        }
        if (options == null) {
            return null;
        }

        final int originalWidth = options.outWidth;
        final int originalHeight = options.outHeight;

        // On a failed decode or out of memory, retry with a smaller target size
        for (int downsampling = 1; downsampling <= 5 && requiredWidth / downsampling > 0 && requiredHeight / downsampling > 0; downsampling++) {
            // Restored on each pass so every attempt starts from the source dimensions read in the
            // bounds pass, not from values left by the previous decode.
            options.outWidth = originalWidth;
            options.outHeight = originalHeight;

            Bitmap bitmap;

            inputStream = null;
            try {
                inputStream = new FileInputStream(cachePath);
                BitmapUtils.computeOptions(context, options, requiredWidth / downsampling, requiredHeight / downsampling);
                if (useRgb565) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                }

                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                if (bitmap == null) {
                    continue;
                }

                // Density 0 is Bitmap.DENSITY_NONE, so the bitmap is not scaled for screen density
                // when drawn.
                bitmap.setDensity(0);
            } catch (OutOfMemoryError e) {
                // An out-of-memory error moves on to the next, smaller size; only the last one is
                // printed.
                if (downsampling == 5) {
                    e.printStackTrace();
                }
                bitmap = null;
            } finally {
                NetworkUtils.closeQuietly(inputStream);
            }

            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    public Bitmap getFromMemory(CacheKey key) {
        if (key == null) {
            return null;
        }
        String memoryCacheKey = key.getKey();
        return memoryCacheKey != null ? memoryCache.get(memoryCacheKey) : null;
    }

    /**
     * Falls back to the internal files directory when external cache storage is unavailable or
     * cannot be created, and returns null when neither is usable. The same key always maps to the
     * same file name.
     */
    public String buildFilePath(Context context, String key) {
        File cacheFolder = context.getExternalCacheDir();

        if (cacheFolder == null || (!cacheFolder.exists() && !cacheFolder.mkdirs())) {
            cacheFolder = context.getFilesDir();
            if (!cacheFolder.exists() && !cacheFolder.mkdirs()) {
                return null;
            }
        }
        return new File(cacheFolder, md5(key)).getAbsolutePath() + ".png";
    }

    public String findCachedPath(Context context, CacheKey key) {
        String cacheKey = key == null ? null : key.getKey();
        if (cacheKey == null || cacheKey.length() == 0) {
            return null;
        }

        // The index lookup also refreshes the entry's last-used time.
        final CacheDatabase.CacheRecord cacheRecord = indexDb.get(context, cacheKey);
        if (cacheRecord == null) {
            return null;
        }

        final String path = cacheRecord.path;
        if (StringUtils2.isEmpty(path)) {
            return null;
        }

        // Index rows that point at a deleted file are removed, so later lookups miss straight
        // away.
        if (!new File(path).exists()) {
            indexDb.remove(context, cacheKey);
            return null;
        }

        return path;
    }

    /**
     * Returns true only when the copy completes and the index is updated. A copy failure or any
     * exception returns false and deletes the partial file. The input stream is closed in every
     * case.
     */
    public boolean saveStream(Context context, String key, InputStream inputStream) throws InterruptedException, IOException {
        final String path = buildFilePath(context, key);
        FileOutputStream out = null;
        boolean result = false;
        try {
            out = new FileOutputStream(path);
            if (NetworkUtils.copyStream(inputStream, out)) {
                indexDb.put(context, key, path);
                result = true;
                return true;
            } else {
                return false;
            }
        } catch (Exception ignored) {
        } finally {
            NetworkUtils.closeQuietly(inputStream);
            NetworkUtils.closeQuietly(out);
            // The result flag, not the return statement, decides cleanup, so the file is kept
            // after the early return of true.
            if (!result) {
                TempFiles.deletePath(path);
            }
        }
        return result;
    }

    public void putInMemory(CacheKey key, Bitmap bitmap) {
        // key.getKey() must be non-null, since LruCache rejects null keys.
        memoryCache.put(key.getKey(), bitmap);
    }
}
