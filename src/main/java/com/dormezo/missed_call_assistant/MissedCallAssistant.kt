/*
 * Decides whether a missed call from a number should get an automatic SMS reply, queues that reply
 * as a row in the pending-reply table plus a delayed background job, and builds and sends the SMS
 * when the job runs. queueAutoReply moves the work to a compute thread. There scheduleReply
 * applies the caller-target and exclusion-list rules, clears any earlier pending reply for the
 * number, stores a new row and enqueues the worker 60 seconds ahead. The pending table and the
 * worker tags are the shared state, and removePendingAsync deletes both, which cancels a queued
 * reply. sendAutoReply adds a letter-encoded copy of the number to the last path segment of the
 * stored link.
 */
package com.dormezo.missed_call_assistant

import com.dormezo.job_task.MissedCallAssistantSmsLinkJobTask
import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.annotation.AnyThread
import androidx.annotation.RequiresPermission
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import app.contacts.ContactCache
import app.contacts.util.PhoneNumbers
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.util.DeviceUtils
import com.dormezo.db.DBProvider
import com.dormezo.db.pending_missed_call_auto_reply.PendingMissedCallAutoReplyDTO
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.SmsManagerCompat
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.MissedCallAssistantEvent
import kotlin.concurrent.thread
import permissions.PermissionHelper

object MissedCallAssistant {

    /**
     * Parses the number and uses only its non-blank normalized form; input that cannot be parsed,
     * or is blank, does nothing. On the main thread the database and WorkManager calls move to a
     * new thread. On any other thread they run inline and have finished when this returns.
     */
    @AnyThread
    fun removePendingAsync(context: Context, phoneNumber: String?) {

        PhoneNumbers.parsePhone(phoneNumber)?.normalizedNumber?.takeIf { it.isNotBlank() }?.let {
            val cancelJob = Runnable { cancelPendingReply(it, context) }
            if (DeviceUtils.isMainThread()) {
                thread { cancelJob.run() }
            } else {
                cancelJob.run()
            }
        }
    }

    /**
     * Both the table row and the scheduled worker are removed, because the worker sends only when
     * it still finds a row to remove.
     */
    private fun cancelPendingReply(normalizedPhoneNumber: String, context: Context) {
        DBProvider.instance.database.pendingMissedCallAutoReplyDao
            .removeByPhoneNumber(normalizedPhoneNumber)
        MissedCallAssistantAutoReplyWorker.cancelPendingWork(context, normalizedPhoneNumber)
    }

    /**
     * Does nothing unless SEND_SMS is granted and the feature is enabled. These checks run on the
     * caller's thread; the contact lookup and database work run on the compute executor.
     */
    @UiThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    fun queueAutoReply(
        context: Context,
        phoneNumber: String
    ) {
        if (PermissionHelper.hasAllPermissions(context, Manifest.permission.SEND_SMS) && AppSettings.isMissedCallAssistantEnabled()) {
            SyncExecutors.computeExecutor.execute {
                scheduleReply(context, phoneNumber)
            }
        }
    }

    /**
     * The decision is made before clearing, so an existing pending reply is dropped even when no
     * new one is queued. Because this runs on the executor thread, removePendingAsync works inline
     * here and completes before the insert.
     */
    private fun scheduleReply(context: Context, phoneNumber: String) {
        val shouldReply =
            shouldAutoReply(context, phoneNumber)

        removePendingAsync(context, phoneNumber)

        if (!shouldReply) {
            return
        }

        DBProvider.instance.database.pendingMissedCallAutoReplyDao
            .insert(PendingMissedCallAutoReplyDTO(0, phoneNumber))

        // The link comes from the backend; without one yet, it is fetched before the reply is due.
        if (AppPreferences.callAssistantLink == null) {
            MissedCallAssistantSmsLinkJobTask.reschedule(context)
        }

        // The delay is in seconds, and the worker sends nothing at run time unless it can still
        // remove a row for this number.
        MissedCallAssistantAutoReplyWorker.enqueueDelayed(context, phoneNumber, 60)
    }

    /**
     * Looks up the caller in the contact cache and checks the result against the chosen target.
     * ALL accepts anyone, the address-book targets need a contact, the outside-of-address-book
     * target needs none, and the except-favorites targets reject starred contacts. A number that
     * passes is still refused while the exclusion list has a pending entry for it.
     */
    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    fun shouldAutoReply(context: Context, phoneNumber: String): Boolean {
        val target = AppSettings.getMissedCallAssistantTarget(context)

        val contact: SyncDeviceContact? = ContactCache.loadContactByPhone(
            phoneNumber,
            true
        )

        when (target) {
            MissedCallTarget.ALL -> {
                //nothing to do
            }

            MissedCallTarget.ONLY_FOR_ADDRESS_BOOK_CONTACTS -> {
                if (contact == null) {
                    return false
                }
            }

            MissedCallTarget.ONLY_FOR_PEOPLE_OUTSIDE_OF_ADDRESS_BOOK -> {
                if (contact != null) {
                    return false
                }
            }

            MissedCallTarget.ALL_EXCEPT_FAVORITES -> {
                if (contact != null && contact.isStarred) {
                    return false
                }
            }

            MissedCallTarget.ONLY_FOR_ADDRESS_BOOK_CONTACTS_EXCEPT_FAVORITES -> {
                if (contact == null || contact.isStarred) {
                    return false
                }
            }
        }

        return !DBProvider.instance.database.missedCallAssistantAutoReplyExclusionListDao
            .hasPending(phoneNumber)
    }

    /**
     * Keeps only the digits and turns each one into a letter: lowercase 'a'..'j' when its index in
     * the input is even, uppercase 'A'..'J' when it is odd. The index also counts skipped
     * characters. For "+123", '1' at index 1 gives 'B', '2' at 2 gives 'c' and '3' at 3 gives 'D',
     * so the result is "BcD".
     */
    private fun encodeDigits(stringWithDigitsOnly: String): String {
        val result = StringBuilder(stringWithDigitsOnly.length)
        for (i in 0 until stringWithDigitsOnly.length) {
            val ch = stringWithDigitsOnly[i]
            if (!ch.isDigit()) {
                continue
            }

            result.append(((if (i % 2 == 0) 97 else 65) + ch.toString().toInt()).toChar())
        }

        return result.toString()
    }

    /**
     * Reverses encodeDigits whatever the letter case. Each letter a–j or A–J becomes the digit at
     * that offset, and every other character is dropped, so "BcD" gives "123".
     */
    fun decodeDigits(encodedString: String): String {
        val result = StringBuilder(encodedString.length)
        for (ch in encodedString) {
            if ((ch >= 'a' && ch < 'k') || (ch >= 'A' && ch < 'K')) {
                result.append('0' + (ch.code - if (ch >= 'a') ('a'.code - 0) else ('A'.code - 0)))
            }
        }

        return result.toString()
    }

    /**
     * Sends nothing without SEND_SMS or before a link has been stored.
     */
    @AnyThread
    fun sendAutoReply(context: Context, phoneNumber: String) {
        if (!PermissionHelper.hasAllPermissions(context, Manifest.permission.SEND_SMS)) {
            return
        }

        val link = AppPreferences.callAssistantLink ?: return
        val encodedNumber = encodeDigits(phoneNumber)

        val u = Uri.parse(link)
        val uri = Uri.Builder()
            .authority(u.authority)
            .scheme(u.scheme)
            .apply {
                u.pathSegments.let { segments ->
                    segments.forEachIndexed { index, segment ->
                        if (index == segments.size -1) {
                            appendPath("$segment-$encodedNumber")
                        } else {
                            appendPath(segment)
                        }
                    }
                }
            }.build()

        val url = uri.toString()
        val message = AppSettings.getMissedCallAssistantMessage(context)
        val fullMessage = context.getString(R.string.missed_call_assistant_message_format, message, url)

        // The text is split into SMS-sized parts, and all the parts go to the send helper
        // together. The SENT_SMS event is recorded just before that call, whatever its outcome.
        SmsManagerCompat.getDefault(context)
            .divideMessage(fullMessage).let {

                AnalyticsService.trackMissedCallAssistantEvent(MissedCallAssistantEvent.SENT_SMS)
                PhoneUtil.sendSmsUsingDefaultOrFirstSimCard(
                    context.applicationContext,
                    phoneNumber, it
                )
            }
    }

    /**
     * Each target is stored in settings as the text of its string resource, not as its enum name.
     */
    enum class MissedCallTarget(@StringRes val prefResId: Int) {
        ALL(R.string.pref__missed_call_assistant_targets__value_all),
        ALL_EXCEPT_FAVORITES(R.string.pref__missed_call_assistant_targets__value_all_except_favorites),
        ONLY_FOR_ADDRESS_BOOK_CONTACTS(R.string.pref__missed_call_assistant_targets__value_address_book),
        ONLY_FOR_ADDRESS_BOOK_CONTACTS_EXCEPT_FAVORITES(R.string.pref__missed_call_assistant_targets__value_address_book_except_favorites),
        ONLY_FOR_PEOPLE_OUTSIDE_OF_ADDRESS_BOOK(R.string.pref__missed_call_assistant_targets__value_outside_of_address_book);

        companion object {
            /**
             * Compares the stored value against each entry's resource string and returns null when
             * none matches.
             */
            fun findByPref(context: Context, pref: String): MissedCallTarget? =
                entries.find { context.getString(it.prefResId) == pref }
        }
    }
}
