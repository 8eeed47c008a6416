package com.dormezo.activities.mecard_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import app.mecard.MeCardBuilder;
import backend.standin.BackendStandIn;
import backend.standin.StandInData;
import com.dormezo.activities.SplashActivity;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.entities.MeCardEntity;
import com.dormezo.general.enums.NotificationType;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.job_task.MeCardSavingWorker;
import androidx.work.WorkManager;
import com.dormezo.job_task.PendingWorks;
import host.SignedInPhone;
import host.TestSteps;
import java.util.concurrent.FutureTask;
import com.dormezo.syncmeapp.R;
import com.google.gson.JsonObject;
import androidx.appcompat.view.menu.MenuBuilder;
import android.widget.EditText;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeCardActivityTest {
    /**
     * Used to sign in again once the backend has been restarted.
     */
    private static final String ME = "+12025550100";
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    @Before
    public void setUp() throws Exception {
        forgetSavingWork();
    }

    /**
     * Polls done for up to 10 seconds, idling the main looper every 50 ms so that main-thread
     * posts run. A last idle runs anything posted at the end. A timeout does not fail here; the
     * caller's next assertion does.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.getAsBoolean(); Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A contacts app opens the user's own profile contact: Splash routes to MainActivity's ME_CARD screen, which opens the card. */
    @Test
    public void profileDeepLinkOpensMeCard() throws Exception {
        // Profile contact ids start at Profile.MIN_ID, so MIN_ID + 1 falls in the range used for
        // the user's own contact.
        Uri profile = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Profile.MIN_ID + 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, profile)).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(mainActivity).getNextStartedActivity();
        // MainActivity may start other activities first, so started intents are drained until one
        // targets MeCardActivity. If none does, next ends up null.
        while (next != null && !MeCardActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()))
            next = shadowOf(mainActivity).getNextStartedActivity();
        assertNotNull(next);
    }

    /** The user edits two fields and taps Done: the saving worker sends them to mecards2/insert, and the card shows them when opened again. */
    @Test
    public void editedNamesAreSavedAndShownAgain() throws Exception {
        MeCardActivity activity = editAndSave("Dana", "Reyes");
        // Done finishes the activity at once; the save itself happens later in the queued work.
        assertTrue(activity.isFinishing());
        runSavingWork();

        List<JsonObject> inserts = StandInData.requests(env.backend, "api/mecards2/insert");
        // Exactly one insert is expected. setUp cleared any work left over from an earlier test.
        assertEquals(1, inserts.size());
        String sent = inserts.get(0).toString();
        assertTrue(sent, sent.contains("Dana") && sent.contains("Reyes"));

        // A fresh activity has to load the saved names. The fields are polled because they may be
        // filled after setup.
        MeCardActivity again = Robolectric.buildActivity(MeCardActivity.class).setup().get();
        await(() -> "Reyes".equals(text(again, R.id.activity_mecard__lastNameEditText)));
        assertEquals("Dana", text(again, R.id.activity_mecard__firstNameEditText));
        assertEquals("Reyes", text(again, R.id.activity_mecard__lastNameEditText));
    }

    /** A save the server doesn't take posts the failure notification; its Retry action saves the card. */
    @Test
    public void failedSaveNotifiesAndRetrySaves() throws Exception {
        editAndSave("Dana", "Reyes");
        // The port is the number after the last colon of the base URL. It is kept so the backend
        // can be restarted on the same port the app already uses.
        int port = Integer.parseInt(env.backend.baseUrl().substring(env.backend.baseUrl().lastIndexOf(':') + 1));
        // With the backend stopped, the save fails, which should post FAILED_SAVING_ME_CARD.
        env.backend.stop();
        runSavingWork();

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification failed = shadowOf(nm).getNotification(NotificationType.FAILED_SAVING_ME_CARD.id);
        assertNotNull(failed);
        // Retry is the notification's first action. Its PendingIntent's saved intent must target
        // the worker's broadcast receiver.
        Intent retry = shadowOf(failed.actions[0].actionIntent).getSavedIntent();
        assertEquals(MeCardSavingWorker.MeCardSavingBroadcastReceiver.class.getName(), retry.getComponent().getClassName());

        // Stored back into env so the later steps and the rule use the new instance. The new
        // instance is signed in for ME before the retry.
        env.backend = BackendStandIn.start(port);
        StandInData.signIn(env.backend, ME);
        // The receiver is called directly with the action's intent, as tapping Retry would do. It
        // should queue the save again for runSavingWork to run.
        new MeCardSavingWorker.MeCardSavingBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), retry);
        runSavingWork();
        assertEquals(1, StandInData.requests(env.backend, "api/mecards2/insert").size());
        assertTrue(StandInData.requests(env.backend, "api/mecards2/insert").get(0).toString().contains("Reyes"));
        // After a successful retry, the failure notification must be gone.
        assertEquals(null, shadowOf(nm).getNotification(NotificationType.FAILED_SAVING_ME_CARD.id));
    }

    /** A card copied into a builder keeps its middle name. */
    @Test
    public void copiedCardKeepsMiddleName() {
        MeCardEntity card = new MeCardEntity();
        card.setMiddleName("Lee", SocialNetworkType.MECARD.getSocialNetworkTypeStr());
        assertEquals("Lee", new MeCardBuilder(card).build().getMiddleName());
    }

    private MeCardActivity editAndSave(String first, String last) throws Exception {
        MeCardActivity activity = Robolectric.buildActivity(MeCardActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.activity_mecard__lastNameEditText) != null && activity.findViewById(R.id.activity_mecard__phoneContainer) != null
                && ((android.view.ViewGroup) activity.findViewById(R.id.activity_mecard__phoneContainer)).getChildCount() > 0);
        ((EditText) TestSteps.shown(activity.getWindow().getDecorView(), R.id.activity_mecard__firstNameEditText)).setText(first);
        ((EditText) TestSteps.shown(activity.getWindow().getDecorView(), R.id.activity_mecard__lastNameEditText)).setText(last);
        // A MenuBuilder lets the test fill and trigger the activity's options menu without an
        // action bar; Done is fired by its id.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.activity_mecard__doneMenuItem, 0);
        return activity;
    }

    /** Runs the enqueued saving work on a worker thread, as WorkManager would, while the main thread keeps running. */
    private static void runSavingWork() throws Exception {
        // The work runs on its own thread, so it can wait on main-thread posts while await keeps
        // idling the main looper.
        FutureTask<?> run = new FutureTask<>(() -> PendingWorks.run(RuntimeEnvironment.getApplication(), MeCardSavingWorker.Companion.getTAG()));
        new Thread(run).start();
        await(run::isDone);
        // get() rethrows any failure from the work as an ExecutionException, so a failed save
        // fails the test.
        run.get();
        forgetSavingWork();
    }

    /** WorkManager's store outlives the test methods: work run or left before is taken out of the queue. */
    private static void forgetSavingWork() throws Exception {
        // getResult().get() blocks until the cancellation has been applied.
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWorkByTag(MeCardSavingWorker.Companion.getTAG()).getResult().get();
    }

    private static String text(MeCardActivity activity, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((EditText) activity.findViewById(id)).getText());
    }
}
