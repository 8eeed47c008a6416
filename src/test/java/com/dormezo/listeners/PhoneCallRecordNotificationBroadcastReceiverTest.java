/*
 * Checks the delete broadcast that a call-recording notification sends. A 64-byte file and a row
 * pointing at it are saved. The broadcast is first sent with only the record id, which must leave
 * both in place, and then with the file path as well, which must remove both. rows reads the first
 * list that the record stream emits.
 */
package com.dormezo.listeners;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import app.model.CallRecord;
import app.source.AudioSource;
import callrecording.CallRecordingRepository;
import calls.CallType;
import host.TestSteps;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallRecordNotificationBroadcastReceiverTest {

    /** The notification's delete action removes the recording's file and row; without a path nothing is deleted. */
    @Test
    public void deleteActionRemovesFileAndRow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "rec.m4a");
        // 64 zero bytes are enough to make the file exist with some content.
        Files.write(file.toPath(), new byte[64]);
        // saveRecord yields the new row's id, and blockingGet waits for it; that id is what the
        // intent carries as EXTRA_CALL_RECORD_ID.
        long id = CallRecordingRepository.INSTANCE.getCallRecordsManager().saveRecord(
                new CallRecord(0, "+14155550199", file.getAbsolutePath(), System.currentTimeMillis(), 5, CallType.INCOMING, null), 0, AudioSource.MIC).blockingGet();
        Intent delete = new Intent(app, PhoneCallRecordNotificationBroadcastReceiver.class)
                .putExtra(PhoneCallRecordNotificationBroadcastReceiver.EXTRA_CALL_RECORD_ID, id);

        // Sends a copy, so this broadcast carries only the id; the path that is put on delete
        // later never reaches it.
        app.sendBroadcast(new Intent(delete));
        // Gives the receiver's work a chance to run before the test asserts that nothing was
        // deleted, so a late deletion cannot slip past the check.
        TestSteps.settle();
        assertTrue(file.exists());
        assertFalse(rows().isEmpty());

        // putExtra changes delete itself, so this broadcast carries both the id and the file path.
        app.sendBroadcast(delete.putExtra(PhoneCallRecordNotificationBroadcastReceiver.EXTRA_CALL_RECORD_FILE_PATH, file.getAbsolutePath()));
        // Deletion finishes asynchronously, so this polls until both the file and the row are
        // gone.
        assertTrue(TestSteps.until(() -> !file.exists() && rows().isEmpty()));
    }

    private static java.util.List<CallRecord> rows() {
        return CallRecordingRepository.INSTANCE.getCallRecordStream().observeRecords(10).blockingFirst();
    }
}
