package com.dormezo.caller_id

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import app.contacts.util.PhoneNumbers
import app.display.ThemedLayoutInflater
import app.prefs.AppSettings
import com.dormezo.activities.after_call.AfterCallActivity
import com.dormezo.job_task.ReportCallEndedParamsTask
import com.dormezo.missed_call_assistant.MissedCallAssistant
import com.dormezo.services.ICEDuringCallService
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.SystemAlertWindowPermissionUtil
import logging.Logger

/**
 * Runs one phone call at a time: blocking, the local and server lookups, persisting and the
 * after-call screen. Subclasses only show (or do not show) the caller's data.
 * Public methods are called on the main thread; lookups run on the io executor.
 */
@SuppressLint("MissingPermission")
abstract class BaseICEManager(protected val context: Context) {

    protected val inflater: LayoutInflater = ThemedLayoutInflater.create(context, R.style.AppTheme_Material)

    /** The call being handled; a new call replaces it. */
    protected var stateHandler: ICEContactStateHandler? = null
        private set

    /** True when ICECallScreeningService already stored this call. */
    private var persisted = false

    @UiThread
    fun onIncomingCall(phoneNumber: String?) {
        val parsedPhone = phoneNumber?.let { PhoneNumbers.parse(it) }
        // ICECallScreeningService may already have looked this call up (key "" for private numbers)
        val screeningKey = parsedPhone?.normalizedNumber ?: ""
        val screening = ICEDuringCallService.CONVERSATION_DATA_CACHE[screeningKey]
        // used once: a later call from the same number is looked up again
        ICEDuringCallService.CONVERSATION_DATA_CACHE.remove(screeningKey)
        val handler = screening?.iceContactStateHandler
            ?: ICEContactStateHandler(context, parsedPhone, phoneNumber, false)
        stateHandler = handler
        // the screening service stores blocked private numbers itself
        persisted = screening != null && parsedPhone == null
        onIncomingCallStarted(phoneNumber)

        val screenedBlock = screening?.blockParams
        if (screenedBlock != null) {
            onCallBlocked(handler, screenedBlock, screening.contact)
            return
        }

        val blocker = Blocker(context)
        if (parsedPhone == null) {
            // private number: only the block rule applies, there is nothing to look up
            val blockParams = if (phoneNumber.isNullOrBlank()) blocker.blockPrivateNumberIfNeeded() else null
            if (blockParams != null) {
                handler.setBlocked(blockParams)
                onCallBlocked(handler, blockParams, null)
            }
            return
        }

        SyncExecutors.ioExecutor.execute {
            val localContact = handler.fetchLocalContact()
            val localBlock = blocker.blockSpammerIfNeeded(parsedPhone, localContact)
            post(handler) {
                if (localBlock != null) {
                    handler.setBlocked(localBlock)
                    onCallBlocked(handler, localBlock, localContact)
                } else {
                    onLocalContactFetchedIncoming(localContact, handler.isCallFinished, handler.recentCallTimeForPhoneNumberInMs)
                }
            }
            if (localBlock != null || !isAllowedToSearchForPersonDetailsViaServer(localContact))
                return@execute

            val remoteContact = handler.fetchRemoteContact(ICEContactFetcher.CallerIdAction.INCOMING_CALL)
            val remoteBlock = blocker.blockSpammerIfNeeded(parsedPhone, remoteContact)
            post(handler) {
                if (remoteBlock != null) {
                    handler.setBlocked(remoteBlock)
                    onCallBlocked(handler, remoteBlock, remoteContact)
                } else {
                    onRemoteContactFetchedIncoming(remoteContact, handler.contact, handler.isCallFinished, handler.callType)
                }
            }
        }
    }

    @UiThread
    fun onOutgoingCall(phoneNumber: String?) {
        val parsedPhone = phoneNumber?.let { PhoneNumbers.parse(it) }
        val handler = ICEContactStateHandler(context, parsedPhone, phoneNumber, true)
        stateHandler = handler
        persisted = false
        onOutgoingCallStarted(phoneNumber)
        if (parsedPhone == null)
            return

        SyncExecutors.ioExecutor.execute {
            val localContact = handler.fetchLocalContact()
            post(handler) {
                onLocalContactFetchedOutgoing(localContact, handler.isCallFinished, handler.recentCallTimeForPhoneNumberInMs)
            }
            if (!isAllowedToSearchForPersonDetailsViaServer(localContact))
                return@execute

            val remoteContact = handler.fetchRemoteContact(ICEContactFetcher.CallerIdAction.OUTGOING_CALL)
            post(handler) {
                onRemoteContactFetchedOutgoing(remoteContact, handler.contact, handler.isCallFinished)
            }
        }
    }

    @UiThread
    fun onOffHook(isOutgoingCall: Boolean) {
        val handler = stateHandler ?: return
        // Outgoing calls go off-hook when dialing, so only an incoming call is answered here.
        if (isOutgoingCall || handler.isOutgoingCall)
            return
        handler.state = ICEContactStateHandler.ConversationState.SPEAKING
        onIncomingCallAnswered()
    }

    @UiThread
    fun onPhoneCallFinished() {
        val handler = stateHandler ?: return
        if (handler.isCallFinished)
            return
        handler.setCallFinished()
        removeUI()
        // a missed incoming call may get the assistant's auto-reply SMS
        val missedNumber = handler.phoneNumberEx?.normalizedNumber
        if (handler.isMissedIncomingCall && !handler.isBlocked && !missedNumber.isNullOrBlank()) {
            @SuppressLint("MissingPermission")
            MissedCallAssistant.queueAutoReply(context, missedNumber)
        }

        val persist = !persisted
        SyncExecutors.ioExecutor.execute {
            // The call may end before the lookup did; the local data decides the after-call screen.
            if (handler.phoneNumberEx != null)
                handler.fetchLocalContact()
            val contact = handler.contact

            // answered incoming calls from reported numbers report their duration
            if (!handler.isOutgoingCall && !handler.isMissedIncomingCall && contact.reportedAsSpam > 0) {
                ReportCallEndedParamsTask(contact.calledNumber, handler.callDuration).schedule(context)
            }

            if (persist)
                handler.persistAsync()

            if (handler.shouldShowAfterCall == true && !handler.isBlocked && !contact.contactPhoneNumber.isNullOrEmpty()) {
                SyncExecutors.mainHandler.post { startAfterCall(contact, handler.callType) }
            }
        }
    }

    @UiThread
    private fun startAfterCall(contact: ICEContact, callType: ICEContactStateHandler.CallType) {
        try {
            val intent = AfterCallActivity.prepareIntent(context, contact, callType, null)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger.logThrowable(e)
        }
    }

    @UiThread
    private fun onCallBlocked(handler: ICEContactStateHandler, blockParams: Blocker.BlockParams, contact: ICEContact?) {
        if (blockParams.blockMethod == Blocker.BlockMethod.MUTE)
            onMutedBlock(contact ?: handler.contact, handler.recentCallTimeForPhoneNumberInMs)
        else
            onBlocked()
    }

    /**
     * Runs the action on the main thread, unless another call has replaced this one meanwhile.
     */
    @WorkerThread
    private fun post(handler: ICEContactStateHandler, action: () -> Unit) {
        SyncExecutors.mainHandler.post {
            if (stateHandler === handler)
                action()
        }
    }

    @UiThread
    protected abstract fun onIncomingCallStarted(originalNumber: String?)

    @UiThread
    protected abstract fun onOutgoingCallStarted(originalNumber: String?)

    @UiThread
    protected abstract fun onLocalContactFetchedIncoming(localContact: ICEContact, isCallFinished: Boolean, recentCallTimeForPhoneNumberInMs: Long?)

    @UiThread
    protected abstract fun onRemoteContactFetchedIncoming(remoteContact: ICEContact, mergedContact: ICEContact, isCallFinished: Boolean, callType: ICEContactStateHandler.CallType)

    @UiThread
    protected abstract fun onLocalContactFetchedOutgoing(localContact: ICEContact, isCallFinished: Boolean, recentCallTimeForPhoneNumberInMs: Long?)

    @UiThread
    protected abstract fun onRemoteContactFetchedOutgoing(remoteContact: ICEContact, mergedContact: ICEContact, isCallFinished: Boolean)

    /** The call was blocked by muting the ringer; it still rings silently. */
    @UiThread
    protected abstract fun onMutedBlock(contact: ICEContact, recentCallTimeForPhoneNumberInMs: Long?)

    /** The call was disconnected. */
    @UiThread
    protected abstract fun onBlocked()

    @UiThread
    protected abstract fun onIncomingCallAnswered()

    @UiThread
    protected abstract fun removeUI()

    protected open fun finalize() {
    }

    companion object {
        /**
         * Call UI (overlays, and the after-call screen started from the background) needs the
         * overlay permission.
         */
        @JvmStatic
        fun isAllowedToShowUiForPhoneCalls(context: Context): Boolean =
            SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(context)

        /**
         * Address-book contacts are looked up on the server only when caller ID for device
         * contacts is on.
         */
        @JvmStatic
        fun isAllowedToSearchForPersonDetailsViaServer(localContact: ICEContact): Boolean =
            !localContact.isDeviceContact || AppSettings.isDuringCallDeviceContactsEnabled()
    }
}
