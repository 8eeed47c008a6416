/*
 * Shows the contacts backup promo. A tap opens ContactsBackupMainActivity, and BigTextStyle
 * expands the title and body. The next promo step is scheduled just before the notification is
 * built.
 */
package com.dormezo.promotion_notifications.contacts_backup

import android.content.Context
import android.content.Intent
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import com.dormezo.activities.contacts_backup.contacts_backup_main.ContactsBackupMainActivity
import com.dormezo.promotion_notifications.PromoHandler
import com.dormezo.promotion_notifications.PromoNotification

object ContactsBackupPromoNotificationHandler : PromoHandler<ContactsBackupPromoNotification>() {
    @WorkerThread
    override fun isNeededToShowNotification(promoNotification: PromoNotification): Boolean =
            (promoNotification as ContactsBackupPromoNotification).isNeededToShowNotification()

    @WorkerThread
    override fun prepareNotificationIntent(context: Context, promoNotification: PromoNotification): Intent {
        return Intent(context, ContactsBackupMainActivity::class.java)
    }

    @WorkerThread
    override fun prepareNotificationBuilderBeforeShowingIt(builder: NotificationCompat.Builder, contentTitle: String, contentText: String) {
        super.prepareNotificationBuilderBeforeShowingIt(builder, contentTitle, contentText)

        builder.setStyle(
                NotificationCompat.BigTextStyle()
                        .setBigContentTitle(contentTitle)
                        .bigText(contentText)
        )

        // By this point handle has deleted the current promo from the manager, so the duplicate
        // check passes and the next day offset is queued; on this worker thread it runs inline.
        ContactsBackupPromoNotification.scheduleIfNeeded()
    }
}
