/*
 * Watches notifications posted by other apps and, when one's title looks like a phone number,
 * looks the number up and posts its own caller-id notification that opens the contact details
 * screen. onNotificationPosted runs a chain of cheap filters and then hands parsing and lookup to
 * a background executor. The result returns on the main thread to onGotResult, which drops
 * unsuitable results and fills a builder. It may load a thumbnail asynchronously before
 * buildNotification attaches the tap intent and posts the notification. The last handled number
 * and package sit in companion state that the duplicate check shares across calls.
 */
package com.dormezo.caller_id.notifications

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils

import androidx.annotation.RequiresPermission
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.core.app.NotificationCompat

import app.contactdetails.BaseContactDetailsFactory
import app.contacts.util.NotificationChannels
import app.contacts.util.PhoneNumbers
import app.contacts.util.isChannelEnabled
import app.permissions.groups.OverlayAwareGroup
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.report.CrashReporter
import app.util.BitmapUtils
import app.util.DeviceUtils
import app.util.resolveColor
import app.util.runOnMainThread
import logging.Logger

import com.dormezo.activities.contact_details.ContactDetailsActivity
import com.dormezo.caller_id.CallerIDThumbnailAsyncTask
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.ICEContactFetcher
import com.dormezo.general.enums.NotificationType
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.analytics.AnalyticsService

/**
 * Identifies phone numbers in notifications of other apps (not our app), and shows a caller-id notification for them:
 * <br></br>
 * <br></br>
 * Current Rules:
 * <li>If enabled by user in `configsUser [.isSystemNotificationIdentificationEnabled]`
 * <li>If the title of this notification is a phone number
 */
class SystemNotificationsService : NotificationListenerService() {
  override fun onNotificationRemoved(sbn: StatusBarNotification?) {}
  private val configsAppState = AppPreferences
  private val configsUser = AppSettings
  private val analyticsService = AnalyticsService
  /**
   * Holds a resource id, not the channel id itself. It is resolved with getString where the
   * channel's string is needed.
   */
  @StringRes
  private val notificationChannelId = R.string.channel_id__caller_id

  @TargetApi(Build.VERSION_CODES.TIRAMISU)
  @RequiresPermission(Manifest.permission.POST_NOTIFICATIONS)
  private fun buildNotification(builder: NotificationCompat.Builder, contact:ICEContact, contactPhoto: Bitmap?) {
    val contactDetailsActivityIntent = Intent(applicationContext, ContactDetailsActivity::class.java)
    ContactDetailsActivity.putContactDetailsExtras(contactDetailsActivityIntent, contact, contactPhoto, BaseContactDetailsFactory::class.java)
    // NEW_TASK lets the activity start from a service context. CLEAR_TOP reuses a details screen
    // already in the task.
    contactDetailsActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    // A fixed request code with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
    // opens the newest contact, not a stale one.
    builder.setContentIntent(PendingIntent.getActivity(applicationContext, NotificationType.SYSTEM_THIRD_PARTY.id, contactDetailsActivityIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE))

    with(builder) {
      setAutoCancel(true)
    }
    val notification: Notification = builder.build()
    val notificationManager = NotificationChannels.notificationManager(this@SystemNotificationsService)
    // The fixed id makes each new result replace the previous caller-id notification instead of
    // stacking.
    notificationManager.notify(NotificationType.SYSTEM_THIRD_PARTY.id, notification)
  }

  @SuppressLint("StaticFieldLeak")
  @TargetApi(33)
  @RequiresPermission(allOf = [Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CONTACTS])
  @UiThread
  private fun onGotResult(packageName: String, iceContact: ICEContact?) {
    try {
      // Tracked before any filtering, so it counts every lookup that returned, including null
      // results.
      analyticsService.trackThirdPartyNotificationsIdentificationServiceCalledWithRelevantData()

      // No notification is shown for a null result or for a number already in the device's
      // contacts.
      if (iceContact == null || iceContact.isDeviceContact) {
        return
      }

      if (iceContact.contactName.isNullOrEmpty()) {
        return
      }

      analyticsService.trackThirdPartyNotificationsIdentificationServiceShowResult()

      val notificationBuilder = NotificationChannels.createBuilderForRes(applicationContext, notificationChannelId)

      with(notificationBuilder) {
        setSmallIcon(R.drawable.notification_ic_sync_contact_message)
        color = applicationContext.resolveColor(R.color.com_dormezo_notification_background)
      }

      // Names the source app by its label, falling back to the unknown string when the label is
      // null or empty.
      val errorMessageString = this.applicationContext.getString(R.string.com_dormezo_third_party_notification_text, DeviceUtils.getAppLabel(applicationContext, packageName)?.takeUnless { it.isNullOrEmpty() } ?: getString(R.string.com_dormezo_unknown))

      with(notificationBuilder) {
        setContentTitle(iceContact.contactName)
        setTicker(errorMessageString)
        setContentText(errorMessageString)

        val thumbSrc = iceContact.photoThumbnailPath

        //if no thumbnail for CallerIdRow, just post the notification
        if (thumbSrc.isNullOrEmpty()) {
          buildNotification(this, iceContact, null)
        } else {
          // Posting happens in onPostExecute, so the notification appears once, after the photo
          // load finishes, whether or not a bitmap came back.
          object : CallerIDThumbnailAsyncTask(iceContact) {
            override fun onPostExecute(contactPhoto: Bitmap?) {
              super.onPostExecute(contactPhoto)

              if (contactPhoto != null) {
                // A square photo becomes a circle, so 96x96 gets radius 48. Any other shape gets
                // radius 0 and keeps its square corners.
                val radius = if (contactPhoto.width == contactPhoto.height) contactPhoto.width / 2f else 0f
                setLargeIcon(BitmapUtils.roundCorners(contactPhoto, radius, false))
              }
              // Also runs when the photo is null, so a failed load still posts, just without a
              // large icon.
              buildNotification(notificationBuilder, iceContact, contactPhoto)
            }
          }.execute()
        }
      }
    } catch (e: java.lang.Exception) {
      // A failure here drops only this notification and leaves the service running.
      CrashReporter.recordException(e)
      Logger.logThrowable(e);
    }
  }

  @SuppressLint("MissingPermission")
  @RequiresPermission(Manifest.permission.READ_CONTACTS)
  @UiThread
  override fun onNotificationPosted(sbn: StatusBarNotification) {
    val packageName = sbn.packageName
    // Skips notifications with no package and those from this app itself, so its own caller-id
    // notifications are never processed again.
    if (TextUtils.isEmpty(packageName) || this.packageName == packageName) {
      return
    }

    val notificationChannelName = getString(notificationChannelId)
    // When the user has disabled the caller-id channel, nothing is parsed or looked up.
    if (!NotificationChannels.notificationManager(this).isChannelEnabled(notificationChannelName)) {
      return
    }

    try {
      //verify there is new notification
      if (sbn.postTime <= configsAppState.thirdPartyHandledTimestamp) {
        // The timestamp persists in preferences. If the last handled time is 1000, posts at 1000
        // and 999 are both dropped.
        return
      }

      // Stored before the remaining checks, so a notification rejected below still advances the
      // mark and is not examined again.
      configsAppState.thirdPartyHandledTimestamp = sbn.postTime

      //Don't look up notification if we don't have permission to show
      if (!OverlayAwareGroup.isAllowed(this)) {
        return
      }

      if (!configsUser.isSystemNotificationIdentificationEnabled()) {
        return
      }

      // Only apps in the user's selected list are handled.
      if (!configsUser.getSystemNotificationApps().contains(packageName)) {
        return
      }

      //parse notification
      val extras = sbn.notification.extras
      val title = extras.getCharSequence("android.title")?.toString()
      if (!PhoneNumbers.isPhoneNumberLike(title)) {
        return
      }

      //same number and app as the last handled notification: skip it if it has a summary text
      if (sLastNumber.contentEquals(title) && sLastPackageName.contentEquals(packageName)) {
        // A repeat with the same number and app goes on to a fresh lookup only when it has no
        // summary text.
        val text = extras.getCharSequence("android.summaryText")
        if (!text.isNullOrEmpty()) {
          return
        }
      }
      // Updated here on the calling thread, before the lookup, so the next notification is
      // compared against this one even if the lookup fails.
      sLastPackageName = packageName
      sLastNumber = title

      // Parsing and the contact lookup run on the compute executor, off the calling thread. A
      // title that fails to parse ends with no result and no callback.
      SyncExecutors.computeExecutor.execute {
        try {
          val phoneNumber = PhoneNumbers.parse(title)
          if (phoneNumber != null) {
            val callerIDRow = ICEContactFetcher.getContactWithPriorityToLocalData(phoneNumber, ICEContactFetcher.CallerIdAction.MESSAGE_OTHER_APP)

            // onGotResult is marked for the UI thread, so the result is handed back there.
            runOnMainThread {
              onGotResult(packageName, callerIDRow)
            }
          }
        } catch (e: Exception) {
          // Errors in the background work are only logged, and no notification is posted.
          Logger.logThrowable(e)
        }
      }

    } catch (e: Exception) {
      Logger.logThrowable(e)
    }
  }

  /**
   * Lives as long as the process, beyond any one service instance. Only onNotificationPosted reads
   * or writes these fields.
   */
  companion object {

    //the number and app package of the last handled notification
    private var sLastNumber: String? = null
    private var sLastPackageName: String? = null
  }
}
