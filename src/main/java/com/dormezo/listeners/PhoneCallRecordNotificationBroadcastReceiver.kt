/*
 * Handles the delete choice on the call-recorded notification. It cancels that notification, reads
 * the record id and file path extras, and logs an analytics event. It then deletes the record and
 * its file on a new thread, with goAsync holding the broadcast open until the delete call returns.
 */
package com.dormezo.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dormezo.general.enums.NotificationType
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.getLongExtraOrNull
import app.contacts.util.NotificationChannels
import callrecording.CallRecordingRepository
import kotlin.concurrent.thread

class PhoneCallRecordNotificationBroadcastReceiver : BroadcastReceiver() {
    
    companion object {
        const val EXTRA_CALL_RECORD_ID = "EXTRA_CALL_RECORD_ID"
        const val EXTRA_CALL_RECORD_FILE_PATH = "EXTRA_CALL_RECORD_FILE_PATH"
    }

    private class DeleteRecordingTask(
        private val id: Long,
        private val path: String,
        private val result: PendingResult
    ) : () -> Unit {
        override fun invoke() {
            // Errors from the delete are only printed, and finish is called right after subscribe
            // whatever the outcome.
            CallRecordingRepository.callRecordsCleaner.deleteRecordAndFile(id, path).subscribe({}, { it.printStackTrace() })
            result.finish()
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = NotificationChannels.notificationManager(context)
        notificationManager.cancel(NotificationType.CALL_RECORDED.id)

        // The notification is cancelled even when an extra is missing. Without both extras,
        // nothing is deleted and no event is tracked.
        val id = intent.getLongExtraOrNull(EXTRA_CALL_RECORD_ID) ?: return
        val path = intent.getStringExtra(EXTRA_CALL_RECORD_FILE_PATH) ?: return
        AnalyticsService.trackPhoneCallRecordingEvent(
            AnalyticsService.PhoneCallRecordingEvent.PHONE_CALL_RECORD_NOTIFICATION_BROADCAST_RECEIVER__CHOSEN_TO_DELETE_RECORDING
        )

        thread(block = DeleteRecordingTask(id, path, goAsync()))
    }
}
