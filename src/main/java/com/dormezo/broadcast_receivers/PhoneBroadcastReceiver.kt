/*
 * Follows phone calls through outgoing-call and phone-state broadcasts, publishes the state in a
 * shared LiveData together with the last seen number, dispatches CallEvent and CallEndedEvent, and
 * starts ICEDuringCallService when a call begins from IDLE. Until initialized is set, onReceive
 * uses goAsync, and initAndHandle warms singletons on SyncExecutors.computeExecutor. It then runs
 * markInitializedAndHandle on the main thread before finishing the pending result. After that,
 * broadcasts go straight to handleCallAction on the main thread. callState, lastPhoneNumber and
 * initialized live in the companion, so all receiver instances share them.
 */
package com.dormezo.broadcast_receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.CallerIdEntity
import com.dormezo.caller_id.events.CallEndedEvent
import com.dormezo.caller_id.events.CallEvent
import com.dormezo.in_app_billing.InAppBillingManager
import com.dormezo.services.ICEDuringCallService
import com.dormezo.syncmecore.concurrency.SyncExecutors
import app.contacts.util.PhoneNumbers
import kotlin.concurrent.thread
import app.permissions.groups.PhoneDataGroup
import permissions.PermissionHelper
import permissions.RoleType
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.settings.RecordingPrefs
import app.util.runOnMainThreadBlocking

class PhoneBroadcastReceiver : BroadcastReceiver() {
    enum class CallState {
        OUTGOING_CALL, INCOMING_CALL, IDLE
    }

    @UiThread
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        if (action != Intent.ACTION_NEW_OUTGOING_CALL && action != TelephonyManager.ACTION_PHONE_STATE_CHANGED) {
            return
        }

        // initialized is written only on the main thread, in markInitializedAndHandle, and it is
        // read here on the main thread.
        if (initialized) {
            handleCallAction(context, action, intent)
        } else {
            // goAsync keeps the broadcast active until initAndHandle calls pendingResult.finish()
            // after the background warm-up and the handling.
            val pendingResult = goAsync()

            SyncExecutors.computeExecutor.execute { initAndHandle(pendingResult, context, this, action, intent) }
        }
    }

    @UiThread
    private fun handleCallAction(context: Context, action: String, intent: Intent) {
        // Despite its name, this becomes true for both an outgoing call and a ringing incoming
        // call, but only when the state moved out of IDLE. It alone lets the service start below.
        var isOutgoingCallHandled = false
        if (action == Intent.ACTION_NEW_OUTGOING_CALL) {
            CallEvent().dispatch()
            // An outgoing-call broadcast during an ongoing call still dispatches CallEvent but
            // changes no state.
            if (callState.value != PhoneBroadcastReceiver.CallState.IDLE) {
                return
            }

            val phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)
            // A null or blank number skips parsing, is stored as is, and still moves the state to
            // OUTGOING_CALL.
            lastPhoneNumber = phoneNumber
            if (phoneNumber != null && !phoneNumber.isBlank()) {
                val parsedNumber = PhoneNumbers.parse(phoneNumber)
                // An unparseable number is saved as a caller ID entry, the state stays IDLE and no
                // service starts.
                if (parsedNumber == null) {
                    // Store the outgoing call as a caller ID entry and skip the in-call service
                    thread {
                        val callerIdEntity = CallerIdEntity()
                        callerIdEntity.phoneNumber = PhoneNumbers.normalize(phoneNumber)
                        callerIdEntity.isFetchRetryRequired = false
                        callerIdEntity.timestamp = System.currentTimeMillis()
                        callerIdEntity.isIncoming = false
                        CallerIdDBManager.addCallerId(callerIdEntity)
                    }

                    return
                }

            }

            callState.value = PhoneBroadcastReceiver.CallState.OUTGOING_CALL
            isOutgoingCallHandled = true

        } else if (action == TelephonyManager.ACTION_PHONE_STATE_CHANGED) {
            // This local String shadows the companion LiveData, which is why the code below names
            // the LiveData with the class prefix.
            val callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE) ?: return
            when (callState) {
                TelephonyManager.EXTRA_STATE_RINGING -> {
                    CallEvent().dispatch()
                    if (PhoneBroadcastReceiver.callState.value === PhoneBroadcastReceiver.CallState.IDLE) {
                        lastPhoneNumber = intent.getStringExtra("incoming_number")
                        PhoneBroadcastReceiver.callState.value = PhoneBroadcastReceiver.CallState.INCOMING_CALL
                        isOutgoingCallHandled = true
                    }

                    // A RINGING broadcast that arrives while a call is already tracked can still
                    // fill lastPhoneNumber if it was null.
                    if (lastPhoneNumber == null) {
                        lastPhoneNumber = intent.getStringExtra("incoming_number")
                    }
                }

                TelephonyManager.EXTRA_STATE_IDLE -> {
                    val phoneNumberExtra = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
                    // The number from the extra wins, and lastPhoneNumber is not cleared, so it
                    // keeps the previous call's number.
                    CallEndedEvent(phoneNumberExtra ?: lastPhoneNumber).dispatch()

                    // Returning to IDLE is what lets the next outgoing or ringing broadcast start
                    // the service again.
                    PhoneBroadcastReceiver.callState.value = PhoneBroadcastReceiver.CallState.IDLE
                    return
                }

                else -> return
            }
        }

        if (!isOutgoingCallHandled) {
            return
        }

        // The service is skipped when the phone permission group is not fully enabled, the user is
        // not registered, or the app holds the call-screening role.
        if (!PhoneDataGroup.isFullyEnabled(context)
            || !AppPreferences.isRegistered
            || PermissionHelper.isRoleHeld(context, RoleType.ROLE_CALL_SCREENING)
        ) {
            return
        }

        // Traced: an outgoing call leaves OUTGOING_CALL, giving true, and a ringing call leaves
        // INCOMING_CALL, giving false.
        val isOutgoingCall = callState.value == PhoneBroadcastReceiver.CallState.OUTGOING_CALL

        val iceIntent = Intent(context, ICEDuringCallService::class.java)
        iceIntent.putExtra("EXTRA_IS_OUTGOING_CALL", isOutgoingCall)
        iceIntent.putExtra("EXTRA_PHONE_NUMBER", lastPhoneNumber)
        ICEDuringCallService.start(context, iceIntent)
    }

    companion object {
        private val initLock = Any()

        /**
         * LiveData.value may only be set on the main thread, which is why every write here runs
         * through handleCallAction on the main thread.
         */
        private val callState = MutableLiveData(PhoneBroadcastReceiver.CallState.IDLE)

        /**
         * Callers get the mutable instance itself, so anything they set is seen by
         * handleCallAction.
         */
        fun callStateLiveData(): MutableLiveData<CallState> = callState

        var lastPhoneNumber: String? = null
            private set

        private var initialized = false

        private fun initAndHandle(pendingResult: BroadcastReceiver.PendingResult, context: Context, receiver: PhoneBroadcastReceiver, action: String, intent: Intent) {
            // The outer check skips the lock once the main thread has set initialized.
            if (!initialized) {
                synchronized(initLock) {
                    if (!initialized) {
                        // Load the singletons and warm up number parsing on this background thread
                        AppPreferences
                        AppSettings
                        RecordingPrefs.getPreferences(context)
                        PhoneNumbers.parse("+118002224357")
                        InAppBillingManager.PurchasesLocalHandler.getSharedPreferences(context)
                    }
                }
            }

            // Handling must run on the main thread for the LiveData writes, and it must finish
            // before pendingResult.finish() below ends the broadcast.
            runOnMainThreadBlocking { markInitializedAndHandle(receiver, context, action, intent) }

            pendingResult.finish()
        }

        private fun markInitializedAndHandle(receiver: PhoneBroadcastReceiver, context: Context, action: String, intent: Intent) {
            // Setting the flag first routes later broadcasts straight to handleCallAction.
            PhoneBroadcastReceiver.initialized = true
            receiver.handleCallAction(context, action, intent)
        }
    }
}
