package com.dormezo.services

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.telecom.Call
import android.telecom.CallScreeningService
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import android.telecom.CallScreeningService.CallResponse
import app.contacts.util.PhoneNumbers
import app.permissions.groups.PhoneDataGroup
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.util.AudioVolumeHelper
import com.dormezo.caller_id.BaseICEManager
import com.dormezo.caller_id.Blocker
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.ICEContactFetcher
import com.dormezo.caller_id.ICEContactStateHandler
import com.dormezo.caller_id.events.BlockCallEvent
import com.dormezo.caller_id.events.CallEvent
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.analytics.AnalyticsService
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import permissions.PermissionHelper
import permissions.RoleType

/**
 * Screens calls. Outgoing calls start the during-call service. Incoming calls get a block decision
 * within 4 seconds, and the call is let through if the decision comes later.
 */
@RequiresApi(Build.VERSION_CODES.N)
class ICECallScreeningService : CallScreeningService() {

    /**
     * A null blockParams means the call is not blocked. contact is the local or server contact the
     * decision was based on, and it may be null.
     */
    class ScreeningResult(val blockParams: Blocker.BlockParams?, val iceContactStateHandler: ICEContactStateHandler, val contact:
    ICEContact?)

    /**
     * Checks whether an incoming number should be blocked, first by the local contact and then by the contact fetched from the server.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @WorkerThread
    private fun screenIncomingCall(parsedPhone:PhoneNumbers.ParsedPhone, phone:String, blocker:Blocker):ScreeningResult{
        val stateHandler = ICEContactStateHandler(this, parsedPhone, phone, false)
        val localContact = stateHandler.fetchLocalContact()
        /**
         * The local contact is checked first, so a number already blocked by local data never
         * causes a server request.
         */
        var blockParams = blocker.getBlockParamsForIncomingPhoneNumber(parsedPhone, localContact)
        if(blockParams != null){
            stateHandler.setBlocked(blockParams)
            return ScreeningResult(blockParams, stateHandler, localContact)
        }

        //if we are not allowed to query the server, use the local result only
        if(!BaseICEManager.isAllowedToSearchForPersonDetailsViaServer(localContact))
            return ScreeningResult(null, stateHandler, localContact)

        /**
         * This is a blocking server lookup on the query thread, which the 4-second timeout in
         * onScreenCall interrupts.
         */
        val freshContact = stateHandler.fetchRemoteContact(ICEContactFetcher.CallerIdAction.INCOMING_CALL)
        blockParams = blocker.getBlockParamsForIncomingPhoneNumber(parsedPhone, freshContact)
        if(blockParams != null){
            stateHandler.setBlocked(blockParams)
            return ScreeningResult(blockParams, stateHandler, freshContact)
        }

        /**
         * A result is returned even when the call is not blocked, so the caller can cache the
         * fetched contact for the during-call service.
         */
        return ScreeningResult(null, stateHandler, freshContact)
    }

    @UiThread
    private fun respondToCallWithBlock(callDetails:Call.Details, isBlocked:Boolean){
        // With true, the call is disallowed, rejected and kept out of notifications together. With
        // false, the call is let through.
        respondToCall(callDetails,
                      CallResponse
                              .Builder()
                              .setDisallowCall(isBlocked)
                              .setRejectCall(isBlocked)
                              .setSkipNotification(isBlocked)
                              .setSkipCallLog(false) //never block from call-log. otherwise we may miss this number completely!
                              .build())
    }

    /**
     * phone may be null for private numbers. ICEDuringCallService reads both extras.
     */
    private fun startDuringCallService(isOutgoingCall:Boolean, phone:String?){
        val intent = Intent(this, ICEDuringCallService::class.java)
        intent.putExtra("EXTRA_IS_OUTGOING_CALL", isOutgoingCall)
        intent.putExtra("EXTRA_PHONE_NUMBER", phone)
        ICEDuringCallService.startService(this, intent)
    }

    /**
     * If any check fails, the call is let through unscreened and the during-call service is not
     * started. The class needs API N, but screening runs only on API R and later.
     */
    @UiThread
    @SuppressLint("MissingPermission")
    override fun onScreenCall(callDetails: Call.Details) {
        // Screen calls only on API 30+ and when we are active,
        // otherwise let the call through
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
            || !PhoneDataGroup.isFullyEnabled(this)
            || !AppPreferences.isRegistered
            || !PermissionHelper.isRoleHeld(this, RoleType.ROLE_CALL_SCREENING)
            || !AppSettings.isDuringCallEnabledSetting()) {
            respondToCallWithBlock(callDetails, false)
            return
        }

        // This is dispatched before the direction split, so it fires for every screened call
        // whatever its direction.
        CallEvent().dispatch()

        // A missing handle leaves phone null, which is treated below as a private number.
        val phone = callDetails.handle?.schemeSpecificPart
        when(callDetails.callDirection){
            Call.Details.DIRECTION_OUTGOING -> {
                startDuringCallService(true, phone)
                respondToCallWithBlock(callDetails, false)
            }
            Call.Details.DIRECTION_UNKNOWN -> respondToCallWithBlock(callDetails, false)
            Call.Details.DIRECTION_INCOMING -> {
                //don't start the during-call service here, so that it won't handle our fetched data in any way.
                val blocker = Blocker(this)
                //if we don't have a phone number to query for its details, then we probably have a private number
                if(phone.isNullOrBlank()){
                    // Private numbers use their own block rule because there is no number to look
                    // up.
                    val blockParams = blocker.getBlockParamsForIncomingPrivateNumber()

                    when(blockParams?.blockMethod){
                        null -> {
                            startDuringCallService(false, phone) //now it's safe to start the during-call service
                            respondToCallWithBlock(callDetails, false)
                            return
                        }
                        Blocker.BlockMethod.MUTE -> {
                            if(AudioVolumeHelper.canAdjustVolume(this))
                                AudioVolumeHelper.muteRinger(this)
                            // The call is still allowed. Only the ringer is silenced, and only
                            // when the volume can be adjusted.
                            AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__BLOCKED_CALL)

                            //persist the private-number so that in case we won't mute it next time, and then really won't block it, at least it will be recorded in the internal call log
                            val stateHandler = ICEContactStateHandler(context = this, phoneNumberEx = null, originalPhoneNumber = null, isOutgoingCall = false)
                            stateHandler.setBlocked(blockParams)
                            stateHandler.persistAsync()

                            //pass the result to the during-call service, keyed by an empty number
                            ICEDuringCallService.CONVERSATION_DATA_CACHE.putWithTimeout("",
                                    ScreeningResult(blockParams, stateHandler, null))

                            startDuringCallService(false, phone) //now it's safe to start the during-call service
                            respondToCallWithBlock(callDetails, false)
                            return
                        }
                        Blocker.BlockMethod.DISCONNECT -> {
                            //persist the private-number so that it will be recorded in the internal call log
                            val stateHandler = ICEContactStateHandler(context = this, phoneNumberEx = null, originalPhoneNumber = null, isOutgoingCall = false)
                            stateHandler.setBlocked(blockParams)
                            stateHandler.persistAsync()

                            // The call is rejected without a notification, but it still stays in
                            // the system call log.
                            AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__BLOCKED_CALL)
                            respondToCallWithBlock(callDetails, true)
                            return
                        }
                    }
                }

                // Both the query result and the timeout run on the main handler. Whichever posts
                // first flips this flag and responds, and the other returns, so respondToCall runs
                // exactly once.
                val handledPhoneCall = AtomicBoolean(false)
                //prefer to have the ApplicationContext which can live longer than the CallScreeningService, so internal blocking can take place in the same call as well
                val applicationContext = applicationContext
                // The lookup runs off the main thread because onScreenCall runs on it. Here phone
                // is non-blank, because every blank-number branch above returns.
                val queryThread = thread {
                    val parsedPhone = PhoneNumbers.parse(phone)
                    // If the number cannot be parsed, screeningResult is null and the call is let
                    // through.
                    val screeningResult = parsedPhone?.let { screenIncomingCall(parsedPhone, phone, blocker) }

                    SyncExecutors.mainHandler.post {
                        if (!handledPhoneCall.compareAndSet(false, true))
                            return@post

                        if(parsedPhone != null && screeningResult != null)
                            // The result is cached before the during-call service starts, so the
                            // service can reuse it. When the timeout has already responded,
                            // nothing is cached.
                            ICEDuringCallService.CONVERSATION_DATA_CACHE.putWithTimeout(parsedPhone.normalizedNumber, screeningResult)

                        when(screeningResult?.blockParams?.blockMethod){
                            null -> {
                                //not blocking at all.
                                startDuringCallService(false, phone) //now it's safe to start the during-call service
                                respondToCallWithBlock(callDetails, false)
                            }

                            // The ringer is muted but the call is allowed, so the during-call
                            // service handles the rest.
                            Blocker.BlockMethod.MUTE -> {
                                //mute ringer and let the during-call service handle the rest
                                AudioVolumeHelper.muteRinger(this)

                                AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__BLOCKED_CALL)
                                startDuringCallService(false, phone) //now it's safe to start the during-call service
                                respondToCallWithBlock(callDetails, false)
                            }

                            Blocker.BlockMethod.DISCONNECT -> {
                                // blockMethod was read from screeningResult.blockParams, so both
                                // are non-null in this branch.
                                AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__BLOCKED_CALL)

                                //persist the blocked call and show a notification; the call itself is rejected via respondToCall
                                screeningResult!!.iceContactStateHandler.persistAsync()
                                val contact = screeningResult.contact

                                BlockCallEvent().dispatch()
                                Blocker.showBlockedPrivateNumberOrSpammerNotification(applicationContext!!, screeningResult.blockParams!!.blockType, contact)

                                respondToCallWithBlock(callDetails, true)
                            }
                        }
                    }
                }

                //if the query takes too long, let the call through
                SyncExecutors.mainHandler.postDelayed({
                    // After 4000 ms the call is let through and the during-call service starts
                    // without cached data. A query result that arrives later is dropped.
                    if (!handledPhoneCall.compareAndSet(false, true))
                        return@postDelayed

                    queryThread.interrupt()
                    startDuringCallService(false, phone) //now it's safe to start the during-call service
                    respondToCallWithBlock(callDetails, false)
                }, 4000)
            }
        }
    }
}
