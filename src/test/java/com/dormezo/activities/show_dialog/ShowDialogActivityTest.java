/*
 * Tests ShowDialogActivity as a router that picks a dialog from an integer type extra. An unknown
 * type must finish the activity, the unblock dialog must remove a number from the caller-id spam
 * list, and the remind-me chooser must schedule an alarm. That alarm's PendingIntent must reach
 * RemindMeAlarmReceiver and post one notification. Each test opens the activity through show(),
 * which sets the activity up and drains the main looper, and setUp takes the application from
 * CallerIdTestEnv.phone() before every test.
 */
package com.dormezo.activities.show_dialog;

import static com.dormezo.caller_id.CallerIdTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.contacts.util.PhoneNumbers;
import com.dormezo.caller_id.CallerIdTestEnv;
import com.dormezo.caller_id.db.CallerIdDBManager;
import com.dormezo.caller_id.db.entities.SpamCallEntity;
import com.dormezo.remind_me_later.RemindMeAlarmReceiver;
import com.dormezo.remind_me_later.model.RemindMeEntity;
import com.dormezo.syncmeapp.R;
import com.dormezo.utils.PendingIntentUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowDialogActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // The alarm and notification services checked below are read from this application.
        app = CallerIdTestEnv.phone();
    }

    private ShowDialogActivity show(Intent extras) {
        Intent i = new Intent(app, ShowDialogActivity.class).putExtras(extras);
        ShowDialogActivity a = Robolectric.buildActivity(ShowDialogActivity.class, i).setup().get();
        // Idling the main looper runs the posted work that opens the dialog, so
        // ShadowDialog.getLatestDialog can return it right after show.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void routerShowsNamedDialogAndFinishesOnUnknown() {
        // 99 is a type id the router is expected not to know, so the activity must finish instead
        // of showing a dialog.
        assertTrue(show(new Intent().putExtra(ShowDialogActivity.EXTRA_DIALOG_TYPE, 99)).isFinishing());

        SpamCallEntity spam = new SpamCallEntity();
        // The stored number is normalized, and the later isSpamPhone check uses the same
        // normalized value, while the intent carries the raw form.
        spam.phoneNumber = PhoneNumbers.normalize("+12025550199");
        CallerIdDBManager.INSTANCE.addSpamPhone(spam);
        ShowDialogActivity a = show(new Intent().putExtra(ShowDialogActivity.EXTRA_DIALOG_TYPE, ShowDialogActivity.DialogType.UnblockCaller.id)
                .putExtra("EXTRA_PHONE_NUMBER", "+12025550199"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(CallerIdTestEnv.texts(d.getWindow().getDecorView()).contains(a.getString(R.string.unblock)));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal happens after the click rather than inside it, so await polls until the number
        // is no longer a spam phone.
        assertTrue(await(() -> !CallerIdDBManager.INSTANCE.isSpamPhone(spam.phoneNumber)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void remindMeSetsAlarmWhoseReceiverPostsReminder() throws Exception {
        RemindMeEntity entity = new RemindMeEntity().setContactName("Dana Smith").setContactPhoneNumber("+12025550177");
        show(new Intent().putExtra(ShowDialogActivity.EXTRA_DIALOG_TYPE, ShowDialogActivity.DialogType.REMIND_ME_LATER_CHOOSER.id)
                .putExtra("EXTRA_REMIND_ME_ENTITY", PendingIntentUtil.INSTANCE.marshall(entity)));
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView options = chooser.findViewById(R.id.recyclerView);
        CallerIdTestEnv.texts(options);
        // The time is taken just before the click, giving the lower bound the trigger time is
        // measured from.
        long before = System.currentTimeMillis();
        // Clicking the first option in the chooser is expected to schedule the reminder ten
        // minutes ahead.
        options.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertTrue("alarm set", await(() -> alarms.peekNextScheduledAlarm() != null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger must lie within one minute of 600,000 ms (ten minutes) after the click. For
        // a click at t, an alarm at t+605,000 gives 5,000 < 60,000 and passes, while t+700,000
        // fails.
        assertTrue(Math.abs(alarm.triggerAtTime - before - 600_000) < 60_000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RemindMeAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // Sending the alarm's PendingIntent directly delivers the broadcast the alarm would carry
        // when it goes off.
        alarm.operation.send();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue("reminder posted", await(() -> shadowOf(nm).getAllNotifications().size() == 1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Dana Smith", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Once await has seen exactly one notification, this guards that the single send did not
        // post a second.
        assertFalse("fires once", shadowOf(nm).getAllNotifications().size() > 1);
    }
}
