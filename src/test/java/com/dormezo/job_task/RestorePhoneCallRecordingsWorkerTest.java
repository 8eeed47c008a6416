/*
 * Robolectric test that follows a call-recording file with no database row from disk to the
 * recordings list and back out. The test writes the file and its metadata, and opening the list
 * activity makes the list's view model enqueue the restore work. The test then builds that worker
 * with the enqueued id and runs it off the main thread. The list must then show the number, and
 * the repository must hold exactly one row with the file's path and start time. Selecting the row,
 * deleting it and confirming must remove the file itself.
 */
package com.dormezo.job_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import app.model.CallRecord;
import app.prefs.AppPreferences;
import callrecording.CallRecordingRepository;
import calls.CallType;
import com.dormezo.activities.phone_call_recording_list.PhoneCallRecordingListActivity;
import com.dormezo.entities.MediaPhoneCallRecordingMetadata;
import com.dormezo.general.enums.WorkerType;
import com.dormezo.syncmeapp.R;
import com.dormezo.utils.FilesPaths;
import com.dormezo.utils.media_metadata.MediaMetaData;
import com.google.gson.Gson;
import host.HostStandIns;
import host.TestSteps;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RestorePhoneCallRecordingsWorkerTest {

    /** A recording file from an earlier install, without a row, is re-indexed when the list opens, and listed; deleting it from the list removes the file. */
    @Test
    public void orphanRecordingFileIsReindexedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.register();
        TestSteps.grantAll();
        AppPreferences.INSTANCE.setRegistered(true);
        // The recording goes where the app keeps recording audio, so the restore scan finds it
        // there.
        File file = FilesPaths.PHONE_CALL_RECORDING_AUDIO.getFile(app, true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A short fixed header is written so the file exists with content for the metadata
            // writer and the scan.
            out.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 0, 0, 0, 0});
        }
        // The start time is a minute in the past. The restored row must carry this exact value,
        // which shows it came from the file's metadata.
        long start = System.currentTimeMillis() - 60_000;
        // The call details are stored inside the file as JSON: number, start, 5,000 ms duration
        // and incoming. This is the only source the restore has for them.
        MediaMetaData.writeSynopsis(file.getAbsolutePath(),
                new Gson().toJson(new MediaPhoneCallRecordingMetadata("+14155550177", start, 5_000, CallType.INCOMING)));

        Activity list = Robolectric.buildActivity(PhoneCallRecordingListActivity.class, PhoneCallRecordingListActivity.Companion.withPreviousScreen(
                new Intent(app, PhoneCallRecordingListActivity.class), PhoneCallRecordingListActivity.PreviousScreen.MAIN_ACTIVITY_NAVIGATION_DRAWER)).setup().get();
        // the list's view model enqueued the restore; run it as WorkManager would
        assertTrue(TestSteps.until(() -> !works(app).isEmpty()));
        // The worker gets the enqueued work's id, so it runs as the instance WorkManager would
        // have started.
        RestorePhoneCallRecordingsWorker worker = new RestorePhoneCallRecordingsWorker(app, new WorkerParameters(works(app).get(0).getId(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null, null));
        // doWork runs on its own thread, not the test's main looper thread, as WorkManager would
        // run it.
        assertEquals(ListenableWorker.Result.success(), Executors.newSingleThreadExecutor().submit(worker::doWork).get());
        // Non-digits are stripped before matching, so the check passes however the list formats
        // the number.
        assertTrue(TestSteps.until(() -> TestSteps.texts(list).stream().anyMatch(t -> t.replaceAll("\\D", "").endsWith("4155550177"))));
        // Reads the first ten rows. Exactly one row shows the file was indexed once and not
        // duplicated.
        List<CallRecord> rows = CallRecordingRepository.INSTANCE.getCallRecordStream().observeRecords(10).blockingFirst();
        assertEquals(1, rows.size());
        assertEquals(file.getAbsolutePath(), rows.get(0).getFilePath());
        assertEquals(start, rows.get(0).getStartTime());

        // the user selects the recording, taps Delete and confirms: its file goes with its row
        list.findViewById(R.id.contentView).performLongClick();
        list.findViewById(R.id.deleteSelectedItemsButton).performClick();
        // Settling lets the confirmation dialog appear before its positive button is looked up.
        TestSteps.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is deleted asynchronously, so its absence is polled.
        assertTrue(TestSteps.until(() -> !file.exists()));
    }

    /**
     * Wraps WorkManager's checked exceptions in an AssertionError, so this can be called inside
     * TestSteps.until lambdas.
     */
    private static List<WorkInfo> works(Application app) {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag(WorkerType.RESTORE_PHONE_CALL_RECORDING.getTag()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
