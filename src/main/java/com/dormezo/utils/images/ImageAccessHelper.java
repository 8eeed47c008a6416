package com.dormezo.utils.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.BitmapUtils;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.TempFiles;

import image.cache.CacheDatabase;
import image.cache.CacheKey;
import image.cache.DiskCache;

import app.contacts.lookup.ContactsHelper;

import com.dormezo.syncmeapp.App;
import com.dormezo.utils.PhoneUtil;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import kotlin.io.ByteStreamsKt;

import org.apache.commons.io.FileUtils;

import logging.Logger;

/**
 * Image access helper.
 */
public class ImageAccessHelper {

	/**
	 * The instance is built when the class initializes. It reads App.INSTANCE and
	 * DiskCache.instance, so both must be set before this class is first used.
	 */
	public static final ImageAccessHelper INSTANCE = new ImageAccessHelper();

	private static final int MAX_TRIES_TO_DOWNLOAD = 2;

	private static final long TIME_TO_SLEEP_BETWEEN_DOWNLOAD_RETRIES_IN_MS = 1000;

	private static final int NUM_OF_ALLOWED_FAILED_REQUEST = 3;
	private static final int WAITING_TIME = 3000;

// =========================== SYSTEM VARS ======================================================================================================================
	private final App mContext;
	private final DiskCache mCacheManager;
	private final ConcurrentHashMap<String, Integer> mRequestHashMap = new ConcurrentHashMap<>();
// ========================== SYSTEM METHODS ====================================================================================================================

	private ImageAccessHelper(){
		mContext = App.INSTANCE;
		mCacheManager = DiskCache.instance;
	}

// ========================== INTERFACE =========================================================================================================================

	public Bitmap getBitmapFromCache(String path) {
		// Passing -1 for both sizes skips the sampling options, so the file is decoded at full
		// size.
		return getBitmapFromCache(path, true, -1, -1);
	}


	/**
	 * try to download from url to file path
	 */
	public static boolean downloadFromUrlToFile(String filePath, String url) throws IOException, InterruptedException {
		InputStream in = NetworkUtils.openStream(url);
		// If the stream can't be opened, false is returned and no file is created.
		if (null == in) {
			return false;
		}
		File outFile = new File(filePath);
		if (!outFile.getParentFile().exists() && !outFile.getParentFile().mkdirs()) {
			return false;
		}
		FileOutputStream out = new FileOutputStream(outFile);
		boolean success = NetworkUtils.copyStream(in, out);
		if (!success) {
			// A failed copy deletes the partial file, so false never leaves output behind.
			outFile.delete();
		}
		return success;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	private boolean retryRequestAfterDelay(String by) {
		// The key passed as by must already have a count in mRequestHashMap. With
		// NUM_OF_ALLOWED_FAILED_REQUEST of 3, counts 0, 1 and 2 each allow one more try after a
		// WAITING_TIME pause of 3000 ms. At 3 the method returns false.
		Integer requestNumber = mRequestHashMap.get(by);
		if (requestNumber < NUM_OF_ALLOWED_FAILED_REQUEST) {
			// replace only succeeds if the stored count still equals the value read above. If
			// another thread changed it in between, this increment is lost.
			mRequestHashMap.replace(by, requestNumber, ++requestNumber);
			Logger.logError("Download image %s try num. %s", by.hashCode(), mRequestHashMap.get(by));
			try {
				Thread.sleep(WAITING_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	@Nullable
	public static File saveStreamToFile(@NonNull InputStream inputStream, @NonNull String tag) {
		FileOutputStream out = null;
		File o = null;
		try {
			// The temp file goes in the app cache directory and always gets a .jpg suffix,
			// whatever the content. The caller owns the returned file. inputStream is not closed
			// here.
			o = File.createTempFile(TempFiles.tempFileName(tag), ".jpg", App.INSTANCE.getCacheDir());

			out = new FileOutputStream(o);
			byte buf[] = new byte[4096];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return o;
		} catch (IOException e) {
			Logger.logThrowable(e);
			// If writing fails, the partly written file is deleted.
			if (o != null) {
				o.delete();
			}
			return null;
		} finally {
			NetworkUtils.closeQuietly(out);
		}
	}

	/**
	 * Download url to temp file.
	 *
	 * @param url the url
	 * @return file or {@code null}
	 */
	@Nullable
	public File downloadBitmapToTempFile(@Nullable String url) {
		// Being offline or passing an empty URL returns null before any file is created.
		if (!PhoneUtil.isInternetOn(App.INSTANCE) || StringUtils2.isEmpty(url)) {
			return null;
		}

		File outFile = null;
		FileOutputStream outStream = null;
		InputStream inputStream = null;

		try {
			inputStream = NetworkUtils.openStream(url);
			if (inputStream == null) {
				return null;
			}
			// The current time is only a prefix. createTempFile adds its own unique part, so two
			// calls in the same millisecond get different files.
			outFile = File.createTempFile(Long.toString(System.currentTimeMillis()), ".jpg", mContext.getCacheDir());
			// The file is made readable by every user, not just the owner. It is also deleted when
			// the VM exits normally.
			outFile.setReadable(true, false);
			outFile.deleteOnExit();
			outStream = new FileOutputStream(outFile);
			ByteStreamsKt.copyTo(inputStream, outStream, 8192);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			Logger.logThrowable(e);
			// After any failure other than OutOfMemoryError, the partial file is deleted and null
			// is returned.
			FileUtils.deleteQuietly(outFile);
			return null;
		} finally {
			NetworkUtils.closeQuietly(outStream);
			NetworkUtils.closeQuietly(inputStream);
		}

		return outFile;
	}

	/**
	 * Download file with retries.
	 *
	 * @param url        the url
	 * @param outputPath the output path
	 * @return {@code true} if file downloaded
	 */
	public boolean downloadFileWithRetries(@NonNull String url, @NonNull String outputPath) {
		int tries = 0;

		while (true) {
			InputStream inputStream = null;
			FileOutputStream outStream = null;

			try {
				inputStream = NetworkUtils.openStream(url);
				if (null != inputStream) {
					outStream = new FileOutputStream(outputPath);
					ByteStreamsKt.copyTo(inputStream, outStream, 8192);
					return true;
				}
			} catch (Exception ignore) {
				// a failed try is retried below
			} finally {
				NetworkUtils.closeQuietly(outStream);
				NetworkUtils.closeQuietly(inputStream);
			}

			// A failed try removes whatever was written, so neither the caller nor the next try
			// sees a partial file.
			TempFiles.deletePath(outputPath);

			// MAX_TRIES_TO_DOWNLOAD of 2 gives tries 0 and 1. That is two attempts with one 1000
			// ms pause between them.
			if (tries == MAX_TRIES_TO_DOWNLOAD - 1) {
				return false;
			}

			try {
				Thread.sleep(TIME_TO_SLEEP_BETWEEN_DOWNLOAD_RETRIES_IN_MS);
			} catch (InterruptedException ignore) {
				// An interrupt during the pause ends the retries with false.
				return false;
			}

			tries++;
		}
	}

	/**
	 * Get bitmap of an url, looking in the memory cache, then in the disk cache and then downloading it.
	 * This method should be called inside Background Thread
	 *
	 * @param url                 the url
	 * @param reqWidth            the requested width
	 * @param reqHeight           the requested height
	 * @param readFromMemoryCache if to check the memory cache first
	 * @param readFromDiskCache   if to read from the disk cache
	 * @param downloadIfNeeded    if to download the image when it isn't cached
	 * @param resizeIfNeeded      should resize the bitmap if needed
	 * @return the bitmap
	 */
	@Nullable
	public Bitmap getBitmap(@Nullable String url, int reqWidth, int reqHeight,
							boolean readFromMemoryCache,
							boolean readFromDiskCache,
							boolean downloadIfNeeded,
							boolean resizeIfNeeded) {
		if (StringUtils2.isEmpty(url)) {
			return null;
		}

		// The disk key is the URL alone, while the memory key also holds the size. One downloaded
		// file therefore serves every requested size, and each size gets its own memory entry.
		CacheKey diskKey = new CacheKey.UrlKey(url);
		CacheKey urlKey = new CacheKey.UrlExKey(url, reqWidth, reqHeight);

		Bitmap bitmap = null;

		if (readFromMemoryCache) {
			bitmap = mCacheManager.getFromMemory(urlKey);
			// A recycled bitmap from memory counts as a miss.
			if (bitmap != null && bitmap.isRecycled()) {
				bitmap = null;
			}
			// A memory miss returns null here only when neither disk nor download is allowed.
			// Otherwise the lookup falls through.
			if (bitmap != null || !readFromDiskCache && !downloadIfNeeded) {
				return bitmap;
			}
		}

		if (readFromDiskCache) {
			try {
				bitmap = mCacheManager.loadBitmap(mContext, diskKey, reqWidth, reqHeight, false);
			} catch (IOException e) {
				Logger.logThrowable(e);
			}
			if (bitmap != null) {
				if (bitmap.isRecycled()) {
					bitmap = null;
				} else {
					mCacheManager.putInMemory(urlKey, bitmap);
				}
			}
			if (bitmap != null) {
				return bitmap;
			}
		}

		if (!downloadIfNeeded) {
			return null;
		}

		InputStream inputStream = null;
		try {
			inputStream = NetworkUtils.openStream(url);
			if (inputStream == null) {
				return null;
			}
			boolean saved = mCacheManager.saveStream(mContext, diskKey.getKey(), inputStream);
			// The input is closed as soon as the save finishes, before decoding. The closeQuietly
			// in finally then runs on an already closed stream.
			NetworkUtils.closeQuietly(inputStream);
			if (!saved) {
				return null;
			}
			// stops here if the thread was interrupted while downloading
			Thread.sleep(0);
			// The bitmap is decoded from the saved file, not from the network stream, so a fresh
			// download is sized the same way as a disk-cache hit.
			Bitmap downloaded = mCacheManager.loadBitmap(mContext, diskKey, reqWidth, reqHeight, false);
			if (downloaded != null) {
				mCacheManager.putInMemory(urlKey, downloaded);
			}
			return downloaded;
		} catch (InterruptedException | InterruptedIOException e) {
			return null;
		} catch (Exception e) {
			Logger.logThrowable(e);
			return null;
		} finally {
			NetworkUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * This overload overwrites outFile with the whole array and returns null on IOException.
	 */
	public static File saveStreamToFile(byte byteStream[],
								 File outFile) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outFile);
			out.write(byteStream);
			return outFile;
		} catch (IOException e) {
			Logger.logThrowable(e);
			return null;
		} finally {
			NetworkUtils.closeQuietly(out);
		}
	}

	@Nullable
	public Bitmap getBitmapFromCache(String path, boolean checkMemory, int outWidth, int outHeight) {

		BitmapFactory.Options opts =null;
		//try to read image from cache
		// check if path exists ?
		CacheDatabase.CacheRecord record = CacheDatabase.instance.get(mContext, path);
		if (record == null) {
			return null;
		}

		File imageFile = new File(record.path);
		if (!imageFile.exists()) {
			// if not- remove record from cache and return null bitmap
			CacheDatabase.instance.remove(mContext, path);
			return null;
		}

		// Sampling options are built only when both sizes are positive. Otherwise opts stays null
		// and the file decodes at full size.
		if (outWidth > 0 && outHeight > 0) {
			String filepath = imageFile.getAbsolutePath();
			opts = BitmapUtils.computeOptionsFromFile(mContext, filepath, outWidth, outHeight);
		}
		// bring image if exists
		return getBitmapFromCache(path, checkMemory, opts);
	}
	public Bitmap getBitmapFromCache(String path, boolean checkMemory, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		// check if path exists ?
		CacheDatabase.CacheRecord record = CacheDatabase.instance.get(mContext, path);
		if (record == null) {
			return null;
		}

		File imageFile = new File(record.path);
		if (!imageFile.exists()) {
			// if not- remove record from cache and return null bitmap
			CacheDatabase.instance.remove(mContext, path);
			return null;
		}
		// bring image if exists
		bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);

		if (bitmap == null || bitmap.isRecycled()) {
			new StringBuilder().append("Couldn't decode file in the local cache path:").append(path)
					.append(" absolute file name: ").append(imageFile.getAbsolutePath());
			// Only the record is removed; the undecodable file stays on disk.
			CacheDatabase.instance.remove(mContext, path);
			return null;
		}
		// DENSITY_NONE keeps the bitmap from being scaled by display density when drawn.
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		new StringBuilder().append("Successfully decoded file in the local cache path:").append(path)
				.append(" absolute file name: ").append(imageFile.getAbsolutePath());
		return bitmap;
	}


	/**
	 * Get bitmap from contact thumbnail.
	 * This method should be called inside Background Thread
	 *
	 * @param contactUri          the contact uri
	 * @param reqWidth            the requested width
	 * @param reqHeight           the requested height
	 * @param readFromMemoryCache should take the bitmap from memory cache, if exists and don't save the bitmap
	 *                            into memory cache
	 * @param readFromDatabase    should take the bitmap from data base
	 * @return the bitmap
	 */
	public Bitmap getBitmapFromContactThumbnail(Uri contactUri,
												int reqWidth, int reqHeight,
												boolean readFromMemoryCache,
												boolean readFromDatabase,
												boolean resizeIfNeeded) {
		if (contactUri == null) {
			return null;
		}

		Bitmap bitmap = null;

		CacheKey.ContactThumbKey contactThumbKey = new CacheKey.ContactThumbKey(contactUri, reqWidth, reqHeight);

		if (readFromMemoryCache) {
			bitmap = mCacheManager.getFromMemory(contactThumbKey);
			// A recycled cached entry is ignored and the thumbnail is read again.
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}

		if (!readFromDatabase) {
			return null;
		}

		byte[] photoBytes = ContactsHelper.getContactPhotoThumbnail(mContext, contactUri);

		if (photoBytes == null) {
			return null;
		}

		//decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = BitmapUtils.readBoundsFromBytes(photoBytes);

		// Null means the bounds couldn't be read, so nothing is decoded.
		if (options == null) {
			return null;
		}

		//calculate inSampleSize
		BitmapUtils.computeOptionsFit(mContext, options, reqWidth, reqHeight, resizeIfNeeded);

		//decode bitmap with inSampleSize set
		bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);

		// A successful decode is always cached, even when readFromMemoryCache is false.
		if (bitmap != null) {
			mCacheManager.putInMemory(contactThumbKey, bitmap);
		}

		return bitmap;
	}

	/**
	 * Get bitmap from devicePath.
	 * This method should be called inside Background Thread
	 *
	 * @param devicePath                - the path containing the image
	 * @param reqWidth                  the requested width
	 * @param reqHeight                 the requested height
	 * @param readFromMemoryCache       should take the bitmap from memory cache, if exists and don't save the bitmap
	 *                                  into memory cache
	 * @param readFromInternalStorage-  if to read from the path
	 * @param resizeIfNeeded            should resize the bitmap if needed
	 * @param scaleMode                 mode of scaling
	 * @return the bitmap
	 */
	@Nullable
	public Bitmap getBitmapFromDevicePath(@Nullable String devicePath,
										  int reqWidth, int reqHeight,
										  boolean readFromMemoryCache,
										  boolean readFromInternalStorage,
										  boolean resizeIfNeeded,
										  @NonNull BitmapUtils.ScaleMode scaleMode) {
		if (StringUtils2.isEmpty(devicePath)) {
			return null;
		}

		Bitmap bitmap = null;

		CacheKey.FileKey FileKey = new CacheKey.FileKey(devicePath, reqWidth, reqHeight);

		if (readFromMemoryCache) {
			bitmap = mCacheManager.getFromMemory(FileKey);
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}

		if (!readFromInternalStorage) {
			return null;
		}

		//decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = BitmapUtils.readBoundsFromFile(devicePath);

		if (options == null) {
			return null;
		}

		//calculate inSampleSize
		BitmapUtils.computeOptionsWithMode(mContext, options, reqWidth, reqHeight, resizeIfNeeded, scaleMode);
		//decode bitmap with inSampleSize set
		bitmap = BitmapFactory.decodeFile(devicePath, options);

		// Zero-sized results are rejected and never cached.
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return null;
		}

		mCacheManager.putInMemory(FileKey, bitmap);

		return bitmap;
	}

	/**
	 * Get bitmap from devicePath.
	 * This method should be called inside Background Thread
	 *
	 * @param devicePath                - the path containing the image
	 * @param reqWidth                  the requested width
	 * @param reqHeight                 the requested height
	 * @param readFromMemoryCache       should take the bitmap from memory cache, if exists and don't save the bitmap
	 *                                  into memory cache
	 * @param readFromInternalStorage-  if to read from the path
	 * @return the bitmap
	 */
	@Nullable
	public Bitmap getBitmapFromDevicePath(@Nullable String devicePath,
										  int reqWidth, int reqHeight,
										  boolean readFromMemoryCache,
										  boolean readFromInternalStorage) {
		return getBitmapFromDevicePath(devicePath, reqWidth, reqHeight, readFromMemoryCache, readFromInternalStorage, false, BitmapUtils.ScaleMode.FIT);
	}

	/**
	 * get bitmap from a resource
	 *
	 * @param reqWidth         the requested width
	 * @param reqHeight        the requested height
	 * @return the bitmap
	 */
	@Nullable
	public Bitmap getBitmapFromResource(@NonNull Resources resources, int resId,
										int reqWidth, int reqHeight) {

		//decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = BitmapUtils.readBoundsFromResource(resources, resId);

		if (options == null) {
			return null;
		}

		//calculate inSampleSize
		BitmapUtils.computeOptions(mContext, options, reqWidth, reqHeight);

		//decode bitmap with inSampleSize set
		return BitmapFactory.decodeResource(resources, resId, options);
	}

	/**
	 * get bitmap from a uri image
	 *
	 * @param uri               the uri
	 * @param reqWidth          the requested width
	 * @param reqHeight         the requested height
	 * @param checkMemoryCache  if to check the memory cache first
	 * @param readFromInternal  if to read from the internal storage
	 * @param resizeIfNeeded    should resize the image if needed
	 * @param scaleMode         mode of scaling
	 * @return the bitmap
	 */
	@Nullable
	public Bitmap getBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight, boolean checkMemoryCache, boolean readFromInternal, boolean resizeIfNeeded, BitmapUtils.ScaleMode scaleMode) {
		Bitmap bitmap = null;

		CacheKey.UriKey uriKey = new CacheKey.UriKey(uri, reqWidth, reqHeight);

		if (checkMemoryCache) {
			bitmap = mCacheManager.getFromMemory(uriKey);
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
			bitmap = null;
		}

		if (!readFromInternal) {
			return null;
		}

		// decode with inJustDecodeBounds=true to check dimensions.
		BitmapFactory.Options options = BitmapUtils.readBoundsFromUri(context, uri);

		if (options == null) {
			return null;
		}

		int orientation = BitmapUtils.getExifOrientation(context, uri);
		if (orientation % 180 != 0) {
			// Any orientation that isn't a multiple of 180 swaps the requested width and height
			// before the sample options are computed, because the bitmap is rotated after
			// decoding. For example, a 100x200 request is computed as 200x100.
			BitmapUtils.computeOptionsWithMode(context, options, reqHeight, reqWidth, resizeIfNeeded, scaleMode);
		} else {
			BitmapUtils.computeOptionsWithMode(context, options, reqWidth, reqHeight, resizeIfNeeded, scaleMode);
		}

		// A -1 orientation ends the call with null. Since -1 % 180 is -1, the swapped computation
		// above has already run by this point.
		if (orientation == -1) {
			return null;
		}

		InputStream s = null;
		// Only OutOfMemoryError repeats the loop. Each pass opens a fresh stream, because decoding
		// consumed the previous one, and the finally block closes it.
		while (true) {
			try {
				s = context.getContentResolver().openInputStream(uri);

				bitmap = BitmapFactory.decodeStream(s, null, options);
				if (bitmap != null) {
					if (orientation % 360 != 0) {
						bitmap = BitmapUtils.rotate(bitmap, orientation, true);
					}
					mCacheManager.putInMemory(uriKey, bitmap);
				}
				break;

			} catch (FileNotFoundException ignore) {
				// No operation
				break;

			} catch (OutOfMemoryError e) {
				// Each out-of-memory pass halves the request and tries again. For example, 800x600
				// goes to 400x300, then 200x150, and so on. The loop stops once either side
				// reaches 0, so a 1x1 request gets no retry.
				reqWidth = reqWidth / 2;
				reqHeight = reqHeight / 2;
				if (reqWidth > 0 && reqHeight > 0) {
					BitmapUtils.computeOptionsWithMode(context, options, reqWidth, reqHeight, resizeIfNeeded, scaleMode);
				} else {
					break;
				}
			} finally {
				NetworkUtils.closeQuietly(s);
			}
		}
		// This also rejects the null left by a missing file or by halving down to zero.
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return null;
		}

		return bitmap;

	}

}
