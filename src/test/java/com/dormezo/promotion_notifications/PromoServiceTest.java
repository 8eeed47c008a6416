/*
 * Checks the invitation-premium trial-ended promotion. With a registered user and no purchases,
 * scheduling against an expiry one minute away enqueues work under the "promotions" tag. A
 * PromoService built directly with the notification id as input then succeeds and posts a
 * notification with that id; after the notifications are cleared, a second run posts nothing.
 * infos reads the tagged WorkInfos, and worker builds the service from hand-made WorkerParameters.
 */
package com.dormezo.promotion_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import app.prefs.AppPreferences;
import com.dormezo.general.enums.NotificationType;
import com.dormezo.in_app_billing.InAppBillingManager;
import com.dormezo.promotion_notifications.invitation_premium_trial_ended.InvitationPremiumTrialEndedPromoNotification;
import host.TestSteps;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoServiceTest {

    /** The trial-ended promo is scheduled for the expiry; when due it is posted, and a second run posts nothing. */
    @Test
    public void duePromoIsPostedOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.INSTANCE.setRegistered(true);
        // Clears stored purchases, so the test starts from a user without any.
        InAppBillingManager.INSTANCE.removeAllPurchases();
        // The expiry is 60,000 ms ahead, one minute away.
        InvitationPremiumTrialEndedPromoNotification.Companion.scheduleAccordingToPremiumExpirationTime(System.currentTimeMillis() + 60_000);
        // Enqueueing is asynchronous, so this polls; the job must still be ENQUEUED, waiting for
        // its time rather than already running.
        assertTrue(TestSteps.until(() -> !infos(app).isEmpty()));
        assertEquals(WorkInfo.State.ENQUEUED, infos(app).get(0).getState());

        // The same id is the worker's input and the key used to look the notification up in
        // NotificationManager.
        int id = NotificationType.INVITATION_PREMIUM_FREE_TRIAL_ENDING_SOON_PROMO.id;
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // doWork is called directly rather than through WorkManager, so it runs synchronously and
        // its result can be compared.
        assertEquals(androidx.work.ListenableWorker.Result.success(), worker(app, id).doWork());
        assertNotNull(shadowOf(nm).getNotification(id));
        // Clearing first means any posting by the second run would leave a size of 1.
        nm.cancelAll();
        worker(app, id).doWork();
        // A size of 0 shows the second run posted nothing once the promo had been shown.
        assertEquals(0, shadowOf(nm).size());
    }

    private static List<WorkInfo> infos(Context app) {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag("promotions").get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static PromoService worker(Context app, int id) {
        // The input key "extra_notification" holds the id as a string; the random id and empty tag
        // list keep this worker apart from the enqueued one, and Runnable::run makes its
        // background executor run tasks inline on the test thread.
        return new PromoService(app, new WorkerParameters(UUID.randomUUID(), new Data.Builder().putString("extra_notification", Integer.toString(id)).build(),
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null, null));
    }
}
