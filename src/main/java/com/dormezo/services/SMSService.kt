/*
 * Runs SMS caller-ID checks inside a foreground service. start picks the launch call from a static
 * flag. onStartCommand enters the foreground once, copies the intent's "extra_messages" map into a
 * String-to-String map, and passes it to SMSCallerIdManager.handleSMS on a background thread. If
 * handleSMS returns false, or reading the extras throws, the service leaves the foreground and
 * stops itself. onDestroy clears the flag, so the next start uses startForegroundService again.
 */
package com.dormezo.services

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.annotation.UiThread
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.contacts.util.NotificationChannels
import app.util.stopForegroundCompat
import com.dormezo.caller_id.sms.SMSCallerIdManager
import com.dormezo.general.enums.NotificationType
import com.dormezo.syncmeapp.R
import kotlin.concurrent.thread
import logging.Logger

class SMSService : Service() {

    companion object {
        private var isForeground: Boolean = false
        fun isServiceForeground(): Boolean {
            return isForeground
        }

        /**
         * While the flag is set, a plain startService is enough. Otherwise startForegroundService
         * is used, and onStartCommand then satisfies it with startForeground.
         */
        fun start(context: Context, intent: Intent) {
            if (isServiceForeground()) {
                context.startService(intent)
            } else {
                ContextCompat.startForegroundService(context, intent)
            }
        }
    }

    val mainHandler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        isForeground = false
    }

    @SuppressLint("MissingPermission", "StaticFieldLeak")
    @UiThread
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startForeground runs only on the first command after the flag was cleared. Later
        // commands keep the existing notification.
        if (!isForeground) {
            val notificationBuilder = NotificationChannels.createBuilderForRes(this, R.string.channel_id__caller_id)
                                                          .setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
                                                          .setContentTitle(getString(R.string.app_name))
                                                          .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)

            startForeground(NotificationType.CALLER_ID_SMS_CHECK.id, notificationBuilder.build())
        }
        isForeground = true
        try {
            // The typed overload is used only when SDK_INT is above TIRAMISU. Otherwise the
            // deprecated call with a safe cast yields null for anything that is not a HashMap.
            val smsMessages = if(Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
                intent!!.getSerializableExtra("extra_messages", HashMap::class.java)
            else
                @Suppress("DEPRECATION")
                intent!!.getSerializableExtra("extra_messages") as? HashMap<*, *>

            val smsRegisteredOriginatorMessages = HashMap<String, String>()
            if (smsMessages != null) {
                // Entries with a null key are dropped, and null values become "", so {"A" to null}
                // becomes {"A" to ""}. A non-String key or value throws ClassCastException, which
                // the catch below turns into a stop.
                for ((k, v) in smsMessages) {
                    val key = k as String?
                    val value = v as String?
                    if (key != null) {
                        smsRegisteredOriginatorMessages[key] = value ?: ""
                    }
                }
            }

             val applicationContext = applicationContext
             // handleSMS gets the application context, and a false result posts the stop back to
             // the main thread.
             thread {
                 if (!SMSCallerIdManager.handleSMS(applicationContext, smsRegisteredOriginatorMessages)) {
                     mainHandler.post {
                         stopForegroundCompat(true)
                         stopSelf()
                     }
                 }
             }
        } catch (t: Exception) {
            Logger.logThrowable(t)
            stopForegroundCompat(true)
            stopSelf()
        }

        // START_NOT_STICKY keeps the system from recreating the service after it is killed unless
        // commands are still pending.
        return Service.START_NOT_STICKY
    }
}
