package com.dormezo.gcm.messages.handlers.missed_call

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import app.util.runOnMainThread

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dormezo.db.remind_me_later.RemindMeLaterDTO
import com.dormezo.gcm.messages.handlers.GCMMessageHandler
import com.dormezo.missed_call_assistant.MissedCallAssistant
import com.dormezo.remind_me_later.RemindMeAlarmReceiver
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.utils.analytics.AnalyticsService

import app.contacts.ContactCache

class MissedCallSetTimeFCMHandler(data: String, context: Context) : GCMMessageHandler(data, context) {

    data class Data(
            /**
             * Time at which to show the remind me notification, in seconds since epoch
             */
            @SerializedName("timestamp")
            val timeToRemindInSeconds: Long,

            /**
             * Encoded contact number
             */
            @SerializedName("code")
            val code: String,

            /**
             * Contact offset from UTC, in minutes
             */
            @SerializedName("utc_offset")
            val utcOffsetInMinutes: Long,

            /**
             * if "asap", Best Time Return Time is the current time
             */
            @SerializedName("type")
            val reminderType: String?
    )

    companion object {
        /**
         * Compared exactly and case-sensitively; any other value, or null, means a timed reminder.
         */
        private const val REMINDER_TYPE_ASAP = "asap"
    }

    override fun execute() {
        //get data from FCM
        val data = Gson().fromJson(data, Data::class.java)

        // Tracked before validation, so pushes with a past time are still counted.
        AnalyticsService.trackMissedCallAssistantEvent(AnalyticsService.MissedCallAssistantEvent.GOT_PUSH_NOTIFICATION_OF_ACCEPTING_TIME_TO_RETURN_CALL)

        //set reminder time
        val asapReminder = data.reminderType == REMINDER_TYPE_ASAP
        val currentTimeMillis = System.currentTimeMillis()
        // An "asap" reminder ignores the timestamp and fires at the current time.
        val reminderTimeMillis = if (asapReminder) {
            currentTimeMillis
        } else {
            // The server sends seconds; e.g. 1700000000 becomes 1700000000000 ms.
            data.timeToRemindInSeconds * 1000L
        }

        // A timed reminder at or before now is dropped, with nothing scheduled or shown.
        if (!asapReminder && (reminderTimeMillis - currentTimeMillis <= 0L)) {
            return
        }

        //decode code to phone
        val phone = MissedCallAssistant.decodeDigits(data.code)

        //load contact
        val contact: SyncDeviceContact? = if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) null else ContactCache.loadContactByPhone(phone, true)

        //create dto
        val remindMeLaterDTO = RemindMeLaterDTO(0L, contact?.contactKey, contact?.displayName, phone, reminderTimeMillis)

        //store as remind me later
        runOnMainThread {
            // Scheduling is posted to the main thread; execute itself may run elsewhere.
            RemindMeAlarmReceiver.scheduleRemindMeAlarm(context, remindMeLaterDTO)
        }
    }

    /**
     * This message never gives its own notification; the scheduled reminder takes its place.
     */
    override fun shouldShowNotification(): Boolean = false

    override fun showNotification() {
        /* no notification will be shown should be handled on #execute */
    }
}
