/*
 * Decides whether an incoming call should be blocked and then carries out the block. Each blocking
 * path first asks a parameter method, which reads preferences, the setting for muting spam and the
 * caller-id database, and gets back a BlockParams or null. It then either mutes the ringer, or
 * ends the call, dispatches a BlockCallEvent and shows a notification. The private-number path
 * runs on the UI thread. The spammer path runs on a worker thread and posts its UI work to the
 * main handler. The companion builds the notification and loads a contact thumbnail first when the
 * notification needs a photo.
 */
package com.dormezo.caller_id

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.annotation.AnyThread
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import app.contacts.util.CallHangupHelper
import app.contacts.util.NotificationChannels
import app.contacts.util.PhoneNumbers
import app.contacts.util.isChannelEnabled
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.util.AudioVolumeHelper
import app.util.resolveColor
import app.util.roundCorners
import com.dormezo.activities.show_dialog.ShowDialogActivity
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.events.BlockCallEvent
import com.dormezo.caller_id.operations.BuildIntentForCustomBlockOperation
import com.dormezo.general.enums.NotificationType
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.analytics.AnalyticsService
import lifecycle.LifecycleEvent

class Blocker(context: Context) {

    /**
     * notificationContentRes is the string resource shown as the notification text for blocks of
     * this type.
     */
    enum class BlockType(val notificationContentRes: Int) {
        PRIVATE_NUMBER(R.string.com_dormezo_notification_block_private_number_content),
        TOP_SPAMMER(R.string.com_dormezo_notification_block_top_spammer_content),
        CUSTOM(R.string.com_dormezo_spam_notification_text)
    }

    /**
     * blockMethodInt is compared with AppSettings.getSilentRingtoneWhenSpam(): 0 gives DISCONNECT
     * and 1 gives MUTE. Any other stored value falls back to DISCONNECT.
     */
    enum class BlockMethod(val blockMethodInt: Int) {
        DISCONNECT(0), MUTE(1)
    }

    private val context = context

    /**
     * Returned by the blocking and lookup methods, where null means the call is left alone.
     */
    data class BlockParams(val blockType: BlockType, val blockMethod: BlockMethod)

    @UiThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    fun blockPrivateNumberIfNeeded(): BlockParams? {
        val blockParams = getBlockParamsForIncomingPrivateNumber()

        if (blockParams == null) return null

        when (blockParams.blockMethod) {
            // The private-number lookup does not check volume control, so the check happens here.
            // If muting is impossible the method returns null, nothing is tracked and the call
            // rings normally.
            BlockMethod.MUTE -> if (AudioVolumeHelper.canAdjustVolume(context)) {
                AudioVolumeHelper.muteRinger(context)
            } else return null
            // Only a disconnect posts a notification. A muted call shows none.
            BlockMethod.DISCONNECT -> {
                CallHangupHelper.endCall(context)
                BlockCallEvent().dispatch()
                showBlockedPrivateNumberOrSpammerNotification(context, blockParams.blockType, null)
            }
        }

        AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__BLOCKED_CALL)

        return blockParams
    }

    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    fun blockSpammerIfNeeded(phoneNumberEx: PhoneNumbers.ParsedPhone, contact: ICEContact): BlockParams? {
        val blockParams = getBlockParamsForIncomingPhoneNumber(phoneNumberEx, contact) ?: return null

        when (blockParams.blockMethod) {
            // Volume control was already checked by getBlockParamsForIncomingPhoneNumber. The
            // muting and the notification are posted to the main handler because this method runs
            // off the UI thread.
            BlockMethod.MUTE -> SyncExecutors.mainHandler.post { AudioVolumeHelper.muteRinger(context) }
            BlockMethod.DISCONNECT -> {
                CallHangupHelper.endCall(context)
                BlockCallEvent().dispatch()
                SyncExecutors.mainHandler.post { showBlockedPrivateNumberOrSpammerNotification(context, blockParams.blockType, contact) }
            }
        }

        AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__BLOCKED_CALL)
        val lifecycleEvent = LifecycleEvent.ON_ACTIVITY_CREATED

        return blockParams
    }

    @WorkerThread
    fun getBlockParamsForIncomingPhoneNumber(phoneNumberEx: PhoneNumbers.ParsedPhone, contact: ICEContact): BlockParams? {
        val phoneNumber = phoneNumberEx.normalizedNumber

        var blockType: BlockType? = null
        // A number on the stored spam list always gives CUSTOM. TOP_SPAMMER is considered only
        // when the contact is flagged as a big spammer and the user enabled blocking top spammers.
        if (CallerIdDBManager.isSpamPhone(phoneNumber)) {
            blockType = BlockType.CUSTOM
        } else if (contact.isBigSpammer && AppPreferences.isBlockTopSpammersEnabled) {
            val spammerRelatedToThisPhoneNumber = CallerIdDBManager.getTopSpammerByPhone(phoneNumber)

            // block unless a stored top spammer entry for this number is not marked as blocked
            if (spammerRelatedToThisPhoneNumber == null || spammerRelatedToThisPhoneNumber.isBlocked) {
                blockType = BlockType.TOP_SPAMMER
            }
        }

        if (blockType == null) return null//<--not spam

        val silentRingtoneWhenSpam = AppSettings.getSilentRingtoneWhenSpam()
        // For example, a stored value of 1 gives MUTE, while 0 or an unknown value such as 5 gives
        // DISCONNECT.
        val blockMethod = BlockMethod.entries.find { it.blockMethodInt == silentRingtoneWhenSpam } ?: BlockMethod.DISCONNECT

        return when (blockMethod) {
            // If MUTE is chosen but the ringer volume cannot be adjusted, the whole result is
            // null. The call is then not blocked at all rather than disconnected.
            BlockMethod.MUTE -> if (AudioVolumeHelper.canAdjustVolume(context)) BlockParams(blockType, BlockMethod.MUTE) else null
            BlockMethod.DISCONNECT -> BlockParams(blockType, BlockMethod.DISCONNECT)
        }
    }

    @AnyThread
    fun getBlockParamsForIncomingPrivateNumber(): BlockParams? {
        // Returns null when private-number blocking is off. Otherwise it always returns
        // PRIVATE_NUMBER with the configured method, without checking volume control.
        if (!AppPreferences.isBlockPrivateNumbersEnabled) return null
        val silentRingtoneWhenSpam = AppSettings.getSilentRingtoneWhenSpam()
        val blockMethod = BlockMethod.entries.find { it.blockMethodInt == silentRingtoneWhenSpam } ?: BlockMethod.DISCONNECT
        return BlockParams(BlockType.PRIVATE_NUMBER, blockMethod)
    }

    companion object {

        @SuppressLint("StaticFieldLeak", "InlinedApi")
        @UiThread
        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        fun showBlockedPrivateNumberOrSpammerNotification(context: Context, blockType: BlockType, contact: ICEContact?) {
            // If the caller-id channel is disabled, nothing is built or shown.
            val channelId = context.getString(R.string.channel_id__caller_id)

            val isChannelEnabled = NotificationChannels.notificationManager(context).isChannelEnabled(channelId)
            if (!isChannelEnabled) return

            val builder = NotificationChannels.createBuilder(context, channelId)
                .apply {
                    setSmallIcon(R.drawable.ic_notification_missedcall)
                    color = resolveColor(context, R.color.com_dormezo_notification_background)
                }

            // A private number or a missing contact gets a generic title with the app name.
            // Otherwise the title uses the contact name, or the formatted called number when the
            // name is null or empty.
            val title =
                if (blockType == BlockType.PRIVATE_NUMBER || contact == null) {
                    context.getString(R.string.com_dormezo_spam_notification_private_block_title, context.getString(R.string.app_name))
                } else {
                    val contactName = contact.contactName
                    context.getString(R.string.com_dormezo_spam_notification_title, if (contactName.isNullOrEmpty()) PhoneNumbers.format(contact.calledNumber) else contact.contactName)
                }
            val text = context.getString(blockType.notificationContentRes)

            builder.setContentTitle(title)
                .setTicker(text)
                .setContentText(text)

            // A CUSTOM block adds an unblock action that opens ShowDialogActivity with the called
            // number. For CUSTOM, callers must pass a non-null contact. Request code 1001 with
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this action.
            if (blockType == BlockType.CUSTOM) {
                val dialogIntent = Intent(context, ShowDialogActivity::class.java)
                dialogIntent.putExtra("EXTRA_DIALOG_TYPE", ShowDialogActivity.DialogType.UnblockCaller.id)
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                dialogIntent.putExtra("EXTRA_PHONE_NUMBER", contact!!.calledNumber)
                val dialogPendingIntent = PendingIntent.getActivity(context, 1001, dialogIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                builder.addAction(
                    R.drawable.ic_b_notification_block,
                    context.getString(R.string.com_dormezo_spam_notification_action_unblock),
                    dialogPendingIntent
                )
            }

            val intent = BuildIntentForCustomBlockOperation().execute(context)

            val blockNotificationType = NotificationType.BLOCKED_SPAM_CALL
            // The request code is the notification type id, and FLAG_CANCEL_CURRENT replaces the
            // previous pending intent for it.
            val pIntent = PendingIntent.getActivity(context, blockNotificationType.id, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            builder.setContentIntent(pIntent)

            builder.setAutoCancel(true)

            // custom blocks and top spammers with a photo load the contact photo before notifying
            if (blockType == BlockType.CUSTOM || (blockType == BlockType.TOP_SPAMMER && !contact!!.photoThumbnailPath.isNullOrEmpty())) {
                // The channel is checked again after the photo loads, since it may have been
                // disabled in the meantime. The photo is used as a round-cornered large icon only
                // if it loaded. Every block notification shares the BLOCKED_SPAM_CALL id, so a
                // newer block replaces the older notification.
                object : CallerIDThumbnailAsyncTask(contact!!) {
                    override fun onPostExecute(contactPhoto: Bitmap?) {
                        super.onPostExecute(contactPhoto)

                        val mNotificationManager = NotificationChannels.notificationManager(context)
                        if (!mNotificationManager.isChannelEnabled(channelId)) return
                        if (contactPhoto != null) builder.setLargeIcon(contactPhoto.roundCorners(100f, false))
                        mNotificationManager.notify(NotificationType.BLOCKED_SPAM_CALL.id, builder.build())
                    }
                }.execute()
            } else {
                // All other cases post the notification at once, without a large icon.
                val mNotificationManager = NotificationChannels.notificationManager(context)
                mNotificationManager.notify(NotificationType.BLOCKED_SPAM_CALL.id, builder.build())
            }
        }
    }
}
