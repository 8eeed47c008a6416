/*
 * Receives Firebase Cloud Messaging data messages and routes each one to a handler. The payload
 * must carry a numeric "type" and a JSON string "data". The type picks a GCMMessageType, and the
 * matching handler is built from the raw data and the application context. The handler's execute
 * runs first, and showNotification runs afterwards only when shouldShowNotification allows it. Any
 * exception from building or running the handler is logged and dropped.
 */
package com.dormezo.gcm

import androidx.annotation.WorkerThread
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dormezo.gcm.messages.GCMMessageType
import com.dormezo.gcm.messages.handlers.GCMMessageHandler
import com.dormezo.gcm.messages.handlers.general.ForceUpgradeGCMHandler
import com.dormezo.gcm.messages.handlers.general.GeneralPushMessageGCMHandler
import com.dormezo.gcm.messages.handlers.general.HelpDeskGCMHandler
import com.dormezo.gcm.messages.handlers.general.PushVerificationGCMHandler
import com.dormezo.gcm.messages.handlers.general.ReferralGCMHandler
import com.dormezo.gcm.messages.handlers.missed_call.MissedCallSetTimeFCMHandler
import logging.Logger

class FCMService : FirebaseMessagingService() {

    /**
     * Firebase delivers data messages here on a background thread, so handlers may parse JSON and
     * post notifications directly.
     */
    @WorkerThread
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.data
        // A payload missing either key is ignored without a log, so only data messages with both
        // keys reach a handler.
        if (data.isEmpty()) return
        val messageTypeVal = data["type"] ?: return
        val messageData = data["data"] ?: return

        // For example, type "202" parses to 202 and maps to GENERAL_MESSAGE. A non-numeric value
        // such as "abc", or an unlisted number such as 999, returns silently.
        val messageTypeNum = messageTypeVal.toIntOrNull() ?: return
        val messageType = GCMMessageType.fromInt(messageTypeNum) ?: return

        try {
            // The when is exhaustive over the enum, so a new GCMMessageType entry will not compile
            // until it gets a branch here.
            val messageHandler: GCMMessageHandler = when (messageType) {
                GCMMessageType.FORCE_UPGRADE -> ForceUpgradeGCMHandler(messageData, applicationContext)
                GCMMessageType.PUSH_VERIFICATION -> PushVerificationGCMHandler(messageData, applicationContext)
                GCMMessageType.GENERAL_MESSAGE -> GeneralPushMessageGCMHandler(messageData, applicationContext)
                GCMMessageType.REFERRAL_INSTALLED -> ReferralGCMHandler(messageData, applicationContext)
                GCMMessageType.HELP_DESK_MESSAGE -> HelpDeskGCMHandler(messageData, applicationContext)
                GCMMessageType.MISSED_CALL_ASSISTANT_TIME_SET_REMINDER -> MissedCallSetTimeFCMHandler(messageData, applicationContext)
            }

            // The order matters: execute parses the data and may call disableNotification before
            // shouldShowNotification is asked.
            messageHandler.execute()
            if (messageHandler.shouldShowNotification()) {
                messageHandler.showNotification()
            }
        } catch (e: Exception) {
            // This also catches Gson parse errors thrown inside handlers, so a malformed push is
            // logged instead of crashing the service.
            Logger.logThrowable(e)
        }
    }
}
