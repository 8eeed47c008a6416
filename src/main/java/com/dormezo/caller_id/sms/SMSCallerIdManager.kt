/*
 * Shows a floating caller-ID card for an incoming SMS and replaces it with a notification when the
 * card times out. handleSMS runs on a worker thread: it resolves the sender, stores a
 * SenderIdEntity, dispatches SMSEvent and, if the contact qualifies, posts openDialog to the
 * main-looper handler. The object holds a single dialog, its auto-close runnable and two task
 * pools. closeDialog clears the dialog state and can also stop SMSService. All UI work goes
 * through the same handler, so a close posted before an open runs first.
 */
package com.dormezo.caller_id.sms

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import app.callerid.IceManagerWrapper
import app.callerid.convert.ContactEntityConverter
import app.contactdetails.BaseContactDetailsFactory
import app.contacts.util.NotificationChannels
import app.contacts.util.PhoneNumbers
import app.contacts.util.isChannelEnabled
import app.dialogs.DuringCallDialog
import app.display.ThemedLayoutInflater
import app.prefs.AppSettings
import app.ui.binding.CallerIdDuringSmsBinding
import app.util.BitmapUtils
import app.util.resolveColor
import com.dormezo.activities.contact_details.ContactDetailsActivity
import com.dormezo.caller_id.CallerIDThumbnailAsyncTask
import com.dormezo.caller_id.CallerIdPagerAdapter
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.ICEContactFetcher
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SenderIdEntity
import com.dormezo.caller_id.events.SMSEvent
import com.dormezo.general.enums.NotificationType
import com.dormezo.services.SMSService
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.ui.ViewFader
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.tryStartActivity

object SMSCallerIdManager {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Loads the card's contact photo, and closeDialog cancels everything queued here.
     */
    private val taskPool = AsyncTaskManager(1, 1, 5)
    /**
     * Kept apart from taskPool so that the notification photo load, which starts right after
     * closeDialog on timeout, is not cancelled along with the card's tasks.
     */
    private val notificationTaskPool = AsyncTaskManager(1, 1, 5)

    /**
     * Non-null only while a card is showing with a pending timeout; onDragChanged reuses it to
     * restart the countdown.
     */
    private var autoCloseRunnable: Runnable? = null
    private var smsDialog: DuringCallDialog? = null

    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @WorkerThread
    fun handleSMS(context: Context, senderPhoneToMessageMap: HashMap<String, String>): Boolean {
        // Clears any earlier card, its timer and its photo load without stopping SMSService.
        handler.post { closeDialog(false) }

        // The map must be non-empty, which the receiver ensures by returning early on empty maps;
        // only the first sender is handled.
        val entry = senderPhoneToMessageMap.entries.iterator().next()
        val senderPhone = entry.key
        val smsText = entry.value

        if (senderPhone.isNullOrEmpty()) {
            return false
        }

        // A number that cannot be parsed ends handling before anything is stored or dispatched.
        val phoneNumberWithRegionCode = PhoneNumbers.parse(senderPhone) ?: return false

        val countryName = PhoneNumbers.getCountryNameForNumber(phoneNumberWithRegionCode.phoneNumber)

        val contact = ICEContactFetcher.getContactWithPriorityToLocalData(phoneNumberWithRegionCode, ICEContactFetcher.CallerIdAction.SMS)

        val senderIdEntity = ContactEntityConverter().toEntity(contact, SenderIdEntity::class.java)
        senderIdEntity.timestamp = System.currentTimeMillis()

        // Every parsed sender is stored and announced, even when no card is shown below.
        CallerIdDBManager.addSenderId(senderIdEntity)
        SMSEvent().dispatch()

        // A card needs a known name, a sender not flagged as a big spammer, and the setting chosen
        // by isSMSIdEnabled.
        if (contact.contactName.isNullOrEmpty() || contact.isBigSpammer || !isSMSIdEnabled(contact)) {
            return false
        }

        handler.post { openDialog(context, smsText, contact, countryName) }
        // True means a card was posted; false covers empty or unparsable numbers and contacts that
        // do not qualify.
        return true
    }

    private fun isSMSIdEnabled(contact: ICEContact): Boolean {
        // This reads as (call UI allowed and not a device contact) or (device contact and the
        // device-contacts SMS setting on). For example, a device contact with that setting off
        // gets no card even when call UI is allowed.
        return IceManagerWrapper.isCallUiAllowed && !contact.isDeviceContact ||
                contact.isDeviceContact && AppSettings.isSmsExperienceDeviceContactsEnabled()
    }

    @UiThread
    private fun openDialog(context: Context,
                           smsMessage: String?,
                           contact: ICEContact,
                           countryName: String?) {
        // handleSMS posted closeDialog earlier on this same handler, so only a leftover dialog
        // reference can remain to dismiss here.
        smsDialog?.dismiss()

        val inflater = ThemedLayoutInflater.create(context, R.style.AppTheme_Material)

        val adapter = object : CallerIdPagerAdapter(inflater) {
            @RequiresPermission(Manifest.permission.READ_CONTACTS)
            @SuppressLint("MissingPermission", "InflateParams", "StaticFieldLeak")
            override fun prepareView(): View {
                val h = CallerIdDuringSmsBinding.inflate(inflater)

                ViewFader.fadeIn(h.root)

                h.nameTextView.text = if (contact.contactName.isNullOrEmpty()) PhoneNumbers.format(contact.calledNumber) else contact.contactName
                h.messageTextView.text = smsMessage?.trim() ?: ""
                h.countryTextView.text = countryName

                // Sets a placeholder with the given colors right away; the thumbnail task below
                // swaps in the real photo only when one loads.
                CircularImageLoader.setLoadingImageAndText(contact.contactPhoneNumber, null, null, contact.contactName,
                        object : CircularImageLoader.CircularViewHolder(h.circularContactView, h.circularContactView) {},
                        resolveColor(App.getInstance(), R.color.call_background_no_photo),
                        resolveColor(App.getInstance(), android.R.color.white))

                // Cancels any photo load still running for an earlier card before starting this
                // one.
                taskPool.cancelAll(true)
                taskPool.executeTask(object : CallerIDThumbnailAsyncTask(contact) {
                    override fun onPostExecute(contactPhoto: Bitmap?) {
                        if (contactPhoto != null) {
                            h.circularContactView.setImageBitmap(contactPhoto)
                        }
                    }
                }, null)

                return h.root
            }
        }

        // when the dialog times out, it is replaced by a notification
        autoCloseRunnable = Runnable {
            // Stops SMSService and clears this runnable before the notification is posted with the
            // application context.
            closeDialog(true)
            showNotification(App.getInstance(), contact, smsMessage)
        }

        smsDialog = object : DuringCallDialog(context, adapter, DuringCallDialog.Mode.SMS) {
            @UiThread
            override fun onDialogClicked() {
                super.onDialogClicked()
                // Closing here also cancels the timeout, so a tap never leads to a notification.
                closeDialog(true)

                val smsIntent = ThirdPartyIntentsUtil.prepareSendingSmsIntent(null, contact.calledNumber)
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // If no app can open the compose intent, only a toast is shown.
                if (!App.getInstance().tryStartActivity(smsIntent)) {
                    Toast.makeText(App.getInstance(), R.string.failed_to_open_sms_messaging_app, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onDismissedBySwiping() {
                // Swiping ends the card like a tap but opens no app: the timer is cancelled, the
                // service is stopped and no notification follows.
                closeDialog(true)
            }

            @UiThread
            override fun onDragChanged(isDragging: Boolean) {
                super.onDragChanged(isDragging)
                //if we stopped dragging and the runnable exists, we should run it again
                val runnable = autoCloseRunnable

                if (runnable != null) {
                    // The timer is removed while dragging and reposted with the full duration on
                    // release, so a drag restarts the countdown instead of resuming it.
                    handler.removeCallbacks(runnable)
                    if (!isDragging) {
                        handler.postDelayed(runnable, AppSettings.getSmsCallerIdDuration())
                    }
                }
            }
        }

        smsDialog!!.show()
        // Starts the countdown, using the same duration setting as the restart in onDragChanged.
        handler.postDelayed(autoCloseRunnable!!, AppSettings.getSmsCallerIdDuration())
    }

    @UiThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    private fun showNotification(context: Context, contact: ICEContact, smsMessage: String?) {
        val channelId = context.getString(R.string.channel_id__caller_id)
        val notificationManager = NotificationChannels.notificationManager(context)

        // With the caller-ID channel disabled, a timed-out card leaves nothing behind.
        if (!notificationManager.isChannelEnabled(channelId)) {
            return
        }

        val notificationBuilder = NotificationChannels.createBuilder(context, channelId)

        notificationBuilder.apply {
            setSmallIcon(R.drawable.ic_notification_message)
            setColor(resolveColor(context, R.color.com_dormezo_notification_background))
            setContentTitle(contact.contactName)
            setTicker(smsMessage)
            setContentText(smsMessage)
            setStyle(NotificationCompat.BigTextStyle().bigText(smsMessage))
        }

        val smsIntent = ThirdPartyIntentsUtil.prepareSendingSmsIntent(null, contact.calledNumber)
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent so the new one carries this
        // contact's data, and FLAG_IMMUTABLE stops senders from filling in the intent.
        val smsPendingIntent = PendingIntent.getActivity(context, 1001, smsIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        notificationBuilder.addAction(R.drawable.ic_notification_reply, context.getString(R.string.com_dormezo_reply), smsPendingIntent)

        val detailsIntent = Intent(context, ContactDetailsActivity::class.java).also {
            ContactDetailsActivity.putContactDetailsExtras(it, contact, null, BaseContactDetailsFactory::class.java)
        }

        val detailsPendingIntent = PendingIntent.getActivity(context, 1001, detailsIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        notificationBuilder.addAction(R.drawable.ic_notification_info, context.getString(R.string.com_dormezo_details), detailsPendingIntent)

        // Tapping the notification body opens the same details intent as the Details action, under
        // its own request code.
        val notificationPendingIntent = PendingIntent.getActivity(context, NotificationType.SMS.id, detailsIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        notificationBuilder.setContentIntent(notificationPendingIntent)

        notificationBuilder.setAutoCancel(true)

        // Without a thumbnail path the notification is posted at once; otherwise it waits for the
        // photo load and is still posted if that load returns null.
        if (contact.photoThumbnailPath.isNullOrEmpty()) {
            val notification = notificationBuilder.build()
            // Reusing the SMS id makes each new SMS notification replace the previous one instead
            // of stacking.
            notificationManager.notify(NotificationType.SMS.id, notification)

        } else {

            @SuppressLint("MissingPermission")
            val asyncTask = object : CallerIDThumbnailAsyncTask(contact) {
                override fun onPostExecute(contactPhoto: Bitmap?) {
                    super.onPostExecute(contactPhoto)
                    contactPhoto?.let {
                        notificationBuilder.setLargeIcon(BitmapUtils.roundCorners(it, 100f, false))
                    }

                    val notification = notificationBuilder.build()
                    notificationManager.notify(NotificationType.SMS.id, notification)
                }
            }

            notificationTaskPool.executeTask(asyncTask, null)
        }
    }

    //region Dialog
    @UiThread
    private fun closeDialog(isCloseService: Boolean) {
        // Cancels only the card's photo loads; notification loads run on their own pool and
        // survive.
        taskPool.cancelAll(true)

        autoCloseRunnable?.apply { handler.removeCallbacks(this) }
        autoCloseRunnable = null

        smsDialog?.dismiss()
        smsDialog = null

        // handleSMS passes false when a new SMS replaces the card, so the service keeps running;
        // timeout, tap and swipe pass true.
        if (isCloseService) {
            App.getInstance().stopService(Intent(App.getInstance(), SMSService::class.java))
        }
    }
    //endregion
}
