/*
 * Creates, lists, restores and deletes contacts backups. createBackUp writes the cached contacts
 * to a timestamped vCard file through VCFHelper. It stores a ContactsBackup entry as JSON in
 * shared preferences under the file name and may schedule a Google Drive upload. getBackups reads
 * those entries back newest first, and restoreContacts parses a backup file and inserts the
 * missing contacts in one content provider batch. Each method that changes files or entries is
 * synchronized on the class.
 */
package com.dormezo.contacts_backup;

import android.Manifest;
import android.content.Context;
import android.content.ContentProviderOperation;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import com.dormezo.job_task.DeleteContactsBackupJobTask;
import com.dormezo.job_task.UploadContactsBackupToGoogleDriveJobTask;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.google.gson.Gson;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Telephone;

import app.collections.CollectionUtils;
import app.contacts.ContactCache;
import app.prefs.AppSettings;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Contacts backups: vCard files under filesDir/contacts_backups, each described by a JSON entry
 * in its own preferences file, keyed by the file name.
 */
public class ContactsBackupManager {

    /**
     * This preferences file must hold only backup entries, because getBackups reads every value in
     * it as a JSON string.
     */
    private static final String PREFS_NAME = "contacts_backups";
    private static final String FOLDER_NAME = "contacts_backups";
    /**
     * Older automatic backups beyond this count are removed after a new one is made.
     */
    private static final int MAX_AUTOMATIC_BACKUPS = 5;

    /**
     * One Gson serves all entries; Gson instances can be shared between threads.
     */
    private static final Gson gson = new Gson();

    private ContactsBackupManager() {
    }

    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @NonNull
    public static CreateBackupResponse createBackUp(boolean isAutoBackup, @Nullable VCFHelper.IVCFCreationListener listener) {
        // Uses the application context held by App.
        return createBackUp(App.getAppContext(), isAutoBackup, listener);
    }

    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @NonNull
    public static CreateBackupResponse createAutomaticBackUp(@NonNull Context context, @Nullable VCFHelper.IVCFCreationListener listener) {
        CreateBackupResponse response = createBackUp(context.getApplicationContext(), true, listener);
        // Pruning runs only after a successful backup, so a failed run never lowers the number of
        // automatic backups kept.
        if (response.status == VCFHelper.VCFStatus.SUCCESS) {
            removeOldAutomaticBackups();
        }
        return response;
    }

    @SuppressWarnings("MissingPermission")
    private static synchronized CreateBackupResponse createBackUp(Context context, boolean isAutoBackup, @Nullable VCFHelper.IVCFCreationListener listener) {
        CreateBackupResponse response = new CreateBackupResponse();
        // A null list from the cache fails the whole backup with ERROR before any file is made.
        List<SyncDeviceContact> contacts = ContactCache.INSTANCE.getContacts(true);
        File folder = getBackupsFolder(context);
        // mkdirs is tried only when the folder is missing; if it fails, for example because a
        // plain file has that name, the result is ERROR.
        if (contacts == null || (!folder.isDirectory() && !folder.mkdirs())) {
            response.status = VCFHelper.VCFStatus.ERROR;
            return response;
        }

        long timestamp = System.currentTimeMillis();
        // The file name is also the preferences key of this backup's entry and, per
        // ContactsBackup, its name on Drive.
        String fileName = "contacts_backup_" + timestamp + ".vcf";
        File file = new File(folder, fileName);
        VCFHelper.VCFCreationResponse vcfResponse = VCFHelper.createVCF(context, file.getAbsolutePath(), contacts, listener);
        // The status is copied even on failure, so the caller gets the status VCFHelper reported.
        response.status = vcfResponse.VCFStatus;
        if (vcfResponse.VCFStatus != VCFHelper.VCFStatus.SUCCESS) {
            return response;
        }

        // The count comes from VCFHelper's response, that is, the number of contacts it reports
        // written, not the size of the cached list.
        ContactsBackup backup = new ContactsBackup(fileName, file.getAbsolutePath(), timestamp, vcfResponse.numOfContacts, isAutoBackup);
        // The entry is saved before any upload is scheduled, because onBackupCreatedOnCloud only
        // updates entries that already exist.
        save(backup);
        response.contactsBackup = backup;

        // The Drive upload is optional; the local backup and its entry are complete without it.
        if (AppSettings.INSTANCE.isBackupToGoogleDriveEnabled()) {
            new UploadContactsBackupToGoogleDriveJobTask(backup).schedule(context);
        }
        return response;
    }

    /**
     * Restores in the background and reports the count in a toast.
     */
    public static void restoreBackup(@NonNull ContactsBackup backup) {
        Context context = App.getAppContext();
        new Thread(() -> {
            // Runs on a new thread and waits for the class lock held by any other backup
            // operation.
            int restored = restoreContacts(context, backup);
            // A negative count means restoreContacts failed.
            String message = restored < 0
                    ? context.getString(R.string.activity_contacts_single_backup_details__restore_failed)
                    : context.getString(R.string.activity_contacts_single_backup_details__restore_result, restored);
            // Toasts must be shown on the main thread, so the message is posted to a main-looper
            // Handler.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }).start();
    }

    /**
     * Adds to the address book every contact of the backup that it no longer holds (same name and a
     * shared phone or email, as VCFHelper matches duplicates). Returns the number added, or -1.
     */
    @WorkerThread
    @SuppressWarnings("MissingPermission")
    public static synchronized int restoreContacts(@NonNull Context context, @NonNull ContactsBackup backup) {
        List<VCard> cards = VCFHelper.parseVCF(backup.getDeviceFilePath());
        List<SyncDeviceContact> existing = ContactCache.INSTANCE.getContacts(true);
        // An unreadable file or an empty cache yields -1 before anything is inserted.
        if (cards == null || existing == null) {
            return -1;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int restored = 0;
        for (VCard card : cards) {
            // Cards without a formatted name are skipped and not counted.
            String name = card.getFormattedName() != null ? card.getFormattedName().getValue() : null;
            if (name == null) {
                continue;
            }
            List<String> phones = new ArrayList<>();
            for (Telephone telephone : card.getTelephoneNumbers()) {
                if (telephone.getText() != null) phones.add(telephone.getText());
            }
            List<String> emails = new ArrayList<>();
            for (Email email : card.getEmails()) {
                if (email.getValue() != null) emails.add(email.getValue());
            }
            boolean exists = false;
            for (SyncDeviceContact contact : existing) {
                // A card counts as present when an existing contact has the same name, ignoring
                // case, and shares a phone or an email, or the card has neither. A card "Ann" with
                // no phones or emails matches any contact named "ANN".
                if (name.equalsIgnoreCase(contact.getDisplayName()) && (CollectionUtils.hasCommonElement(contact.getAllPhones(), phones)
                        || CollectionUtils.hasCommonElement(contact.getAllEmails(), emails) || (phones.isEmpty() && emails.isEmpty()))) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                continue;
            }
            // This is the raw contact's position in the batch; its data rows point back to it. If
            // the first card adds a name and two phones, the next card's rawIndex is 4.
            int rawIndex = operations.size();
            // A null account type and name create a raw contact tied to no sync account.
            // withYieldAllowed lets the provider yield between contacts in a long batch.
            operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withYieldAllowed(true)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .build());
            operations.add(dataInsert(rawIndex, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
            for (String phone : phones) {
                operations.add(dataInsert(rawIndex, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone)
                        .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
            }
            for (String email : emails) {
                operations.add(dataInsert(rawIndex, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email).build());
            }
            // Only the first organization value is kept, as the company.
            if (card.getOrganization() != null && !card.getOrganization().getValues().isEmpty()) {
                operations.add(dataInsert(rawIndex, Organization.CONTENT_ITEM_TYPE)
                        .withValue(Organization.COMPANY, card.getOrganization().getValues().get(0)).build());
            }
            for (Note note : card.getNotes()) {
                operations.add(dataInsert(rawIndex, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note.getValue()).build());
            }
            // The count is of cards restored, not of operations.
            restored++;
        }
        // Returning 0 without a batch means every card was already present or had no name.
        if (operations.isEmpty()) {
            return 0;
        }
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            ContactCache.INSTANCE.getContacts(true);
            return restored;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return -1;
        }
    }

    /**
     * The back reference fills RAW_CONTACT_ID with the ID produced by the operation at
     * rawContactIndex in the same batch.
     */
    private static ContentProviderOperation.Builder dataInsert(int rawContactIndex, String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(Data.MIMETYPE, mimeType);
    }

    /**
     * Deletes the local file and its entry; a copy on Google Drive is deleted by a scheduled job.
     */
    @WorkerThread
    public static synchronized boolean removeBackup(@NonNull ContactsBackup backup) {
        File file = new File(backup.getDeviceFilePath());
        // A file that is already gone counts as deleted, so its stale entry is still removed.
        boolean deleted = !file.exists() || file.delete();
        if (deleted) {
            // The entry is removed only after the file is deleted, so a backup whose file could
            // not be deleted stays listed.
            getPrefs().edit().remove(backup.getVcfFileName()).apply();
        }
        // The Drive deletion is scheduled whatever the local result was.
        if (backup.isBackupInCloud()) {
            new DeleteContactsBackupJobTask(backup).schedule(App.getAppContext());
        }
        return deleted;
    }

    /**
     * Deletes every local backup file and entry; Drive copies are left to the caller.
     */
    @WorkerThread
    public static synchronized void removeAllBackups() {
        for (ContactsBackup backup : getBackups()) {
            //noinspection ResultOfMethodCallIgnored
            new File(backup.getDeviceFilePath()).delete();
        }
        // All entries are cleared even when some file deletions failed.
        getPrefs().edit().clear().apply();
    }

    public static synchronized void onBackupCreatedOnCloud(@NonNull ContactsBackup backup) {
        // The flag is set on the passed object even when no entry is saved.
        backup.backupInCloud = true;
        // A backup removed meanwhile is not brought back.
        if (getPrefs().contains(backup.getVcfFileName())) {
            // Overwrites the stored entry with the whole passed object.
            save(backup);
        }
    }

    /**
     * Newest first.
     */
    @NonNull
    public static List<ContactsBackup> getBackups() {
        ArrayList<ContactsBackup> backups = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
            try {
                // A value that is not a String, or malformed JSON, throws; the error is logged and
                // only that entry is skipped.
                ContactsBackup backup = gson.fromJson((String) entry.getValue(), ContactsBackup.class);
                if (backup != null) {
                    backups.add(backup);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        // Sorted by descending timestamp.
        Collections.sort(backups, (first, second) -> Long.compare(second.timestamp, first.timestamp));
        return backups;
    }

    /**
     * Walks the backups newest first and counts only automatic ones; manual backups are neither
     * counted nor removed. With the order auto, manual, then five more autos, the last auto is the
     * sixth automatic one and is removed.
     */
    private static void removeOldAutomaticBackups() {
        int automaticCount = 0;
        for (ContactsBackup backup : getBackups()) {
            // Because of short-circuiting, the counter grows only for automatic backups.
            if (backup.isAutoBackup() && ++automaticCount > MAX_AUTOMATIC_BACKUPS) {
                removeBackup(backup);
            }
        }
    }

    private static void save(ContactsBackup backup) {
        // apply writes to disk later, but the in-memory preferences change at once, so getBackups
        // sees the entry right away.
        getPrefs().edit().putString(backup.getVcfFileName(), gson.toJson(backup)).apply();
    }

    private static SharedPreferences getPrefs() {
        return App.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static File getBackupsFolder(Context context) {
        return new File(context.getFilesDir(), FOLDER_NAME);
    }

    /**
     * Gson stores these private fields under their names, so renaming a field makes already stored
     * entries lose that value.
     */
    public static class ContactsBackup implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The file's name, also its name on Google Drive.
         */
        private String vcfFileName;
        /**
         * Absolute path under the app's files directory.
         */
        private String deviceFilePath;
        /**
         * Creation time in milliseconds since the epoch.
         */
        private long timestamp;
        private int numberOfContacts;
        /**
         * Decides whether removeOldAutomaticBackups may prune this backup.
         */
        private boolean autoBackup;
        /**
         * Starts false and is set only by onBackupCreatedOnCloud; removeBackup schedules a Drive
         * deletion only when it is true.
         */
        private boolean backupInCloud;

        public ContactsBackup(String vcfFileName, String deviceFilePath, long timestamp, int numberOfContacts, boolean autoBackup) {
            this.vcfFileName = vcfFileName;
            this.deviceFilePath = deviceFilePath;
            this.timestamp = timestamp;
            this.numberOfContacts = numberOfContacts;
            this.autoBackup = autoBackup;
        }

        public String getVcfFileName() {
            return vcfFileName;
        }

        public String getDeviceFilePath() {
            return deviceFilePath;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getNumberOfContacts() {
            return numberOfContacts;
        }

        public boolean isAutoBackup() {
            return autoBackup;
        }

        public boolean isBackupInCloud() {
            return backupInCloud;
        }
    }

    public static class CreateBackupResponse {
        public VCFHelper.VCFStatus status;
        /**
         * Set only when status is SUCCESS.
         */
        @Nullable
        public ContactsBackup contactsBackup;
    }
}
