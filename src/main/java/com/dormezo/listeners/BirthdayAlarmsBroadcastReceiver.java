/*
 * Handles the birthday alarm broadcast by posting or cancelling the birthday reminder
 * notification. Without the required permissions it only cancels the existing birthday
 * notification. Otherwise it skips when reminders are off or when the alarm's date is more than a
 * day from today. If it does not skip, it gathers the stored birthdays that fall on today's month
 * and day and builds one notification for all of them. The notification opens the birthdays screen
 * when the user is logged in, opens the splash screen when not, and has an action that leads to
 * the birthday settings.
 */
package com.dormezo.listeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import app.contacts.util.NotificationChannels;
import com.dormezo.activities.SplashActivity;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.activities.settings.SettingsActivity;
import com.dormezo.birthdays.buisness.components.BCBirthday;
import com.dormezo.birthdays.config.AppSettings;
import com.dormezo.birthdays.entities.BirthdayEntity;
import com.dormezo.birthdays.helpers.BirthdateHelper;
import com.dormezo.birthdays.ui.fragments.NamesHelper;
import com.dormezo.general.enums.NotificationType;
import com.dormezo.syncmeapp.permissions.PermissionChecker;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.utils.analytics.AnalyticsService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.sync.callerid.R;

/**
 * Shows the notification for today's birthdays
 */
public class BirthdayAlarmsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PermissionChecker.INSTANCE.hasRequiredPermissions(context)){
            //cancel
            int notificationId = NotificationType.BIRTHDAY.id;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes a reminder that may already be showing, so no notification is left whose
            // screens cannot be used without the permissions.
            notificationManager.cancel(notificationId);
        } else {
            Date todayDate = new Date();

        /* first - if birthdays feature is switched off, there is no meaning to trigger the alert */
            if (shouldSkipNotification(intent, todayDate)) {
                return;
            }

            BCBirthday BCBirthday = new BCBirthday();
            // Every stored birthday is loaded and filtered in memory. When none match today,
            // nothing is posted and no analytics event is sent.
            List<BirthdayEntity> todaysBirthdays = getBirthdaysOnDate(todayDate, BCBirthday.getAllBirthdays());

            if (todaysBirthdays.size() > 0) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int notificationId = NotificationType.BIRTHDAY.id;
                Notification notification = buildBirthdayNotification(context, todaysBirthdays, notificationId);
                // The sound is set on the built notification, after the builder, so the user's
                // chosen alert sound is used.
                notification.sound = AppSettings.INSTANCE.getAlertSoundUri();
                notificationManager.notify(
                        notificationId,
                        notification);
            }
        }
    }

    /**
     * should skip notification if:
     * - birthdays reminders feature is disabled
     * - intent birthdays date not equals actual date
     *
     * @param intent    inputted intent
     * @param todayDate today date
     * @return should skip notification or not
     */
    private Boolean shouldSkipNotification(Intent intent, Date todayDate) {
        Boolean isBirthdaysRemindersFeatureEnabled = AppSettings.INSTANCE.isBirthdaysRemindersFeatureEnabled();
        if (!isBirthdaysRemindersFeatureEnabled) {
            return true;
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getLong returns 0 when the key is absent, which is the epoch date. An extras bundle
            // without this key therefore gives a huge difference, and the notification is skipped.
            Long actualBirthdayDate = extras.getLong("actualBirthdayDate");
            long daysDifference = Math.abs(BirthdateHelper.getDaysDifference(todayDate, new Date(actualBirthdayDate)));
            // A difference of one day still passes, for example an alarm that fires just after
            // midnight. Two or more days skips the notification.
            if (daysDifference > 1) {
                return true;
            }
        }

        return false;
    }

    private List<BirthdayEntity> getBirthdaysOnDate(Date date, ArrayList<BirthdayEntity> allBirthdays) {
        List<BirthdayEntity> birthdaysOnDate = new ArrayList<>();

        for (BirthdayEntity birthday : allBirthdays) {
            // Only the month and day are compared, so a birthday stored with any year matches
            // every year on that date.
            if (BirthdateHelper.areDatesOfSameMonthAndDayInMonth(date, new Date(birthday.getBirthdayDate()))) {
                birthdaysOnDate.add(birthday);
            }
        }

        return birthdaysOnDate;
    }

    /**
     * Builds the birthday reminder notification.
     *
     * @param context        {@link Context}
     * @param todaysFriends  list of today's birthdays
     * @param notificationId notification id
     * @return {@link Notification}
     */
    protected Notification buildBirthdayNotification(Context context, List<BirthdayEntity> todaysFriends, int notificationId) {
        String notificationTitle = null;
        String notificationPopupText = null;

        int numOdBirthdays = todaysFriends.size();

        // One birthday gets a title and popup text naming that person. Two birthdays get both
        // names, and the title doubles as the popup text. Three or more give just the count. Zero
        // leaves both null, but onReceive never calls this with an empty list.
        switch (numOdBirthdays) {
            case 0: {
                break;
            }
            case 1: {
                notificationTitle = context.getString(R.string.notification_birthday_reminder__single_birthday, NamesHelper.getFullName(todaysFriends.get(0).toFriendInfoObject()));
                notificationPopupText = context.getString(R.string.notification_birthday_reminder__single_birthday_popup_text, NamesHelper.getFullName(todaysFriends.get(0).toFriendInfoObject()));
                break;
            }
            case 2: {
                notificationTitle = context.getString(R.string.notification_birthday_reminder__two_birthdays, NamesHelper.getFullName(todaysFriends.get(0).toFriendInfoObject()), NamesHelper.getFullName(todaysFriends.get(1).toFriendInfoObject()));
                notificationPopupText = notificationTitle;
                break;
            }
            default: {
                notificationTitle = context.getString(R.string.notification_birthday_reminder__multiple_birthdays, todaysFriends.size());
                notificationPopupText = notificationTitle;
            }
        }

        // Counted each time a notification is built, which here means each time one is about to be
        // shown.
        AnalyticsService.INSTANCE.trackBirthdaysNotificationIsShown();

        NotificationCompat.Builder builder = NotificationChannels.INSTANCE.createBuilderForRes(context, R.string.channel_id__birthdays);
        builder.setSmallIcon(R.drawable.ic_stat_notification_sync_icon);
        builder.setContentTitle(notificationTitle);

        Intent launchMainActivityIntent;
        if (AppConfig.INSTANCE.isLoggedIn()) {
            launchMainActivityIntent = new Intent(context, MainActivity.class);
            launchMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchMainActivityIntent.putExtra("extra_from_birthday_notification", true);
            launchMainActivityIntent.putExtra("extra_birthday_notification_string", notificationPopupText);
            // The social id is passed only for a single birthday, so the opened screen can focus
            // on that one person.
            if (numOdBirthdays == 1){
                launchMainActivityIntent.putExtra("extra_birthday_notification_single_birthday", todaysFriends.get(0).getSocialID());
            }
            MainActivity.prepareIntent(launchMainActivityIntent, false, MainActivityScreen.BIRTHDAYS);
        } else {
            launchMainActivityIntent = new Intent(context, SplashActivity.class);
        }

        //prepare settings intent for the notification actions
        Intent sendToSettingsIntent = new Intent(context, SettingsActivity.class);
        SettingsActivity.putSettingsScreen(sendToSettingsIntent, SettingsActivity.SettingsScreen.BIRTHDAY);
        sendToSettingsIntent.putExtra("extra_is_settings_from_notification", true);

        final int REQUEST_CODE_SETTINGS = 1001;
        int FLAGS_SETTINGS = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // FLAG_CANCEL_CURRENT replaces the settings intent from any earlier notification, so its
        // extras are always current. FLAG_IMMUTABLE stops the intent from being changed by whoever
        // fires it.
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_SETTINGS, sendToSettingsIntent, FLAGS_SETTINGS);

        //add actions (settings)
        builder.addAction(R.drawable.ic_settings, context.getString(R.string.settings), settingsPendingIntent);

        // The request code is the notification id, which keeps this PendingIntent apart from the
        // settings one (1001) as long as the two numbers differ.
        int REQUEST_CODE_MAIN_ACTIVITY = notificationId;
        // FLAG_ONE_SHOT means the content intent can be fired only once.
        int FLAGS_MAIN_ACTIVITY = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent launchMainActivityPIntent = PendingIntent.getActivity(context, REQUEST_CODE_MAIN_ACTIVITY, launchMainActivityIntent, FLAGS_MAIN_ACTIVITY);

        builder.setContentIntent(launchMainActivityPIntent);
        builder.setContentText(context.getString(R.string.notification_birthday_reminder__content));

        // Auto-cancel dismisses the notification when it is tapped.
        builder.setAutoCancel(true);

        return builder.build();
    }
}
