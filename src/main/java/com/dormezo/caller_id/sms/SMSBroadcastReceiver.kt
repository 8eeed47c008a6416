/*
 * Handles incoming-SMS broadcasts in one of two ways. Before registration, it only dispatches an
 * SmsReceivedEvent carrying the body of the first sender in the extracted map. After registration,
 * it hands the whole sender-to-body map to SMSService, but only when phone-data permission, the
 * caller-ID UI and the SMS caller-ID setting all allow it. Failures on either path are logged and
 * not rethrown.
 */
package com.dormezo.caller_id.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import androidx.annotation.UiThread
import app.callerid.IceManagerWrapper
import app.event.SmsReceivedEvent
import app.permissions.groups.PhoneDataGroup
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.report.CrashReporter
import com.dormezo.services.SMSService
import logging.Logger

class SMSBroadcastReceiver : BroadcastReceiver() {

    @UiThread
    override fun onReceive(context: Context, intent: Intent) {

        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) {
            return
        }

        if (!AppPreferences.isRegistered) {
            try {
                val senderToMessageMap = SMSHelper.extractSMS(intent) ?: return
                if (senderToMessageMap.isEmpty()) {
                    return
                } else {
                    // Only one entry's body is sent, and HashMap iteration order decides which
                    // sender that is when the broadcast holds several.
                    SmsReceivedEvent(senderToMessageMap.entries.iterator().next().value).dispatch()
                }
            } catch (e: Exception) {
                Logger.logThrowable(e)
            }
            // Unregistered installs never reach the caller-ID path below, even when extraction
            // yields nothing.
            return
        }

        if (!PhoneDataGroup.isAllowed(context) || !IceManagerWrapper.isCallUiAllowed || !AppSettings.isSmsCallerIdEnabled()) {
            return
        }

        try {
            val senderToMessageMap = SMSHelper.extractSMS(intent) ?: return
            if (senderToMessageMap.isEmpty()) {
                return
            }

            val smsIntent = Intent(context, SMSService::class.java)
            // HashMap is Serializable, so the whole map travels as one extra under this key.
            smsIntent.putExtra("extra_messages", senderToMessageMap)
            SMSService.start(context, smsIntent)
        } catch (e: Exception) {
            CrashReporter.recordError("could not start SMSBroadcastReceiver ", e)
            Logger.logThrowable(e)
        }
    }

}
