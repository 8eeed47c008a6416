package com.dormezo.utils.images;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import app.contacts.lookup.ContactsHelper2;
import app.util.StringUtils2;

import image.cache.CacheDatabase;
import image.cache.CacheKey;
import image.cache.DiskCache;
import image.cache.MemoryCache;

import com.dormezo.syncmeapp.App;

import java.io.File;
import java.util.List;

/**
 * Single shared instance that finds contact profile bitmaps through the memory cache, the image
 * loader, the disk-cache records and the contacts provider.
 */
public class ContactImagesManager {

    /**
     * The names are stored in and matched against a cache record's extra2 column, so big and small
     * profile images of one contact are kept apart.
     */
    private enum ImageType {
        BIG_PROFILE("big_profile"),
        SMALL_PROFILE("small_profile"),
        GENERAL("general");

        private final String mName;

        private ImageType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    public static final ContactImagesManager INSTANCE = new ContactImagesManager();

    private final ImageAccessHelper mImageAccessHelper = ImageAccessHelper.INSTANCE;
    private final CacheDatabase mDiskCacheService = CacheDatabase.instance;
    private final DiskCache mCacheManager = DiskCache.instance;

    private ContactImagesManager() {

    }

    /**
     * Disk records hold the contact id in column extra_1; every record with that id is removed,
     * whatever its image type.
     */
    public void deleteAllImagesForContact(String contactId) {
        MemoryCache.instance.removeContact(contactId);
        mDiskCacheService.removeByColumn(App.INSTANCE, "extra_1", contactId);
    }

    /**
     * Returns the decoded bitmap for a cache record, or null. If the file is missing or cannot be
     * decoded, the record is removed from the cache database so later lookups do not keep hitting
     * it.
     */
    private Bitmap loadFile(CacheDatabase.CacheRecord record) {
        if (record != null) {
            File file = new File(record.path);
            Bitmap bitmap = null;
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
                    if (bitmap == null) {
                        String.format("Couldn't decode file in the local cache path:%s absolute file name: %s", record.key, file.getAbsolutePath());
                    } else {
                        String.format("Successfully decoded file in the local cache path:%%s absolute file name: %s", file.getAbsolutePath());
                    }
                }
            if (bitmap != null) {
                return bitmap;
            }

            String.format("couldn't get the bitmap written in the cache file name: %s dropping url: %s", file.getAbsolutePath(), record.key);
            mDiskCacheService.remove(App.INSTANCE, record.key);
        }

        return null;
    }

    /**
     * Get contact bitmap with cache in the following order:
     * - memory cache (by contact id and size)
     * - the reference
     * - disk cache (by contact id)
     * - contacts
     * - the reference again
     *
     * @param localContactId                the contact's id.
     * @param reference                     the url or photoUri.
     * @param shouldTryToLoadUsingLocalDisk whether the memory cache may be used.
     * @param downloadIfNeeded              passed to the image loader; also allows loading from the disk cache by contact id.
     * @param retryOnDownloadFailsIfNeeded  if download fails will try to do it over again.
     * @param shouldTryToLoadFromContacts   will try to load from a local contact's photo if didn't find an image using the caches.
     * @param scaledHeight                  the required scaled height
     * @param scaledWidth                   the required scaled width
     * @param scale                         whether to use the big profile image rather than the small one.
     * @param highQuality                   whether to load the image in higher quality.
     * @return bitmap of the profile image
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(android.Manifest.permission.READ_CONTACTS)
    @Nullable
    public Bitmap getProfileImage(@Nullable String localContactId,
                                  @Nullable String reference,
                                  boolean shouldTryToLoadUsingLocalDisk,
                                  boolean downloadIfNeeded,
                                  boolean retryOnDownloadFailsIfNeeded,
                                  boolean shouldTryToLoadFromContacts,
                                  int scaledWidth,
                                  int scaledHeight,
                                  boolean scale,
                                  boolean highQuality) {

        App app = App.INSTANCE;
        Bitmap bitmap = null;

        // Picks which stored record type, big or small, to look for on disk.
        ImageType imageType = scale ? ImageType.BIG_PROFILE : ImageType.SMALL_PROFILE;
        String imageTypeName = imageType.getName();
        boolean isReferenceEmpty = StringUtils2.isEmpty(reference);

        // With no contact id the key is null. The disk lookup is then skipped, and the
        // memory-cache calls get a null key.
        CacheKey.ContactKey key = StringUtils2.isEmpty(localContactId) ? null : new CacheKey.ContactKey(localContactId, scaledWidth, scaledHeight);
        if (shouldTryToLoadUsingLocalDisk) {
            Bitmap localBitmap = mCacheManager.getFromMemory(key);
            // A recycled bitmap can no longer be drawn, so it counts as a miss.
            if (localBitmap != null && !localBitmap.isRecycled()) {
                return localBitmap;
            }
        }

        if (!isReferenceEmpty) {
            // First pass through the loader: the fourth argument is true and retry is off. The
            // last attempt below flips the fourth argument and passes the caller's retry flag.
            bitmap = mImageAccessHelper.getBitmap(reference, scaledWidth, scaledHeight, true, downloadIfNeeded, false, highQuality);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }

        bitmap = null;
        if (downloadIfNeeded) {
            if (key != null) {
                // All records for this contact are loaded. Only the first one with a matching type
                // is tried, even if it fails to decode.
                List<CacheDatabase.CacheRecord> list = mDiskCacheService.getAllByColumn(app, localContactId, "extra_1");
                if (list != null) {
                    for (CacheDatabase.CacheRecord record : list) {
                        if (record.extra2 != null && record.extra2.equals(imageTypeName)) {
                            bitmap = loadFile(record);
                            break;
                        }
                    }
                }

                if (bitmap != null) {
                    // Stored under the size-specific key, so the next request for the same contact
                    // and size is served from memory.
                    mCacheManager.putInMemory(key, bitmap);
                    return bitmap;
                }
            }
        }

        if (shouldTryToLoadFromContacts) {
            // Not gated on the key, so a null contact id can reach the contacts lookup.
            bitmap = ContactsHelper2.INSTANCE.getScaledContactPhoto(app, localContactId, scale, highQuality, scaledWidth, scaledHeight);
            if (bitmap != null) {
                mCacheManager.putInMemory(key, bitmap);
                return bitmap;
            }
        }

        if (!isReferenceEmpty) {
            bitmap = mImageAccessHelper.getBitmap(reference, scaledWidth, scaledHeight, false, downloadIfNeeded, retryOnDownloadFailsIfNeeded, highQuality);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }

        return null;
    }

    /**
     * Get contact bitmap with cache in the following order:
     * - image using {@code reference}
     * - memory cache (by contact id and size)
     * - disk cache (by contact id)
     * - contacts
     *
     * @param localContactId                the contact's id.
     * @param reference                     the url or photoUri.
     * @param shouldTryToLoadUsingLocalDisk whether local caches may be used.
     * @param downloadIfNeeded              passed to the image loader; also allows loading from the disk cache by contact id.
     * @param retryOnDownloadFailsIfNeeded  if download fails will try to do it over again.
     * @param shouldTryToLoadFromContacts   will try to load from a local contact's photo if didn't find an image using all other means.
     * @param scaledHeight                  the required scaled height
     * @param scaledWidth                   the required scaled width
     * @param scale                         whether to use the big profile image rather than the small one.
     * @param highQuality                   whether to load the contact's photo in higher quality.
     * @return bitmap of the profile image
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(android.Manifest.permission.READ_CONTACTS)
    @WorkerThread
    @Nullable
    public Bitmap getProfileImageWithUrlPriority(String localContactId,
                                                 String reference,
                                                 boolean shouldTryToLoadUsingLocalDisk,
                                                 boolean downloadIfNeeded,
                                                 boolean retryOnDownloadFailsIfNeeded,
                                                 boolean shouldTryToLoadFromContacts,
                                                 int scaledWidth,
                                                 int scaledHeight,
                                                 boolean scale,
                                                 boolean highQuality) {

        App app = App.INSTANCE;
        Bitmap bitmap = null;
        ImageType imageType = scale ? ImageType.BIG_PROFILE : ImageType.SMALL_PROFILE;
        String imageTypeName = imageType.getName();

        if (!StringUtils2.isEmpty(reference)) {
            // The reference is tried first with the caller's local-disk and retry flags, and
            // always in high quality (last argument true).
            bitmap = mImageAccessHelper.getBitmap(reference, scaledWidth, scaledHeight, shouldTryToLoadUsingLocalDisk, downloadIfNeeded, retryOnDownloadFailsIfNeeded, true);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }

        CacheKey.ContactKey key = StringUtils2.isEmpty(localContactId) ? null : new CacheKey.ContactKey(localContactId, scaledWidth, scaledHeight);
        if (shouldTryToLoadUsingLocalDisk) {
            // The memory cache is read only after the reference has failed, unlike
            // getProfileImage.
            bitmap = mCacheManager.getFromMemory(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        bitmap = null;

        if (downloadIfNeeded) {
            if (key != null) {
                List<CacheDatabase.CacheRecord> list = mDiskCacheService.getAllByColumn(app, localContactId, "extra_1");
                if (list != null) {
                    for (CacheDatabase.CacheRecord record : list) {
                        if (record.extra2 != null && record.extra2.equals(imageTypeName)) {
                            bitmap = loadFile(record);
                            break;
                        }
                    }
                }

                if (bitmap != null) {
                    mCacheManager.putInMemory(key, bitmap);
                    return bitmap;
                }
            }
        }

        if (shouldTryToLoadFromContacts) {
            bitmap = ContactsHelper2.INSTANCE.getScaledContactPhoto(app, localContactId, scale, highQuality, scaledWidth, scaledHeight);
            if (bitmap != null) {
                mCacheManager.putInMemory(key, bitmap);
                return bitmap;
            }
        }

        // Unlike getProfileImage, the reference is not tried a second time after the contacts
        // lookup.
        return null;
    }
}
