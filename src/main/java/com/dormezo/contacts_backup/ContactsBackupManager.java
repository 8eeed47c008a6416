package com.dormezo.contacts_backup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;
import androidx.core.content.FileProvider;

import com.dormezo.job_task.DeleteContactsBackupJobTask;
import com.dormezo.job_task.UploadContactsBackupToGoogleDriveJobTask;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.google.gson.Gson;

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

    private static final String PREFS_NAME = "contacts_backups";
    private static final String FOLDER_NAME = "contacts_backups";
    /**
     * Older automatic backups beyond this count are removed after a new one is made.
     */
    private static final int MAX_AUTOMATIC_BACKUPS = 5;

    private static final Gson gson = new Gson();

    private ContactsBackupManager() {
    }

    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @NonNull
    public static CreateBackupResponse createBackUp(boolean isAutoBackup, @Nullable VCFHelper.IVCFCreationListener listener) {
        return createBackUp(App.getAppContext(), isAutoBackup, listener);
    }

    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @NonNull
    public static CreateBackupResponse createAutomaticBackUp(@NonNull Context context, @Nullable VCFHelper.IVCFCreationListener listener) {
        CreateBackupResponse response = createBackUp(context.getApplicationContext(), true, listener);
        if (response.status == VCFHelper.VCFStatus.SUCCESS) {
            removeOldAutomaticBackups();
        }
        return response;
    }

    @SuppressWarnings("MissingPermission")
    private static synchronized CreateBackupResponse createBackUp(Context context, boolean isAutoBackup, @Nullable VCFHelper.IVCFCreationListener listener) {
        CreateBackupResponse response = new CreateBackupResponse();
        List<SyncDeviceContact> contacts = ContactCache.INSTANCE.getContacts(true);
        File folder = getBackupsFolder(context);
        if (contacts == null || (!folder.isDirectory() && !folder.mkdirs())) {
            response.status = VCFHelper.VCFStatus.ERROR;
            return response;
        }

        long timestamp = System.currentTimeMillis();
        String fileName = "contacts_backup_" + timestamp + ".vcf";
        File file = new File(folder, fileName);
        VCFHelper.VCFCreationResponse vcfResponse = VCFHelper.createVCF(context, file.getAbsolutePath(), contacts, listener);
        response.status = vcfResponse.VCFStatus;
        if (vcfResponse.VCFStatus != VCFHelper.VCFStatus.SUCCESS) {
            return response;
        }

        ContactsBackup backup = new ContactsBackup(fileName, file.getAbsolutePath(), timestamp, vcfResponse.numOfContacts, isAutoBackup);
        save(backup);
        response.contactsBackup = backup;

        if (AppSettings.INSTANCE.isBackupToGoogleDriveEnabled()) {
            new UploadContactsBackupToGoogleDriveJobTask(backup).schedule(context);
        }
        return response;
    }

    /**
     * Hands the vCard file to the contacts app, which imports it.
     */
    public static void restoreBackup(@NonNull ContactsBackup backup) {
        Context context = App.getAppContext();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(backup.getDeviceFilePath()));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "text/x-vcard")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Deletes the local file and its entry; a copy on Google Drive is deleted by a scheduled job.
     */
    @WorkerThread
    public static synchronized boolean removeBackup(@NonNull ContactsBackup backup) {
        File file = new File(backup.getDeviceFilePath());
        boolean deleted = !file.exists() || file.delete();
        if (deleted) {
            getPrefs().edit().remove(backup.getVcfFileName()).apply();
        }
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
        getPrefs().edit().clear().apply();
    }

    public static synchronized void onBackupCreatedOnCloud(@NonNull ContactsBackup backup) {
        backup.backupInCloud = true;
        // A backup removed meanwhile is not brought back.
        if (getPrefs().contains(backup.getVcfFileName())) {
            save(backup);
        }
    }

    /**
     * Newest first.
     */
    @NonNull
    private static List<ContactsBackup> getBackups() {
        ArrayList<ContactsBackup> backups = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
            try {
                ContactsBackup backup = gson.fromJson((String) entry.getValue(), ContactsBackup.class);
                if (backup != null) {
                    backups.add(backup);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        Collections.sort(backups, (first, second) -> Long.compare(second.timestamp, first.timestamp));
        return backups;
    }

    private static void removeOldAutomaticBackups() {
        int automaticCount = 0;
        for (ContactsBackup backup : getBackups()) {
            if (backup.isAutoBackup() && ++automaticCount > MAX_AUTOMATIC_BACKUPS) {
                removeBackup(backup);
            }
        }
    }

    private static void save(ContactsBackup backup) {
        getPrefs().edit().putString(backup.getVcfFileName(), gson.toJson(backup)).apply();
    }

    private static SharedPreferences getPrefs() {
        return App.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static File getBackupsFolder(Context context) {
        return new File(context.getFilesDir(), FOLDER_NAME);
    }

    public static class ContactsBackup implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The file's name, also its name on Google Drive.
         */
        private String vcfFileName;
        private String deviceFilePath;
        /**
         * Creation time in milliseconds since the epoch.
         */
        private long timestamp;
        private int numberOfContacts;
        private boolean autoBackup;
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
