/*
 * Tests contact backups end to end under Robolectric with contacts permissions granted. One test
 * turns on the Google Drive backup preference, stores a Google sign-in with the Drive scopes,
 * makes a backup, rebuilds the scheduled upload task from the pending job's JSON extras and runs
 * it. The other goes through the backup screens: Back up now, My backups, the backup's details,
 * and Restore after a contact is deleted. Each test starts from setUp's registered state, and
 * tearDown removes the backups, the Drive preference and the stored sign-in so nothing carries
 * into the next test.
 */
package com.dormezo.activities.contacts_backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import androidx.recyclerview.widget.RecyclerView;
import app.prefs.SharedPrefsProvider;
import com.dormezo.activities.contacts_backup.contacts_backups_list.ContactsBackupsListActivity;
import com.dormezo.activities.contacts_backup.contacts_backup_main.ContactsBackupMainActivity;
import com.dormezo.activities.contacts_backup.contacts_single_backup_details.ContactsSingleBackupDetailsActivity;
import com.dormezo.contacts_backup.ContactsBackupManager;
import com.dormezo.contacts_backup.GoogleDriveProvider;
import com.dormezo.job_task.UploadContactsBackupToGoogleDriveJobTask;
import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.Metadata;
import com.google.gson.Gson;
import com.dormezo.syncmeapp.R;
import host.HostStandIns;
import host.PhoneBook;
import host.TestSteps;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsBackupTest {
    private Application ctx;

    @Before
    public void setUp() {
        HostStandIns.register();
        ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        // Marks the app user as registered before any screen or manager is used.
        app.prefs.AppPreferences.INSTANCE.setRegistered(true);
    }

    @After
    public void tearDown() {
        // Backups, the preference and the stored Google account all persist between tests, so each
        // is cleared here.
        ContactsBackupManager.removeAllBackups();
        SharedPrefsProvider.INSTANCE.getSharedPrefs(ctx, false).edit().remove(ctx.getString(R.string.pref_backup_contacts_to_google_drive)).commit();
        Storage.getInstance(ctx).clear();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs queued main-looper work and polls the condition every 50 ms for up to 10 s; on a
        // timeout it returns without failing, and the assertions that follow report the failure.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.getAsBoolean(); Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With "back up to Google Drive" on and the user signed in to Google, a backup schedules its upload; the upload job
     * stores the vCard in the Drive app folder and marks the backup as in the cloud.
     */
    @Test
    public void backupUploadsToDrive() throws Exception {
        PhoneBook.add("Anna Berg", "+12025550101");
        SharedPrefsProvider.INSTANCE.getSharedPrefs(ctx, false).edit().putBoolean(ctx.getString(R.string.pref_backup_contacts_to_google_drive), true).commit();
        // The user signed in to Google with the Drive scopes (as GoogleDriveConnectActivity's sign-in leaves it).
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", null, "anna@example.com", "Anna", null, null, null,
                System.currentTimeMillis() / 1000 + 3600, "1", new HashSet<>(Arrays.asList(Drive.SCOPE_FILE, Drive.SCOPE_APPFOLDER)));
        // Saving it as the default account is what the backup reads as "signed in to Google".
        Storage.getInstance(ctx).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);

        ContactsBackupManager.CreateBackupResponse made = ContactsBackupManager.createBackUp(false, null);
        JobScheduler scheduler = ctx.getSystemService(JobScheduler.class);
        // The upload is scheduled as a job, which appears in the scheduler after the backup is
        // made.
        await(() -> !scheduler.getAllPendingJobs().isEmpty());
        // Only the first pending job is taken, so this expects the upload job to be the only one,
        // or at least the first one.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // JobTaskService rebuilds the task from the job's JSON parameters and runs it.
        ContactsBackupManager.ContactsBackup params = new Gson().fromJson(job.getExtras().getString("JOB_JSON_PARAMS"), ContactsBackupManager.ContactsBackup.class);
        UploadContactsBackupToGoogleDriveJobTask upload = new UploadContactsBackupToGoogleDriveJobTask(params);
        // Matching job ids ties the scheduled job to the upload task type that was rebuilt from
        // its parameters.
        assertEquals(upload.getType().getJobId(), job.getId());
        assertEquals(BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS, upload.execute(ctx));

        List<Metadata> inDrive = GoogleDriveProvider.INSTANCE.getContactsBackupFiles();
        assertEquals(1, inDrive.size());
        // The Drive file is named after the backup's vCard file name, so the title identifies the
        // uploaded backup.
        assertEquals(made.contactsBackup.getVcfFileName(), inDrive.get(0).getTitle());
        // The upload also updates the stored backup, which getBackups now reports as being in the
        // cloud.
        assertTrue(ContactsBackupManager.getBackups().get(0).isBackupInCloud());
    }

    /**
     * Counts phone data rows whose number equals phone exactly; each matching row counts, so a
     * restored duplicate would make the count 2.
     */
    private int contactsWithPhone(String phone) {
        try (Cursor c = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.MIMETYPE + "=? AND " + Phone.NUMBER + "=?", new String[]{Phone.CONTENT_ITEM_TYPE, phone}, null)) {
            // try-with-resources closes the cursor after the count is read.
            return c.getCount();
        }
    }

    /** "Back up now" writes a vCard of the contacts and opens it; the backup is listed; after a contact is deleted, Restore brings it back, once. */
    @Test
    public void backupRestoresDeletedContact() throws Exception {
        // Anna's contact id is kept so she can be deleted later and her restore checked.
        long anna = PhoneBook.add("Anna Berg", "+12025550101");
        PhoneBook.add("Ben Cole", "+12025550102");
        ContactsBackupMainActivity main = Robolectric.buildActivity(ContactsBackupMainActivity.class).setup().get();
        TestSteps.shown(main.getWindow().getDecorView(), R.id.activity_contacts_backup_main__syncButton).performClick();
        // The backup runs asynchronously and then opens its details, so the test waits for that
        // start.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ContactsSingleBackupDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ContactsBackupManager.getBackups().size());
        // "My backups" lists it; its card opens its details
        TestSteps.shown(main.getWindow().getDecorView(), R.id.activity_contacts_backup_main__myBackupsButton).performClick();
        // The list activity is built from the intent the main screen recorded when My backups was
        // tapped.
        Activity list = Robolectric.buildActivity(ContactsBackupsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The row's "2 contacts" text appears once the list has loaded, which matches the two
        // contacts added above.
        await(() -> TestSteps.texts(list).contains("2 contacts"));
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(ContactsSingleBackupDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Reads the stored vCard file from the device path of the single backup.
        String vcf = new String(Files.readAllBytes(new File(ContactsBackupManager.getBackups().get(0).getDeviceFilePath()).toPath()));
        assertTrue(vcf, vcf.startsWith("BEGIN:VCARD") && vcf.contains("Anna Berg") && vcf.contains("Ben Cole"));

        // Deleting the raw contacts that belong to Anna's contact id removes Anna from the address
        // book.
        ctx.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{"" + anna});
        assertFalse(PhoneBook.exists(anna));
        ContactsSingleBackupDetailsActivity screen = Robolectric.buildActivity(ContactsSingleBackupDetailsActivity.class, details).setup().get();
        TestSteps.shown(screen.getWindow().getDecorView(), R.id.activity_contacts_single_backup_details__restoreButton).performClick();
        // The restore runs asynchronously; the wait ends once Anna's number is back.
        await(() -> contactsWithPhone("+12025550101") > 0);
        assertEquals(1, contactsWithPhone("+12025550101"));
        // Ben was never deleted, so a count of exactly one shows the restore left his existing
        // entry alone instead of adding a copy.
        assertEquals(1, contactsWithPhone("+12025550102"));
    }
}
