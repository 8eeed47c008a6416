/*
 * Robolectric test of the after-call flow. A name is seeded on the backend, and an incoming ring
 * must show a dialog containing it. After that, off-hook followed by idle must start
 * AfterCallActivity, which shows the same name. Blocking there with a typed name must mark the
 * number as spam locally and queue a report job. The job is run by hand and the backend's stored
 * report is checked. The ad area must stay empty while the screen stays open.
 */
package com.dormezo.activities.after_call;

import static com.dormezo.caller_id.CallerIdTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import app.contacts.util.PhoneNumbers;
import backend.standin.Seed;
import com.dormezo.caller_id.CallerIdTestEnv;
import com.dormezo.caller_id.db.CallerIdDBManager;
import com.dormezo.job_task.ReportSpamJobTask;
import com.dormezo.job_task.PendingJobs;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import host.HostStandIns;
import host.SignedInPhone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AfterCallTest {
    private static final String CALLER = "+12025550123";
    @Rule
    public final SignedInPhone env = SignedInPhone.forCallerId();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void endedCallOpensAfterCallWhoseBlockBlocksAndReports() throws Exception {
        // This suggested name is what caller ID must show both on the ringing dialog and on the
        // after-call screen.
        Seed.name(env.backend, CALLER, "Acme Plumbing");
        CallerIdTestEnv.ring(CALLER);
        // await polls, because the lookup and the dialog appear asynchronously.
        assertTrue(await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && CallerIdTestEnv.texts(d.getWindow().getDecorView()).contains("Acme Plumbing");
        }));
        // Going off-hook and then idle is the call-state sequence the test expects to open the
        // after-call screen.
        HostStandIns.callState(TelephonyManager.CALL_STATE_OFFHOOK, CALLER);
        HostStandIns.callState(TelephonyManager.CALL_STATE_IDLE, CALLER);
        assertTrue("after-call started", await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AfterCallActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is replayed into a real activity so its content can be inspected.
        AfterCallActivity a = Robolectric.buildActivity(AfterCallActivity.class, started).setup().get();
        assertTrue(CallerIdTestEnv.texts(a.getWindow().getDecorView()).contains("Acme Plumbing"));
        android.view.View blockButton = host.TestSteps.shown(a.getWindow().getDecorView(), R.id.blockOrUnblockContactButton);
        // A nonzero size shows the button is laid out, not merely present in the tree.
        assertTrue(blockButton.getWidth() > 0 && blockButton.getHeight() > 0);
        blockButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog block = ShadowDialog.getLatestDialog();
        // Positive is clicked once before the name is typed and once after it, following the block
        // dialog's two steps.
        block.findViewById(R.id.btn_positive).performClick();
        ((EditText) block.findViewById(R.id.edit_text)).setText("Scam Co");
        block.findViewById(R.id.btn_positive).performClick();

        String normalized = PhoneNumbers.normalize(CALLER);
        // The task is built only to read its type's job id, which PendingJobs uses to find and run
        // the queued job.
        int reportSpam = new ReportSpamJobTask(CALLER, true, null).getType().getJobId();
        // Both the local spam mark and the queued job must exist before the job is run
        // synchronously.
        assertTrue("blocked", await(() -> CallerIdDBManager.INSTANCE.isSpamPhone(normalized) && PendingJobs.pending(app, reportSpam) != null));
        assertEquals(BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS, PendingJobs.run(app, reportSpam));
        // The report stored under the reporter's key must be marked as spam.
        assertEquals(Boolean.TRUE, Seed.reports(env.backend, CALLER).get("025550100"));
        // no ad fill: no ad is shown and the screen kept working
        assertEquals(0, ((android.view.ViewGroup) a.findViewById(R.id.adViewParent)).getChildCount());
        assertTrue(!a.isFinishing());
    }
}
