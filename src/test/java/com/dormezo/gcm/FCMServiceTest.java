/*
 * Routes Firebase push messages into notifications. Each push builds a fresh FCMService and hands
 * it a RemoteMessage with a "type" and a JSON "data" field. The test then reads the
 * NotificationManager shadow. An unknown type and an out-of-version-range message must post
 * nothing. A general message (202) must post under GENERAL_MESSAGE's id and open SplashActivity,
 * and a help-desk message (601) must post under HELP_DESK's id and open the dialog activity.
 */
package com.dormezo.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import app.prefs.AppPreferences;
import com.dormezo.activities.SplashActivity;
import com.dormezo.general.enums.NotificationType;
import com.google.firebase.messaging.RemoteMessage;
import host.HostStandIns;
import host.TestSteps;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        AppPreferences.INSTANCE.setRegistered(true);
        nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /**
     * setupService creates and runs a new service for every message, so nothing is carried between
     * pushes inside the service object.
     */
    private static void push(String type, String data) {
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", type).addData("data", data).build());
    }

    /** General (202) opens the splash screen, help desk (601) the ticket dialog; an unknown type or a message out of version range posts nothing. */
    @Test
    public void routesEachTypeToItsNotification() {
        push("999", "{\"title\":\"x\"}");
        // With min_version 0 and max_version 0 the app's version falls outside the range, so this
        // general message is dropped.
        push("202", "{\"title\":\"Old\",\"message\":\"m\",\"min_version\":0,\"max_version\":0}");
        // Zero notifications covers both the unknown type 999 and the out-of-range 202.
        assertEquals(0, shadowOf(nm).size());

        // A max_version of 2147483647, Integer.MAX_VALUE, puts every version in range.
        push("202", "{\"title\":\"News\",\"message\":\"m\",\"min_version\":0,\"max_version\":2147483647}");
        Notification general = shadowOf(nm).getNotification(NotificationType.GENERAL_MESSAGE.id);
        assertEquals("News", String.valueOf(general.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The content intent's saved intent is what a tap would launch; its component must be
        // SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(general.contentIntent).getSavedIntent().getComponent().getClassName());

        push("601", "{\"ticket_id\":\"7\",\"title\":\"Re: help\",\"message\":\"Answered\"}");
        Notification helpDesk = shadowOf(nm).getNotification(NotificationType.HELP_DESK.id);
        assertNotNull(helpDesk);
        assertTrue(shadowOf(helpDesk.contentIntent).getSavedIntent().getComponent().getClassName().endsWith("ShowDialogActivity"));
    }
}
