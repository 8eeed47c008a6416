/*
 * Runs the device-side updates for a list of contacts. update() asks ContactUpdatesAnalyzer for
 * each contact's changes. A field whose type has a registered provider (init registers only PHOTO,
 * via PhotoDownloadProvider) is fetched first, and the provider callback later queues that
 * contact's ContactUpdater; all other contacts are queued at once. executeUpdate runs
 * ContactUpdater.update on a two-thread pool and posts listener callbacks to the main thread. It
 * then reports to UpdateProcessFollower, which counts processed contacts and shuts down the
 * executor and providers once the count reaches the list size. stopUpdate, or an empty list, ends
 * the run early.
 */
package com.dormezo.device.update;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.contacts.ContactUpdatedEvent;

import app.util.StringUtils2;

import image.cache.CacheKey;
import image.cache.MemoryCache;

import com.dormezo.sync.sync_model.PhotoSyncField;
import com.dormezo.sync.sync_model.SyncContactHolder;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import com.dormezo.sync.sync_model.SyncField;
import com.dormezo.sync.sync_model.SyncFieldType;
import com.dormezo.utils.images.ContactImagesManager;

import java.util.concurrent.ConcurrentHashMap;

import providers.PhotoDownloadProvider;
import providers.SyncFieldProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactsUpdatersManager {
    //For each Contact Update send result
    public interface ContactUpdatesListener {
        /**
         * Called when contact finished its processing (after success, error or no update)
         *
         * @param didChange <code>true</code> if the update succeeded, <code>false</code> if it failed
         */
        void onContactProcessed(boolean didChange, @NonNull SyncContactHolder syncContactHolder, @NonNull ContactUpdatesHolder updatesHolder);

        /**
         * Called when contact updates are done successfully
         *
         * @param syncContactHolder The contact holder for which we have updated
         * @param updatesHolder     Updates that were made
         */
        void onContactUpdated(@NonNull SyncContactHolder syncContactHolder, @NonNull ContactUpdatesHolder updatesHolder);

        /**
         * Called when there any error trying to update the given contact.
         *
         * @param syncContactHolder The contact holder that failed to update
         */
        void onContactError(@NonNull SyncContactHolder syncContactHolder);

        /**
         * Called after all contacts were processed, or when the update was stopped.
         */
        void onProcessFinished();
    }

    /**
     * Keyed by contact key and filled only for contacts waiting on a provider fetch, so the
     * download callbacks can find the updater to run.
     */
    private final ConcurrentHashMap<String, ContactUpdater> mContactUpdatersMap = new ConcurrentHashMap<>();
    /**
     * Field type to the provider that must fetch data before the contact can be updated.
     */
    private final ConcurrentHashMap<SyncFieldType, SyncFieldProvider<? extends SyncField>> mSyncFieldToProvidersMap = new ConcurrentHashMap<>(1);
    /**
     * Two worker threads, so at most two ContactUpdater.update calls run at the same time.
     */
    private final ExecutorService mUpdatesExecutor = Executors.newFixedThreadPool(2);
    /**
     * Every listener callback is posted through this main-looper handler, so listeners always run
     * on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    @NonNull
    private final ContactUpdatesListener mListener;
    @NonNull
    private final List<SyncContactHolder> mContactHolders;
    @NonNull
    private final UpdateProcessFollower mUpdateProcessFollower;

    /**
     * Volatile because stopUpdate may clear it from another thread while update() is looping; once
     * cleared, no further contacts are analyzed or queued.
     */
    private volatile boolean mIsWorkingMode;

    public ContactsUpdatersManager(@NonNull final List<SyncContactHolder> syncContactHolders, @NonNull final ContactUpdatesListener updatesListener) {
        mListener = updatesListener;
        mContactHolders = syncContactHolders;

        // The follower fires onProcessFinished only when this many contacts have reported, so each
        // holder is expected to reach executeUpdate once.
        mUpdateProcessFollower = new UpdateProcessFollower(syncContactHolders.size());

        init(mContactHolders);
    }

    /**
     * Synchronized on the manager, as stopUpdate is, so stopUpdate's shutdownNow cannot fall
     * between the isShutdown check and execute. When the executor is already shut down, the
     * contact is silently skipped.
     */
    private synchronized void executeUpdate(final ContactUpdater updater) {
        final SyncContactHolder contactHolder = updater.contactHolder;
        if (mUpdatesExecutor.isShutdown()) {
            return;
        }
        // Marks the contact busy before queuing. The flag is cleared on the main thread in the
        // success or error post, and again by the follower.
        contactHolder.contact.setInUpdateProcess(true);
        mUpdatesExecutor.execute(() -> {
            final boolean success = updater.update();
            final ContactUpdatesHolder updatesHolder = updater.updatesHolder;
            final SyncDeviceContact contact = updater.contactHolder.contact;
            if (success) {
                // A successful update with no field changes and no match added or removed posts
                // nothing here; only the follower's onContactProcessed follows.
                if (updatesHolder.isAnyChange() || contactHolder.isMatchAdded() || contactHolder.isMatchRemoved()) {
                    mHandler.post(() -> {
                        if (updatesHolder.isFieldUpdated(SyncFieldType.PHOTO)) {
                            ContactImagesManager.INSTANCE.deleteAllImagesForContact(contactHolder.contact.getContactKey());
                        }
                        contact.setInUpdateProcess(false);
                        mListener.onContactUpdated(updater.contactHolder, updatesHolder);
                    });

                    // Dispatched from the worker thread, outside the post, so it can fire before
                    // onContactUpdated has run on the main thread.
                    new ContactUpdatedEvent(contact.getContactKey(), contact.getId()).dispatch();
                }
            } else {
                mHandler.post(() -> {
                    contact.setInUpdateProcess(false);
                    mListener.onContactError(updater.contactHolder);
                });
            }
            // Reached for both success and failure, so the follower's count advances once for each
            // executed contact.
            mUpdateProcessFollower.onContactProcessed(success, updater.contactHolder, updatesHolder);
        });
    }

    /**
     * Both download callbacks look up the updater by contact key first, then scan all waiting
     * updaters by phone number. That scan does not break, so the last match wins. A failed
     * download drops PHOTO from the added and updates lists and runs the remaining changes. A
     * successful download hands the file over through extraProvidedData and then runs the update.
     */
    private void init(final List<SyncContactHolder> syncContactHolders) {
        mIsWorkingMode = true;
        // The provider is sized by the number of contacts.
        final PhotoDownloadProvider photoDownloadProvider = new PhotoDownloadProvider(syncContactHolders.size(), new PhotoDownloadProvider.DownloadListener() {
            @Override
            public void onDownloadFail(final String contactKey, final String phone) {
                ContactUpdater updater = mContactUpdatersMap.get(contactKey);
                if (updater == null) {
                    for (final ContactUpdater contactUpdater : mContactUpdatersMap.values()) {
                        if (phone.equals(contactUpdater.contactHolder.contact.getContactPhoneNumber())) {
                            updater = contactUpdater;
                        }
                    }
                }
                updater.updatesHolder.removeUpdate(SyncFieldType.PHOTO);
                ContactsUpdatersManager.this.executeUpdate(updater);
            }

            @Override
            public void onDownloadSuccess(final String contactKey, final String phone, @NonNull final File file, final String localUrl) {
                ContactUpdater updater = mContactUpdatersMap.get(contactKey);
                if (updater == null) {
                    for (final ContactUpdater contactUpdater : mContactUpdatersMap.values()) {
                        if (phone.equals(contactUpdater.contactHolder.contact.getContactPhoneNumber())) {
                            updater = contactUpdater;
                        }
                    }
                }
                updater.extraProvidedData.setImageFile(file);
                ContactsUpdatersManager.this.executeUpdate(updater);
            }
        });
        mSyncFieldToProvidersMap.put(SyncFieldType.PHOTO, photoDownloadProvider);
    }

    /**
     * The follower posts onProcessFinished and calls shutdown first. shutdownNow then also
     * interrupts running tasks, and clearing the flag stops update() at its next contact.
     */
    public synchronized void stopUpdate() {
        mUpdateProcessFollower.onStoppedProcess();

        mIsWorkingMode = false;
        mUpdatesExecutor.shutdownNow();
    }

    /**
     * Runs on the caller's thread: analysis, cache eviction and fetch starts happen here one
     * contact at a time. An empty list is stopped at once, because with zero contacts no
     * onContactProcessed would ever arrive to trigger onProcessFinished.
     */
    public void update() {
        if (mContactHolders.isEmpty()) {
            mUpdateProcessFollower.onStoppedProcess();
            return;
        }
        for (final SyncContactHolder holder : mContactHolders) {
            if (!mIsWorkingMode) {
                break;
            }
            final ContactUpdatesHolder contactUpdatesHolder = new ContactUpdatesAnalyzer(holder).getUpdates();
            final ContactUpdater updater = new ContactUpdater(holder, contactUpdatesHolder);
            boolean isThereFutureForUpdate = false;

            // Deletions are excluded, so a deleted photo starts no download and its contact goes
            // straight to executeUpdate.
            for (final SyncField syncField : contactUpdatesHolder.getAllUpdatesWithoutDelete()) {
                final SyncFieldType type = syncField.getType();
                if (type == SyncFieldType.PHOTO) {
                    final PhotoSyncField bigPhoto = holder.contact.getBigPhoto();
                    // Evicts the memory-cache entries for the current big-photo URL and for the
                    // contact key before the new photo is fetched.
                    if (bigPhoto != null && !StringUtils2.isEmpty(bigPhoto.getUrl())) {
                        MemoryCache.instance.remove(new CacheKey.UrlKey(bigPhoto.getUrl()).getKey());
                        MemoryCache.instance.removeContact(holder.contact.getContactKey());
                    }
                }

                final SyncFieldProvider<? extends SyncField> provider = mSyncFieldToProvidersMap.get(type);
                if (provider != null) {
                    // The updater is registered only when a fetch starts, so the provider's
                    // callback can resolve it by contact key.
                    mContactUpdatersMap.put(holder.contact.getContactKey(), updater);
                    provider.startFetch(holder.contact, syncField);
                    isThereFutureForUpdate = true;
                }
            }

            // Contacts with a pending fetch are not run here; the provider callback calls
            // executeUpdate for them instead.
            if (!isThereFutureForUpdate) {
                executeUpdate(updater);
            }
        }
    }

    /**
     * Constructor for a single {@link SyncContactHolder}.
     *
     * @param syncContactHolder A single {@link SyncContactHolder} to update
     * @param updatesListener   Listener to get callbacks for certain events.
     */
    public ContactsUpdatersManager(@NonNull final SyncContactHolder syncContactHolder, @NonNull final ContactUpdatesListener updatesListener) {
        // Wraps the holder in a new one-element list, so the follower expects exactly one
        // processed contact.
        final List<SyncContactHolder> syncContactHolders = new ArrayList<>();
        syncContactHolders.add(syncContactHolder);
        mListener = updatesListener;
        mContactHolders = syncContactHolders;

        mUpdateProcessFollower = new UpdateProcessFollower(mContactHolders.size());

        init(mContactHolders);
    }

    /**
     * Counts finished contacts and releases the executor and providers after the last one, or
     * immediately on stop.
     */
    private class UpdateProcessFollower {
        private final int mNumberOfItems;
        /**
         * Read and incremented only inside runnables posted to the main handler, so the main
         * thread serializes every change to it.
         */
        private int mCurrentItemNum;

        public UpdateProcessFollower(final int numberOfItems) {
            this.mNumberOfItems = numberOfItems;
        }

        /**
         * Uses shutdown rather than shutdownNow so tasks already queued may still complete. Every
         * registered provider is shut down as well.
         */
        private void finish() {
            if (!mUpdatesExecutor.isShutdown()) {
                mUpdatesExecutor.shutdown();
            }

            for (final SyncFieldProvider<?> provider : mSyncFieldToProvidersMap.values()) {
                provider.shutdown();
            }
        }

        public synchronized void onContactProcessed(final boolean didChange, @NonNull final SyncContactHolder syncContactHolder, @NonNull final ContactUpdatesHolder updatesHolder) {
            mHandler.post(() -> {
                syncContactHolder.contact.setInUpdateProcess(false);
                mListener.onContactProcessed(didChange, syncContactHolder, updatesHolder);
                mCurrentItemNum++;
                // For example, with three holders the third report raises the count to 3, which
                // equals mNumberOfItems, so onProcessFinished fires and then finish releases
                // resources.
                if (mNumberOfItems == mCurrentItemNum) {
                    mListener.onProcessFinished();
                    finish();
                }
            });
        }

        /**
         * finish runs immediately on the calling thread, while onProcessFinished is only posted
         * and runs later on the main thread.
         */
        public synchronized void onStoppedProcess() {
            mHandler.post(mListener::onProcessFinished);
            finish();
        }
    }
}
