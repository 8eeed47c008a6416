package com.dormezo.caller_id.notifications;

import static com.dormezo.caller_id.CallerIdTestEnv.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceFragmentCompat;
import backend.standin.Seed;
import com.dormezo.activities.settings.SettingsActivity;
import host.SignedInPhone;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemNotificationsServiceTest {
    @Rule
    public final SignedInPhone env = SignedInPhone.forCallerId();

    /** With notification access and WhatsApp chosen in the caller-ID settings, a WhatsApp notification titled with a number gets the caller's name. */
    @Test
    public void numberInChosenAppsNotificationIsIdentified() {
        Application app = RuntimeEnvironment.getApplication();
        Seed.name(env.backend, "+12025550195", "Harbor Cafe");
        // Writing the service's flattened component name into "enabled_notification_listeners" is
        // how secure settings record notification access for a listener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", new ComponentName(app, SystemNotificationsService.class).flattenToString());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.prepareIntent(
                new Intent(app, SettingsActivity.class), SettingsActivity.SettingsScreen.CALLER_ID)).setup().get();
        // The first fragment of the settings screen opened at CALLER_ID is taken as the preference
        // fragment that holds the app chooser.
        MultiSelectListPreference apps = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0))
                .findPreference("com_dormezo_pref_enable_system_notification_identification_apps");
        apps.setValues(Collections.singleton("com.whatsapp")); // what the choice dialog does on OK

        // The title uses the formatted "+1 202-555-0195" while the backend was seeded with
        // "+12025550195", so the match depends on the number being normalised.
        Notification whatsApp = new Notification.Builder(app, "messages").setContentTitle("+1 202-555-0195").setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        // The service is created and fed the notification directly, in place of system delivery.
        // The StatusBarNotification has package "com.whatsapp", id 1, no tag, uid 0 and the
        // current user.
        Robolectric.buildService(SystemNotificationsService.class).create().get().onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp",
                1, null, 0, 0, whatsApp, Process.myUserHandle(), null, System.currentTimeMillis()));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The posted title is compared with contentEquals because notification extras hold a
        // CharSequence, not necessarily a String.
        assertTrue(await(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "Harbor Cafe".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
    }
}
