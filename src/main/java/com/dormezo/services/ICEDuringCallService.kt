/*
 * Tracks one phone call at a time as a foreground service and shows a floating call-recorder
 * bubble while the call lasts. Telephony call-state and service-state callbacks, plus END_CALL and
 * CALL_ENDED events from the EventBus, feed handleCallState. That method moves its own CallState
 * machine and informs the caller-id manager, the missed-call assistant and the bubble. Recording
 * goes from startRecording (permission check, temp file) to finishRecording (rename, metadata,
 * database record, notification), with file work on an io thread and UI updates back on the main
 * thread. callState, phoneNumber, networkState, pollingEnabled and recordingRequested are shared
 * between these paths, and the service stops itself when the call goes idle, a close command
 * arrives, or it is restarted without an intent.
 */
package com.dormezo.services

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PointF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import android.widget.Toast

import androidx.annotation.UiThread
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService

import com.google.gson.GsonBuilder
import com.dormezo.activities.permission_dialog.PermissionDialogActivity
import com.dormezo.activities.phone_call_recording_list.PhoneCallRecordingListActivity
import com.dormezo.broadcast_receivers.PhoneBroadcastReceiver
import com.dormezo.caller_id.EventTypes
import com.dormezo.caller_id.events.CallEndedEvent
import com.dormezo.entities.MediaPhoneCallRecordingMetadata
import com.dormezo.general.enums.NotificationType
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.listeners.PhoneCallRecordNotificationBroadcastReceiver
import com.dormezo.missed_call_assistant.MissedCallAssistant
import com.dormezo.syncmeapp.R
import com.dormezo.utils.FilesPaths
import com.dormezo.utils.TimedLruCache
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.media_metadata.MediaMetaData

import app.event.AppEventType
import app.callerid.IceManagerWrapper
import callrecording.CallRecordingRepository
import calls.CallType
import app.contacts.ContactCache
import app.display.VisibilityState
import app.events.AppEvent
import app.events.EventBus
import logging.Logger
import me.sync.phone_call_recording_floating_view.RecordingFloatingView
import me.sync.phone_call_recording_library.core.RecordingConfiguration
import app.model.CallRecord
import app.contacts.util.NotificationChannels
import app.contacts.util.isChannelEnabled
import permissions.PermissionGroup
import permissions.PermissionHelper
import permissions.RoleType
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.prefs.RemoteConfigPrefs
import app.source.CallRecorder
import recording.RecordingFactory
import app.report.CrashReporter
import app.monitor.ObserverCallbacks
import app.util.stopForegroundCompat

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.EnumSet

class ICEDuringCallService : LifecycleService() {

    companion object {

        /**
         * Process-wide flag, set true at the end of onStartCommand and false in onDestroy. start()
         * uses it to pick between startService and startForegroundService, and onStartCommand uses
         * it to post the foreground notification and register the telephony listener only on the
         * first command.
         */
        private var serviceRunning = false
        /**
         * Lives in the companion object, so the cache belongs to the process rather than to one
         * service instance and survives the service being stopped and recreated.
         */
        val CONVERSATION_DATA_CACHE = TimedLruCache<String, ICECallScreeningService.ScreeningResult>(1, 10000L)


        /**
         * The same set is checked before recording, passed to PermissionDialogActivity, and
         * checked again when that dialog exits.
         */
        private val requiredPermissions: EnumSet<PermissionGroup> =
            EnumSet.of(PermissionGroup.MICROPHONE, PermissionGroup.AUDIO_FILES_OR_STORAGE)

        /**
         * When the service is not running, startForegroundService obliges it to call
         * startForeground soon after; onStartCommand does that in its !serviceRunning branch.
         * Later commands use plain startService, because the service is already in the foreground.
         */
        @UiThread
        fun start(context: Context, intent: Intent) {
            if (serviceRunning)
                context.startService(intent)
            else
                ContextCompat.startForegroundService(context, intent)
        }

        @UiThread
        fun startService(context: Context, intent: Intent) = start(context, intent)
    }

    /**
     * The service's own view of the call, which is richer than TelephonyManager's three states.
     * OUTGOING is set only by onStartCommand from the intent extra, before the phone goes
     * off-hook. handleCallState moves between the other values.
     */
    enum class CallState {
        IDLE,
        OUTGOING,
        RINGING_INCOMING,
        DURING_INCOMING_CALL,
        RINGING_OR_DURING_OUTGOING_CALL
    }

    /**
     * Maps the platform's integer ServiceState constants to names so handleCallState can compare
     * them. UNKNOWN means no reading has been taken yet; Int.MIN_VALUE is its logValue.
     */
    private enum class ServiceState2(val logValue: Int) {
        UNKNOWN(Int.MIN_VALUE),
        STATE_IN_SERVICE(ServiceState.STATE_IN_SERVICE),
        STATE_OUT_OF_SERVICE(ServiceState.STATE_OUT_OF_SERVICE),
        STATE_EMERGENCY_ONLY(ServiceState.STATE_EMERGENCY_ONLY),
        STATE_POWER_OFF(ServiceState.STATE_POWER_OFF),

        ;

        companion object {
            /**
             * Linear scan of all entries. For example, fromState(ServiceState.STATE_POWER_OFF)
             * returns STATE_POWER_OFF, while any integer matching no logValue, say 42, falls
             * through to UNKNOWN.
             */
            fun fromState(value: Int): ServiceState2 {
                for (state in ServiceState2.values()) {
                    if (state.logValue == value)
                        return state
                }
                return UNKNOWN
            }
        }
    }

    /**
     * The listeners further down call EventBus directly; both names refer to the same object, so
     * registering through one and unregistering through the other pairs up.
     */
    private val eventDispatcher = EventBus

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted once, 1000 ms after polling is enabled, and it does not repost itself, so each enable
     * yields at most one check.
     */
    private val pollRunnable = Runnable { checkCallerIdBug() }

    /**
     * Written by onServiceStateChanged. If it is still UNKNOWN when handleCallState runs, that
     * method reads it directly on Android O and later.
     */
    private var networkState: ServiceState2 = ServiceState2.UNKNOWN
    private var pollingEnabled = false

    /**
     * Idempotent: repeating the current value does nothing, so the runnable is never queued twice.
     * pollingEnabled is not cleared when the runnable fires. After the check has run, a second
     * enable stays a no-op until something disables polling first.
     */
    @UiThread
    private fun setPollingEnabled(enabled: Boolean) {
        if (pollingEnabled == enabled) {
            return
        }

        pollingEnabled = enabled

        if (enabled) {
            handler.postDelayed(pollRunnable, 1000)
        } else {
            handler.removeCallbacks(pollRunnable)
        }
    }

    /**
     * Runs only if no idle state or other transition disabled polling within the 1000 ms delay. On
     * Android P and later it only records an analytics event. Below P it clears the call-reject
     * flag, which handleCallState sets to true when an incoming call goes idle while polling is
     * still enabled.
     */
    private fun checkCallerIdBug() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            analytics.trackCallerIdThemeEvent(AnalyticsService.CallerIdThemeEvent.DETECTED_POSSIBLE_BUG_OF_REPORTING_FAILED_CALL_REJECTION_ON_ANDROID_P)
        } else {
            RemoteConfigPrefs.setCallReject(false)
        }
    }

    /**
     * These lateinit fields are set in onCreate. Nothing may touch them before that, including the
     * phone-state listener, which is registered only in onStartCommand.
     */
    private lateinit var telephonyManager: TelephonyManager
    private lateinit var iceManager: IceManagerWrapper
    private lateinit var floatingUi: RecordingFloatingView
    private lateinit var phoneCallRecorder: CallRecorder
    private val analytics = AnalyticsService

    /**
     * IDLE again after every finished call, because the service stops itself then and onDestroy
     * resets it.
     */
    private var callState = ICEDuringCallService.CallState.IDLE
    /**
     * Holds the last non-blank number seen from the intent, the telephony callback, a CALL_ENDED
     * event or PhoneBroadcastReceiver. It is read by the ice manager, the missed-call assistant
     * and the recording metadata.
     */
    private var phoneNumber: String? = null
    /**
     * True while a finished recording is being saved. It keeps the recorder's Idle emission from
     * resetting the bubble out of SAVING before the save completes.
     */
    private var recordingRequested = false

    private val phoneStateListener = object : PhoneStateListener() {
        @SuppressLint("MissingPermission")
        @Suppress("DEPRECATION")
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            super.onCallStateChanged(state, phoneNumber)

            // The state argument is ignored in favour of telephonyManager.callState, so
            // handleCallState sees the manager's current state at callback time. A null or blank
            // number here never overwrites a stored one.
            handleCallState(telephonyManager.callState, phoneNumber)
        }

        @Suppress("DEPRECATION")
        override fun onServiceStateChanged(serviceState: ServiceState) {
            super.onServiceStateChanged(serviceState)

            // Every service-state change overwrites networkState. handleCallState consults it only
            // when an outgoing call goes off-hook or idle.
            networkState = ServiceState2.fromState(serviceState.state)
        }
    }

    @SuppressLint("MissingPermission", "CheckResult")
    @UiThread
    private fun showFloatingRecorderButton(isOutgoingCall: Boolean) {
        if (!AppSettings.isPhoneCallRecordingEnabled()) {
            return
        }
        if (!RecordingFactory.isNotWifiCall(this@ICEDuringCallService)) {
            return
        }

        // One runnable is shared by the manual tap and both auto-record paths, so all three go
        // through the same permission check in startRecording.
        val startRecordingTask = Runnable {
            startRecording(isOutgoingCall)
        }

        floatingUi.listener = object : RecordingFloatingView.FloatingViewListener {
            override fun onStartRecording() {
                startRecordingTask.run()
                analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__REQUESTED_TO_START_RECORDING)
            }

            override fun onDragReleased(where: RecordingFloatingView.DraggingZone) {
                // DISABLE hides the bubble, saves any recording and also turns recording off in
                // settings for later calls. DISMISS only hides and saves. Any other zone leaves
                // everything as it is.
                when (where) {
                    RecordingFloatingView.DraggingZone.DISABLE -> {
                        analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__DRAGGED_BUBBLE_TO_DISABLE_RECORDING)
                        stopRecordingUi()
                        AppSettings.setPhoneCallRecordingEnabled(false)
                    }
                    RecordingFloatingView.DraggingZone.DISMISS -> {
                        analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__DRAGGED_BUBBLE_TO_DISMISS)
                        stopRecordingUi()
                    }
                    else -> {
                    }
                }
            }

            override fun getPosition(): PointF? {
                return AppPreferences.floatingViewPosition
            }

            override fun onPositionChanged(xPercentage: Float, yPercentage: Float) {
                AppPreferences.setFloatingViewPosition(xPercentage, yPercentage)
            }

            override fun onStopRecording() {
                // SAVING is shown before finishRecording because the rename and database work run
                // asynchronously. updateRecordingState(false) later returns the bubble to IDLE.
                floatingUi.viewState = RecordingFloatingView.ViewState.SAVING
                finishRecording()
            }
        }

        floatingUi.show()

        analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__FLOATING_CALL_RECORDER_BUTTON_SHOWN)
        // Auto-recording needs both the setting and full premium. An unknown number, or
        // auto-recording of contacts being allowed, starts recording right away. Otherwise the
        // number is looked up on an io thread, and recording starts only for non-contacts.
        if (AppSettings.isAutomaticPhoneCallRecordingEnabled() && PremiumFeatures.isFullPremium()) {
            val phoneNumber = phoneNumber
            if (phoneNumber.isNullOrBlank() || AppSettings.isAutoRecordContactsEnabled()) {
                analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__STARTED_AUTO_RECORDING)
                startRecordingTask.run()
            } else {
                // check if phone no exists on local address book
                Single.create<Boolean> {
                    checkPhoneNumberInContacts(phoneNumber, it)
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : ObserverCallbacks<Boolean> {
                        override fun onSuccess(foundPhoneNumberOnAddressBook: Boolean) {
                            // Re-checked on the main thread after the lookup. If the user already
                            // started recording (viewState not IDLE) or the bubble was dismissed
                            // (window not SHOWN) meanwhile, auto-recording is skipped.
                            if (!foundPhoneNumberOnAddressBook && floatingUi.viewState == RecordingFloatingView.ViewState.IDLE) {
                                if (floatingUi.windowState == VisibilityState.SHOWN) {
                                    analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__STARTED_AUTO_RECORDING)
                                    startRecordingTask.run()
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Missing permissions are requested first: the bubble is hidden and exitDialogListener is
     * registered. When the dialog exits, that listener shows the bubble again and, if the
     * permissions were granted, re-enters this method through the listener's onStartRecording.
     */
    private fun startRecording(outgoingCall: Boolean) {
        // recording needs the microphone and storage permissions; ask for them first if missing
        val grantedRequestPermissions = PermissionHelper.hasAllGroupPermissions(this@ICEDuringCallService, requiredPermissions)
        if (!grantedRequestPermissions) {
            eventDispatcher.register(exitDialogListener, AppEventType.EXITED_PERMISSION_DIALOG_ACTIVITY)
            floatingUi.hide()
            startActivity(
                PermissionDialogActivity.createIntent(
                    this@ICEDuringCallService,
                    systemAlertPermissionRequired = false,
                    permissionGroups = requiredPermissions
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            return
        }

        // RECORDING is set before the recorder starts, so the bubble reflects the request
        // immediately. The recorder's observer in onCreate switches it back to IDLE if preparing
        // or starting fails.
        floatingUi.viewState = RecordingFloatingView.ViewState.RECORDING
        val tmpFile =
            FilesPaths.PHONE_CALL_RECORDING_TEMP_AUDIO.getFile(this@ICEDuringCallService, true)
        // Audio goes to a temporary file first. finishRecording later renames it to the final
        // recording path.
        phoneCallRecorder.startRecording(tmpFile.absolutePath, outgoingCall)
    }

    @UiThread
    private fun stopRecordingUi() {
        floatingUi.hide()
        finishRecording()
    }

    @UiThread
    private fun updateRecordingState(recording: Boolean) {
        recordingRequested = recording
        if (!recording) {
            if (phoneCallRecorder.state.value == CallRecorder.RecorderState.Idle) {
                floatingUi.viewState = RecordingFloatingView.ViewState.IDLE
            }
        }
    }

    @SuppressLint("CheckResult")
    @UiThread
    private fun finishRecording() {
        // The state is captured before stopRecording, which changes it. This snapshot decides
        // whether the stop and too-small analytics events are sent.
        val currentState = phoneCallRecorder.state.value
        val recorded = phoneCallRecorder.stopRecording()
        if (recorded == null) {
            return
        }

        val wasRecording = currentState is CallRecorder.RecorderState.Recording

        if (wasRecording) {
            AnalyticsService.trackPhoneCallRecordingEvent(
                AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__STOPPED_RECORDING,
                value = recorded.duration
            )
        }

        val recordedFile = File(recorded.filePath)

        if (!recordedFile.exists()) {
            analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__FOUND_ERROR_WHILE_STOPPING_TO_RECORD__FILE_NOT_FOUND)
        } else if (recordedFile.length() <= 32) {//at least 32 bytes
            if (wasRecording) {
                analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__FOUND_ERROR_WHILE_STOPPING_TO_RECORD__FILE_TOO_SMALL)
            }
            recordedFile.delete()
        } else {
            val callRecordsManager = CallRecordingRepository.callRecordsManager

            // Copied to a local before switching to the io thread, so the saved record keeps the
            // number known at stop time even if onDestroy clears the field meanwhile.
            val phoneNumber = phoneNumber
            val callType = if (recorded.isOutgoingCall) CallType.OUTGOING else CallType.INCOMING
            // Set before the async save so the recorder's Idle emission in onCreate's observer
            // does not move the bubble out of SAVING. Both the success and error paths clear it
            // again.
            updateRecordingState(true)

            // Shared by a failed rename and any error thrown in the pipeline. It clears the saving
            // flag, tracks the failure and shows a toast on the main thread.
            val errorAction = Runnable {
                updateRecordingState(false)
                analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__FOUND_ERROR_WHILE_STOPPING_TO_RECORD__FAILED_TO_RENAME)
                Toast.makeText(
                    applicationContext,
                    R.string.call_recording__failed_to_save_recorded_file,
                    Toast.LENGTH_SHORT
                ).show()
            }

            Observable.fromCallable {
                val file = FilesPaths.PHONE_CALL_RECORDING_AUDIO.getFile(
                    this@ICEDuringCallService,
                    true
                )
                // A failed rename leaves the temp file in place and ends in errorAction, and no
                // database record is written.
                val success = recordedFile.renameTo(file)
                if (!success) {
                    return@fromCallable null
                }

                // A metadata write failure is only tracked. The recording is still saved and the
                // notification still posted.
                if (recorded.isMetaDataSupported) {
                    try {
                        val gson = GsonBuilder().create()
                        val customData = gson.toJson(
                            MediaPhoneCallRecordingMetadata(
                                phoneNumber,
                                recorded.startTime,
                                recorded.duration,
                                callType
                            )
                        )
                        MediaMetaData.writeSynopsis(file.absolutePath, customData)
                    } catch (e: Exception) {
                        analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__FOUND_ERROR_WHILE_SAVING_METADATA)
                    }
                }

                val callRecord =
                    CallRecord(0, phoneNumber, file.absolutePath, recorded.startTime, recorded.duration, callType)
                val recordingSource = AppSettings.getPhoneCallRecordingAudioSource(this@ICEDuringCallService)
                // blockingGet is used because this already runs on an io thread. The io work waits
                // for the record id, and the configured maximum number of recordings is passed
                // along with the save.
                val recordId = callRecordsManager.saveRecord(
                    callRecord,
                    AppSettings.getMaxPhoneCallRecordings(),
                    recordingSource
                ).blockingGet()
                // Id and final path travel together to the main thread, where they become the
                // notification's delete-action extras.
                return@fromCallable recordId to file.absolutePath
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it != null) {
                        updateRecordingState(false)
                        showRecordingNotification(it.first, it.second)
                    } else {
                        errorAction.run()
                    }
                }, {
                    Logger.logThrowable(it)
                    errorAction.run()
                })
        }
    }

    @UiThread
    private fun showRecordingNotification(callRecordId: Long, filePath: String) {
        val channelId = getString(R.string.channel_id__phone_call_recording)
        val notificationManager = NotificationChannels.notificationManager(this@ICEDuringCallService)
        if (!notificationManager
                .isChannelEnabled(channelId)
        ) {
            return
        }

        val builder = NotificationChannels.createBuilder(this@ICEDuringCallService, channelId).apply {
            setSmallIcon(R.drawable.ic_notification_recording_icon) // mandatory
        }

        val title = getString(R.string.notification__call_recorded__title)
        val desc = getString(R.string.notification__call_recorded__desc)
        val id = NotificationType.CALL_RECORDED.id

        val callRecordingsIntent = PhoneCallRecordingListActivity.withPreviousScreen(
            Intent(this@ICEDuringCallService, PhoneCallRecordingListActivity::class.java),
            PhoneCallRecordingListActivity.PreviousScreen.RECORDING_NOTIFICATION
        ).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code and
        // kind. The delete action therefore always carries the latest record's id and file path.
        val pendingIntent = PendingIntent.getActivity(
            this@ICEDuringCallService,
            id,
            callRecordingsIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = builder
            .setContentTitle(title)
            .setTicker(title)
            .setContentText(desc)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .addAction(
                R.drawable.contacts_ic_delete, getString(R.string.notification__call_recorded__action_delete), PendingIntent.getBroadcast(
                    this@ICEDuringCallService,
                    id,
                    Intent(this@ICEDuringCallService, PhoneCallRecordNotificationBroadcastReceiver::class.java)
                        .putExtra("EXTRA_CALL_RECORD_ID", callRecordId)
                        .putExtra("EXTRA_CALL_RECORD_FILE_PATH", filePath),
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .build()

        notificationManager
            .notify(id, notification)
    }

    /**
     * Called inside Single.create on an io thread and emits true when the contact cache finds any
     * contact for the number.
     */
    private fun checkPhoneNumberInContacts(phoneNum: String, resultAction: SingleEmitter<Boolean>) {
        val contact = ContactCache.loadContactByPhone(phoneNum, false)
        resultAction.onSuccess(contact != null)
    }

    /**
     * Treats a CALL_ENDED event as the phone going idle and passes along the event's number. A
     * blank number leaves the stored one untouched.
     */
    private fun onCallEnded(event: AppEvent) {
        val associatedPhoneNumber: String? =
            (event as CallEndedEvent).associatedPhoneNumber
        handleCallState(TelephonyManager.CALL_STATE_IDLE, associatedPhoneNumber)
    }

    /**
     * Saves any recording and hides the bubble before leaving the foreground. Each platform call
     * is wrapped in runCatching so an exception from one does not skip the next.
     */
    private fun stopServiceSafely() {
        stopRecordingUi()
        runCatching {
            stopForegroundCompat(true)
        }
        runCatching {
            stopSelf()
        }
    }

    @SuppressLint("MissingPermission")
    fun handleCallState(state: Int, phoneNumber: String?) {
        // Fallback for when no onServiceStateChanged callback has arrived yet; the direct read is
        // available only on Android O and later.
        if (networkState == ServiceState2.UNKNOWN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val serviceState = telephonyManager.serviceState
                if (serviceState != null) {
                    networkState = ServiceState2.fromState(serviceState.state)
                }
            }
        }
        if (!phoneNumber.isNullOrBlank()) {
            this.phoneNumber = phoneNumber
        }

        // an incoming call ended while polling for a rejected call
        if (state == TelephonyManager.CALL_STATE_IDLE && (callState == ICEDuringCallService.CallState.DURING_INCOMING_CALL || callState == ICEDuringCallService.CallState.RINGING_INCOMING)) {
            // True only if an END_CALL event armed polling during this incoming call and no
            // transition has cleared it since.
            if (pollingEnabled) {
                RemoteConfigPrefs.setCallReject(true)
            }
        }
        // Every idle state first disarms polling and drops all three listeners. A branch below
        // that continues the call, such as an outgoing call reported as idle, registers its
        // listeners again from this clean state.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            setPollingEnabled(false)
            eventDispatcher.unregisterTypes(endCallListener, EventTypes.END_CALL)
            eventDispatcher.unregisterTypes(callEndedListener, EventTypes.CALL_ENDED)
            eventDispatcher.unregisterTypes(exitDialogListener, AppEventType.EXITED_PERMISSION_DIALOG_ACTIVITY)

        }

        if ((state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_IDLE) && callState == ICEDuringCallService.CallState.OUTGOING) {
            // Outgoing call started
            if (networkState == ServiceState2.STATE_OUT_OF_SERVICE || networkState == ServiceState2.STATE_POWER_OFF || networkState == ServiceState2.STATE_EMERGENCY_ONLY) {
                // With no usable network, the outgoing call is reported and finished at once and
                // the service stops without showing the bubble.
                iceManager.onOutgoingCall(this@ICEDuringCallService, this@ICEDuringCallService.phoneNumber)
                iceManager.onPhoneCallFinished()
                stopServiceSafely()
                return
            }

            MissedCallAssistant.removePendingAsync(this@ICEDuringCallService, this@ICEDuringCallService.phoneNumber)
            // From here on, only an idle state ends the call, through the branch that handles
            // ended calls.
            callState = ICEDuringCallService.CallState.RINGING_OR_DURING_OUTGOING_CALL
            setPollingEnabled(false)

            eventDispatcher.register(endCallListener, EventTypes.END_CALL)
            eventDispatcher.register(callEndedListener, EventTypes.CALL_ENDED)
            iceManager.onOutgoingCall(this@ICEDuringCallService, this@ICEDuringCallService.phoneNumber)
            iceManager.onOffHook(true)
            showFloatingRecorderButton(true)
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && callState == ICEDuringCallService.CallState.RINGING_INCOMING) {
            // Incoming call started
            MissedCallAssistant.removePendingAsync(this@ICEDuringCallService, this@ICEDuringCallService.phoneNumber)
            callState = ICEDuringCallService.CallState.DURING_INCOMING_CALL
            setPollingEnabled(false)
            eventDispatcher.register(endCallListener, EventTypes.END_CALL)
            eventDispatcher.register(callEndedListener, EventTypes.CALL_ENDED)
            iceManager.onOffHook(false)
            showFloatingRecorderButton(false)
        } else if (state == TelephonyManager.CALL_STATE_RINGING && callState == ICEDuringCallService.CallState.IDLE) {
            MissedCallAssistant.removePendingAsync(this@ICEDuringCallService, this@ICEDuringCallService.phoneNumber)
            callState = ICEDuringCallService.CallState.RINGING_INCOMING
            setPollingEnabled(false)
            eventDispatcher.register(endCallListener, EventTypes.END_CALL)
            eventDispatcher.register(callEndedListener, EventTypes.CALL_ENDED)
            iceManager.onIncomingCall(this@ICEDuringCallService, this@ICEDuringCallService.phoneNumber)
            showFloatingRecorderButton(false)
        } else if (state == TelephonyManager.CALL_STATE_IDLE && callState != ICEDuringCallService.CallState.IDLE && callState != ICEDuringCallService.CallState.OUTGOING) {
            // an ongoing call has ended
            callState = ICEDuringCallService.CallState.IDLE
            setPollingEnabled(false)
            eventDispatcher.unregisterTypes(endCallListener, EventTypes.END_CALL)
            eventDispatcher.unregisterTypes(callEndedListener, EventTypes.CALL_ENDED)
            eventDispatcher.unregisterTypes(exitDialogListener, AppEventType.EXITED_PERMISSION_DIALOG_ACTIVITY)

            iceManager.onPhoneCallFinished()
            stopServiceSafely()
        } else if (state == TelephonyManager.CALL_STATE_IDLE && callState == ICEDuringCallService.CallState.IDLE) {
            // Used when the call was never seen ringing. Without the call-screening role, the
            // number captured by PhoneBroadcastReceiver fills a blank one.
            val thisPhone = this@ICEDuringCallService.phoneNumber
            if (thisPhone.isNullOrBlank() && !PermissionHelper.isRoleHeld(this@ICEDuringCallService, RoleType.ROLE_CALL_SCREENING)) {
                this@ICEDuringCallService.phoneNumber = PhoneBroadcastReceiver.lastPhoneNumber
            }

            MissedCallAssistant.removePendingAsync(this@ICEDuringCallService, this@ICEDuringCallService.phoneNumber)
            setPollingEnabled(false)

            eventDispatcher.unregisterTypes(endCallListener, EventTypes.END_CALL)
            eventDispatcher.unregisterTypes(callEndedListener, EventTypes.CALL_ENDED)
            eventDispatcher.unregisterTypes(exitDialogListener, AppEventType.EXITED_PERMISSION_DIALOG_ACTIVITY)

            // The ice manager hears about the call and its end together, and the service then
            // stops.
            iceManager.onIncomingCall(this@ICEDuringCallService, this@ICEDuringCallService.phoneNumber)
            iceManager.onPhoneCallFinished()
            stopServiceSafely()
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && callState == ICEDuringCallService.CallState.IDLE) {
            val thisPhone = this@ICEDuringCallService.phoneNumber
            if (thisPhone.isNullOrBlank() && !PermissionHelper.isRoleHeld(this@ICEDuringCallService, RoleType.ROLE_CALL_SCREENING)) {
                this@ICEDuringCallService.phoneNumber = PhoneBroadcastReceiver.lastPhoneNumber
            }
            MissedCallAssistant.removePendingAsync(this@ICEDuringCallService, this@ICEDuringCallService.phoneNumber)
            // An off-hook state with no prior ringing is treated as an incoming call already
            // answered, and the bubble is shown for an incoming call.
            callState = ICEDuringCallService.CallState.DURING_INCOMING_CALL
            setPollingEnabled(false)
            eventDispatcher.register(endCallListener, EventTypes.END_CALL)
            eventDispatcher.register(callEndedListener, EventTypes.CALL_ENDED)
            iceManager.onIncomingCall(this@ICEDuringCallService, this@ICEDuringCallService.phoneNumber)
            iceManager.onOffHook(false)
            showFloatingRecorderButton(false)
        }
    }

    /**
     * One-shot listener: it removes itself and any pending permission-dialog listener. While a
     * call is still tracked it arms the 1000 ms check, which the next idle state may cancel.
     */
    private val endCallListener = object : EventBus.EventListener2 {
        override fun onEventDispatched(event: AppEvent) {
            EventBus.unregisterTypes(this, EventTypes.END_CALL)
            EventBus.unregisterTypes(exitDialogListener, AppEventType.EXITED_PERMISSION_DIALOG_ACTIVITY)
            if (callState != CallState.IDLE) {
                setPollingEnabled(true)
            }
        }

    }

    /**
     * One-shot listener registered by startRecording. The bubble always reappears, but recording
     * restarts only when every required permission is now granted; otherwise the user must tap
     * again.
     */
    private val exitDialogListener = object : EventBus.EventListener2 {
        override fun onEventDispatched(event: AppEvent) {
            EventBus.unregisterTypes(this, AppEventType.EXITED_PERMISSION_DIALOG_ACTIVITY)
            floatingUi.show()
            if (PermissionHelper.hasAllGroupPermissions(this@ICEDuringCallService, requiredPermissions)) {
                floatingUi.listener?.onStartRecording()
            }
        }
    }

    private val callEndedListener = EventBus.EventListener2 {
        onCallEnded(it)
    }

    /**
     * Passes the change on so the bubble can adjust its position to the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        floatingUi.onConfigurationChanged(newConfig)
    }

    /**
     * Sets the lateinit fields before any command arrives. The audio source is read once here, so
     * the recorder and the analytics labels keep that source for this service instance even if the
     * setting changes.
     */
    override fun onCreate() {
        super.onCreate()

        telephonyManager = ContextCompat.getSystemService(applicationContext, TelephonyManager::class.java)!!
        iceManager = IceManagerWrapper(application)

        floatingUi = RecordingFloatingView(this)
        val audioSource = AppSettings.getPhoneCallRecordingAudioSource(this)
        phoneCallRecorder = RecordingFactory.createRecorder(
            this,
            RecordingConfiguration(audioSource)
        )
        // Observed with the service as lifecycle owner, so updates stop when the service is
        // destroyed. Idle resets the bubble only while no save is in progress, preparing and
        // recording show RECORDING, and each failure state resets it and shows a toast.
        phoneCallRecorder.state.observe(this) { state ->
            if (state is CallRecorder.RecorderState.Idle) {
                if (!recordingRequested) {
                    floatingUi.viewState = RecordingFloatingView.ViewState.IDLE
                }
            } else if (state is CallRecorder.RecorderState.PreparingToRecord) {
                floatingUi.viewState = RecordingFloatingView.ViewState.RECORDING
            } else if (state is CallRecorder.RecorderState.Recording) {
                floatingUi.viewState = RecordingFloatingView.ViewState.RECORDING
            } else if (state is CallRecorder.RecorderState.PrepareFailed
                || state is CallRecorder.RecorderState.RecorderError
                || state is CallRecorder.RecorderState.RecordingFailed
            ) {
                floatingUi.viewState = RecordingFloatingView.ViewState.IDLE
                Toast.makeText(
                    this,
                    R.string.call_recording__failed_to_start_recording,
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Each failure state also sends an analytics event labelled with its details and the
            // audio source. A recorder error is additionally logged to the crash reporter.
            if (state is CallRecorder.RecorderState.PrepareFailed) {
                analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__FAILED_TO_PREPARE_TO_RECORD, label = "Exception:${state.e} audioSource: ${audioSource.name}")
            } else if (state is CallRecorder.RecorderState.RecorderError) {
                val info = "what: ${state.what} extra: ${state.extra} audioSource: ${audioSource.name}"
                CrashReporter.log("ICEDuringCallService ${AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__ERROR_WHILE_RECORDING} info: $info")
                analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__ERROR_WHILE_RECORDING, label = info)
            } else if (state is CallRecorder.RecorderState.RecordingFailed) {
                analytics.trackPhoneCallRecordingEvent(AnalyticsService.PhoneCallRecordingEvent.DURING_CALL__FAILED_TO_START_RECORDING, label = "Exception:${state.e} audioSource: ${audioSource.name}")
            }
        }
    }

    override fun onDestroy() {
        // Any recording still running is stopped here without being saved. Saving happens only
        // through finishRecording, which stopServiceSafely calls before stopSelf.
        super.onDestroy()

        setPollingEnabled(false)

        phoneCallRecorder.stopRecording()
        iceManager.quit()

        eventDispatcher.unregisterTypes(endCallListener, EventTypes.END_CALL)
        eventDispatcher.unregisterTypes(exitDialogListener, AppEventType.EXITED_PERMISSION_DIALOG_ACTIVITY)
        eventDispatcher.unregisterTypes(callEndedListener, EventTypes.CALL_ENDED)

        callState = ICEDuringCallService.CallState.IDLE
        phoneNumber = null
        // Clearing the flag makes the next start() use startForegroundService, and the next first
        // command post the notification and listen again.
        serviceRunning = false
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    @SuppressLint("MissingPermission", "InlinedApi")
    @UiThread
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // A null intent is treated as a restart with nothing to track, so the service stops.
        if (intent == null) {
            stopServiceSafely()
            return START_NOT_STICKY
        }

        val outgoing = intent.getBooleanExtra("EXTRA_IS_OUTGOING_CALL", false)
        // Overwritten on every command, even with null. Blank values from later telephony
        // callbacks do not replace it.
        phoneNumber = intent.getStringExtra("EXTRA_PHONE_NUMBER")
        val closeCommand = intent.getBooleanExtra("EXTRA_REQUEST_TO_CLOSE_SERVICE", false)
        // Sent by the notification's cancel action below and handled before anything else, so it
        // works whether or not the service is running.
        if (closeCommand) {
            eventDispatcher.unregisterTypes(endCallListener, EventTypes.END_CALL)
            setPollingEnabled(false)
            stopServiceSafely()
            return START_NOT_STICKY
        }

        if (!serviceRunning) {
            // On the first command without the call-screening role, the number from
            // PhoneBroadcastReceiver replaces the one taken from the intent.
            if (!PermissionHelper.isRoleHeld(this, RoleType.ROLE_CALL_SCREENING)) {
                this@ICEDuringCallService.phoneNumber = PhoneBroadcastReceiver.lastPhoneNumber
            }

            // the service may have been started in the foreground, so it has to post its notification
            val notificationBuilder = NotificationChannels.createBuilderForRes(this, R.string.channel_id__caller_id)
                .setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
                .setContentTitle(getString(R.string.app_name))
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)

            val serviceIntent = Intent(this, ICEDuringCallService::class.java)
                .putExtra("EXTRA_REQUEST_TO_CLOSE_SERVICE", true)

            // The action sends the close command back to this service. FLAG_ONE_SHOT lets this
            // PendingIntent fire only once.
            val actionPendingIntent = PendingIntent.getService(
                this,
                1,
                serviceIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            notificationBuilder.addAction(
                0,
                getString(R.string.com_dormezo_dialog_option_cancel),
                actionPendingIntent
            )
            startForeground(NotificationType.DURING_CALL.id, notificationBuilder.build())
        }

        // OUTGOING is set before the telephony listener is registered below, so the first
        // call-state callback already sees an outgoing call. Only an IDLE state is promoted; a
        // tracked call keeps its state.
        if (outgoing && callState == ICEDuringCallService.CallState.IDLE) {
            callState = ICEDuringCallService.CallState.OUTGOING
        }

        if (!serviceRunning) {
            // Registered once per service instance and removed in onDestroy with LISTEN_NONE.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE or PhoneStateListener.LISTEN_SERVICE_STATE)
        }

        serviceRunning = true

        // START_NOT_STICKY: after the process is killed the system does not recreate the service
        // just to resume tracking.
        return START_NOT_STICKY
    }
}
