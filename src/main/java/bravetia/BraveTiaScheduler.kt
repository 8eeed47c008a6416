/*
 * Keeps a missed-call reminder alarm and its background worker in step with the reminder settings,
 * the phone-data permission and registration. `initialize` registers three triggers once: a
 * preference listener, an activity-start callback and a caller-id database observer. Each trigger
 * later re-runs `initialize` on the compute executor. When the reminder is enabled, `initialize`
 * reschedules the worker and, on its first enabled pass only, re-arms or fires the stored
 * reminder. When it is disabled, `initialize` cancels the worker, deletes the stored exact times
 * and cancels the alarm. Every alarm method builds its `PendingIntent` with the same request code
 * and receiver, and that shared identity is what lets the cancel call match what was set.
 */
package bravetia

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.CallerIdEntity
import com.dormezo.db.DBProvider
import com.dormezo.general.enums.NotificationType
import com.dormezo.job_task.missed_call_reminder.BraveTiaWorker
import com.dormezo.missed_call_reminder.BraveTiaBroadcastReceiver
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.AlarmManagerUtil
import missedcall.db.MissedCallExactTimeEntity
import app.monitor.BaseActivityCallbacks
import app.permissions.groups.PhoneDataGroup
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.prefs.SharedPrefsProvider
import app.util.DeviceUtils
import app.util.nowMillis
import app.util.runOnMainThread
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicBoolean

object BraveTiaScheduler {

    /**
     * Held in a field because SharedPreferences does not keep a strong reference to registered
     * listeners, so an otherwise unreferenced lambda could be collected and stop receiving
     * changes.
     */
    @Volatile
    private var preferenceListener : SharedPreferences.OnSharedPreferenceChangeListener? =
        null
    /**
     * Guards the one-time listener registration in `initialize`; it only ever goes from false to
     * true, so each trigger is registered at most once per process.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Set on the first enabled pass of `initialize` and not cleared by any code here, so that pass
     * is the only one that calls `showReminderNow(context, true)`.
     */
    private val alarmScheduled = AtomicBoolean(false)
    /**
     * Last caller-id timestamp acted on; it starts null, so the first non-null entry always
     * triggers a refresh.
     */
    private var savedRecentCallTimeStamp: Long? = null

    enum class TriggerSource {
        PeriodicOnLockScreen,
        ManualByUser
    }

    /**
     * Re-runs `initialize` whenever any activity starts, so a permission granted or revoked while
     * the app was away is picked up by `isReminderEnabled`.
     */
    class RefreshOnActivityStart(private val application: Application) : BaseActivityCallbacks() {
        override fun onActivityStarted(activity: Activity) {
            super.onActivityStarted(activity)
            // Sent to the compute executor because `initialize` is worker-thread code that reads
            // settings and the database.
            SyncExecutors.computeExecutor.execute(this::refreshReminder)
        }

        private fun refreshReminder() {
            initialize(application)
        }
    }

    /**
     * Persists the time before arming the alarm, so `showReminderIfFound` can later find and
     * re-arm it; the insert runs on the calling worker thread and the alarm call is posted to the
     * main thread.
     */
    private fun scheduleAlarmAfterDelay(timeToTrigger: Long, context: Context) {
        DBProvider.instance.database.braveTiaExactTimeDao.insert(MissedCallExactTimeEntity(0, timeToTrigger))
        runOnMainThread {
            setReminderAlarm(context, timeToTrigger)
        }
    }

    private fun setReminderAlarm(context: Context, time: Long) {
        // `FLAG_IMMUTABLE` supplies the mutability flag that newer Android versions require on
        // every `PendingIntent`.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            NotificationType.MISSED_CALL_REMINDER.id,
            Intent(
                context,
                BraveTiaBroadcastReceiver::class.java
            ),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        AlarmManagerUtil.setAlarm(context, time, pendingIntent)
    }

    private fun cancelReminderAlarm(context: Context) {
        // The `!!` throws if the alarm service can't be obtained.
        val alarmManager = ContextCompat.getSystemService(context.applicationContext, AlarmManager::class.java)!!
        // Same request code and receiver intent as the set paths, so `AlarmManager.cancel` matches
        // the alarm they registered.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            NotificationType.MISSED_CALL_REMINDER.id,
            Intent(
                context,
                BraveTiaBroadcastReceiver::class.java
            ),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
    }

    private fun onPreferenceChanged(
        context: Application,
        preferences: SharedPreferences,
        key: String?
    ) {
        val resources = context.resources
        val pref_enable_during_call_experience_key = resources.getString(R.string.com_dormezo_pref_enable_during_call_experience)
        val pref_show_missed_call_reminder_key = resources.getString(R.string.pref__show_missed_call_reminder)
        // Only two resource-defined keys and the registration key matter; any other key, including
        // a null key, is ignored.
        val isChangeInteresting =  when (key) {
            pref_enable_during_call_experience_key,pref_show_missed_call_reminder_key,"pref_is_registered" -> true
            else -> false
        }
        if (isChangeInteresting)
            // Moved off the listener's thread because `initialize` touches the database.
            SyncExecutors.computeExecutor.execute { refreshOnPreference(context) }
    }

    private fun refreshOnPreference(context: Application) {
        initialize(context)

    }

    /**
     * Drops observer callbacks when nothing new arrived; e.g. two callbacks that both see a
     * most-recent timestamp of 1000 refresh once, and a missing most-recent entry refreshes
     * nothing.
     */
    private fun onCallerIdChanged(context: Application) {
        val mostRecentCallerIdEntity = CallerIdDBManager.getMostRecentCallerIdEntity()
        if (mostRecentCallerIdEntity != null) {
            val timestamp = mostRecentCallerIdEntity.timestamp
            if (savedRecentCallTimeStamp == timestamp) {
                return
            }
            savedRecentCallTimeStamp = timestamp
            SyncExecutors.computeExecutor.execute { refreshOnCallerId(context) }
        }
    }

    private fun refreshOnCallerId(context: Application) {
        initialize(context)
    }

    /**
     * Settles the pending triggers for the given date and batch, then reschedules the worker.
     */
    private fun updateNextReminderDate(localDate: LocalDate,effectiveBatchingId: Long,application: Application) {
        val db = DBProvider.instance.database
        val pendingTriggerDao = db.braveTiaPendingTriggerDao
        val triggerCountDao = db.braveTiaTriggerCountDao

        triggerCountDao.processPendingTriggers(localDate, pendingTriggerDao, effectiveBatchingId)

        BraveTiaWorker.rescheduleForNextTime(application,true,null)
    }

    // Fires the reminder right away when due entries were removed, otherwise re-arms the next pending one.
    private fun showReminderIfFound(showNowIfFoundOld: Boolean, context: Context) {
        val result = DBProvider.instance.database.braveTiaExactTimeDao.popDueReminder(nowMillis())
        // With `showNowIfFoundOld` false, removed due entries never fire immediately; only the
        // remaining reminder, if any, is re-armed at its own timestamp.
        if (showNowIfFoundOld && (result.numberDeleted > 0)) {
            runOnMainThread { scheduleNowAlarm(context) }
        } else {
            val reminder = result.reminder
            if (reminder != null) {
                val timestamp = reminder.timestamp
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    NotificationType.MISSED_CALL_REMINDER.id,
                    Intent(
                        context,
                        BraveTiaBroadcastReceiver::class.java
                    ),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                AlarmManagerUtil.setAlarm(context, timestamp, pendingIntent)
            }
        }
    }

    /**
     * Arms the alarm at the current time, so the receiver runs as soon as the alarm manager
     * delivers it.
     */
    private fun scheduleNowAlarm(context: Context) {
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            NotificationType.MISSED_CALL_REMINDER.id,
            Intent(
                context,
                BraveTiaBroadcastReceiver::class.java
            ),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        AlarmManagerUtil.setAlarm(context, nowMillis(), pendingIntent)
    }

    @UiThread
    fun scheduleReminder(context: Context, timeToTrigger: Long) {
        // The database insert must not run on the UI thread, so the whole step is handed to the
        // compute executor.
        SyncExecutors.computeExecutor.execute { scheduleAlarmAfterDelay(timeToTrigger, context) }
    }

    @WorkerThread
    fun cancelReminderState(context: Context) {
        // Stored times are deleted first, so a later `showReminderIfFound` finds nothing to re-arm
        // after the alarm is cancelled.
        DBProvider.instance.database.braveTiaExactTimeDao.deleteAll()
        runOnMainThread { cancelReminderAlarm(context) }
    }

    // Registers the listeners once, then syncs the worker and the alarm with the current settings.
    @WorkerThread
    @Synchronized
    fun initialize(context: Application) : Boolean {
        // `@Synchronized` serialises whole calls, and the compare-and-set makes registration
        // happen once even if that changes.
        if (initialized.compareAndSet(false, true)) {
            // The listener is stored in the field before it is registered, so the preferences hold
            // a lambda that stays strongly reachable.
            preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, key -> onPreferenceChanged(context, preferences, key) }
            SharedPrefsProvider.getSharedPrefs(context).registerOnSharedPreferenceChangeListener(preferenceListener)
            context.registerActivityLifecycleCallbacks(RefreshOnActivityStart(context))
            CallerIdDBManager.getDao(CallerIdEntity::class.java).registerObserver { onCallerIdChanged(context) }
        }

        if (!isReminderEnabled(context)) {
            BraveTiaWorker.cancelScheduledWorker(context)
            cancelReminderState(context)
            return false
        } else {
            // The worker is rescheduled on every enabled call, not only on the first one.
            BraveTiaWorker.rescheduleForNextTime(context, false, null)
            // The plain read skips the atomic write on the common path, and the compare-and-set
            // lets only one caller through. Because this runs on a worker thread,
            // `showReminderNow` executes inline here.
            if (!alarmScheduled.get()) {
                if (alarmScheduled.compareAndSet(false, true)) {
                    showReminderNow(context, true)
                }
            }
            return true
        }
    }

    @WorkerThread
    fun isReminderEnabled(context: Context): Boolean {
        // Returns false if any one of these is missing: the permission, either of the two
        // settings, or registration.
        return if (!PhoneDataGroup.isAllowed(context)) {
            false
        } else if (!AppSettings.isDuringCallEnabledSetting() || !AppSettings.isShowBraveTiaEnabled() || !AppPreferences.isRegistered) {
            false
        } else {
            true
        }
    }

    @UiThread
    fun rescheduleForBatch(application: Application, pendingTriggeringPhonesBatchId: Long) {
        // The date is read on the calling thread, so the batch is processed for the day of the
        // call even if the task runs after midnight.
        val now = LocalDate.now()
        SyncExecutors.computeExecutor.execute { updateNextReminderDate(now, pendingTriggeringPhonesBatchId, application) }
    }

    @AnyThread
    fun showReminderNow(context: Context, showNowIfFoundOld: Boolean) {
        val r = Runnable { showReminderIfFound(showNowIfFoundOld, context) }
        // Database work can't run on the main thread; from any other thread the check runs
        // synchronously on the caller.
        if (DeviceUtils.isOnMainThread()) {
            SyncExecutors.computeExecutor.execute(r)
        } else {
            r.run()
        }
    }
}
