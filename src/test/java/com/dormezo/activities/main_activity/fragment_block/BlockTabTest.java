/*
 * Tests the block tab. Manual and number-series entries reach the caller-id database, the list and
 * the call-screening decision, and a manual block schedules a spam report job that reaches the
 * backend. Further tests cover the recent-callers dialog keeping its title across a rotation and
 * top spammers loaded from the backend. Each test runs on a signed-in phone and holds the
 * screening role before activities are built.
 */
package com.dormezo.activities.main_activity.fragment_block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.telecom.Call;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import app.callerid.db.TopSpammer;
import app.prefs.AppPreferences;
import backend.standin.Seed;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.caller_id.db.CallerIdDBManager;
import com.dormezo.job_task.JobTaskService;
import com.dormezo.services.ICECallScreeningService;
import com.dormezo.syncmeapp.R;
import host.HostStandIns;
import host.SignedInPhone;
import host.TestSteps;
import static host.TestSteps.until;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCallScreeningService;

@RunWith(RobolectricTestRunner.class)
public class BlockTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    @Before
    public void setUp() throws Exception {
        // The screening role is taken in setUp, before any activity or screening service runs.
        HostStandIns.holdScreeningRole();
        AppPreferences.INSTANCE.setCallerIdActivatedDialogShown(true);
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
    }

    private MainActivity open(MainActivityScreen screen) {
        return Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, screen)).setup().get();
    }

    /** The call-screening service's answer to an incoming call from number: true when it disallows it. */
    private boolean blocked(String number) throws InterruptedException {
        // The screening service answers asynchronously, so this waits until a response is recorded
        // and returns its disallow flag.
        ICECallScreeningService s = HostStandIns.screenCall(ICECallScreeningService.class, number, Call.Details.DIRECTION_INCOMING);
        ShadowCallScreeningService shadow = Shadow.extract(s);
        until(() -> shadow.getLastRespondToCallInput().isPresent());
        return shadow.getLastRespondToCallInput().get().getCallResponse().getDisallowCall();
    }

    @Test
    public void manualAndSeriesBlocksStopCallsAndAreReported() throws Exception {
        MainActivity activity = open(MainActivityScreen.BLOCK_LIST);
        BlockFragmentManualAddToBlockBlackListDialogFragment.Companion.showDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BlockFragmentManualAddToBlockBlackListDialogFragment.Companion.getTAG())).getDialog();
        EditText phone = dialog.findViewById(R.id.dialog_manual_add_to_block_black_list__phoneEditText);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // "12" and an empty field both keep OK disabled; only a full formatted number enables it.
        phone.setText("12");
        assertFalse(ok.isEnabled());
        phone.setText("");
        assertFalse(ok.isEnabled());
        phone.setText("+1 202-555-0143");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Waits for the manual entry to be stored before adding the series, so the count of 2
        // below means one of each.
        until(() -> !CallerIdDBManager.INSTANCE.getAllSpamPhones().isEmpty());

        BlockFragmentAddNumberSeriesToBlockBlackListDialogFragment.Companion.showDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment series = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BlockFragmentAddNumberSeriesToBlockBlackListDialogFragment.Companion.getTAG());
        ((EditText) series.requireView().findViewById(R.id.rangeEditText)).setText("+4420");
        series.requireView().findViewById(R.id.fragment_block__dialog_number_series__okButton).performClick();
        until(() -> CallerIdDBManager.INSTANCE.getAllSpamPhones().size() == 2);

        // The series "+4420" is listed with a trailing "*". The assertion message prints all texts
        // on screen if it fails.
        until(() -> TestSteps.texts(activity).contains("+4420*"));
        assertTrue(TestSteps.texts(activity).toString(), TestSteps.texts(activity).contains("+4420*"));
        // The manual number and a number that starts with +4420 are both refused, while an
        // unlisted US number is allowed.
        assertTrue(blocked("+12025550143"));
        assertTrue(blocked("+442071234567"));
        assertFalse(blocked("+12025550199"));

        // the manual add scheduled its spam report: run it as JobScheduler would
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .filter(j -> String.valueOf(j.getExtras().getString("JOB_JSON_PARAMS")).contains("2025550143")).findFirst().get();
        // JobParameters has no public factory, so the constructor with 13 parameters is picked by
        // reflection and given only the job id and extras. If the platform's constructor has a
        // different count, findFirst().get() throws.
        JobParameters params = (JobParameters) java.util.Arrays.stream(JobParameters.class.getConstructors()).filter(c -> c.getParameterCount() == 13).findFirst().get().newInstance(null, null, job.getId(),
                job.getExtras(), null, null, 0, false, false, false, null, null, null);
        // Runs the job directly, as the scheduler would, and then waits for the backend to record
        // the report.
        Robolectric.setupService(JobTaskService.class).onStartJob(params);
        until(() -> !Seed.reports(env.backend, "+12025550143").isEmpty());
        assertEquals(Boolean.TRUE, Seed.reports(env.backend, "+12025550143").get("025550100"));
    }

    /** The add-from-recent-callers dialog, open while the screen is turned, shows its title again. */
    @Test
    public void recentCallersDialogKeepsTitleWhenTurned() throws Exception {
        // The controller is kept so the activity can be recreated, as on rotation.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, MainActivityScreen.BLOCK_LIST)).setup();
        BlockFragmentAddToBlockBlackListDialogFragment.Companion.showDialog(main.get(), BlockFragmentAddToBlockBlackListDialogFragment.AddItemType.CALLER);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity; the restored dialog is then looked up again
        // under its TAG in the new fragment manager.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(BlockFragmentAddToBlockBlackListDialogFragment.Companion.getTAG());
        // The title is read from appcompat's alertTitle view inside the dialog.
        TextView title = dialog.getDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.fragment_block__dialog_add_from_recent_callers_to_block_black_list__title), title.getText().toString());
    }

    @Test
    public void topSpammersComeFromTheBackend() throws Exception {
        Seed.spam(env.backend, "+12025550177", "Robo Caller", 3);
        MainActivity activity = open(MainActivityScreen.TOP_SPAMMERS);
        TopSpammersFragmentViewModel model = new ViewModelProvider(activity).get(TopSpammersFragmentViewModel.class);
        // Waits for Success with at least one item, because Success may first come with an empty
        // list.
        until(() -> model.getLiveData().getValue() instanceof TopSpammersFragmentViewModel.State.Success
                && !((TopSpammersFragmentViewModel.State.Success) model.getLiveData().getValue()).getItems().isEmpty());
        TopSpammer spammer = ((TopSpammersFragmentViewModel.State.Success) model.getLiveData().getValue()).getItems().get(0);
        assertEquals("Robo Caller", spammer.getName());
        // Only the trailing digits are compared, so any prefix form of the number passes.
        assertTrue(spammer.getPhoneNumber().endsWith("2025550177"));
    }
}
