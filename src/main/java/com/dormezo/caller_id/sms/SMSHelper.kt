/*
 * Turns an SMS_RECEIVED intent into a map from sender address to message text, joining the parts
 * that one sender has in the same broadcast. It returns null for any other action or when parsing
 * throws.
 */
package com.dormezo.caller_id.sms

import android.content.Intent
import android.provider.Telephony
import android.telephony.SmsMessage
import logging.Logger

object SMSHelper {

    fun extractSMS(smsIntent: Intent): HashMap<String, String>? {
        try {
            if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION == smsIntent.action) {
                val sms = Telephony.Sms.Intents.getMessagesFromIntent(smsIntent)
                return getSenderToMessageMap(sms)
            }
        } catch (e: Exception) {
            Logger.logThrowable(e)
        }

        return null
    }

    private fun getSenderToMessageMap(messages: Array<SmsMessage>): HashMap<String, String> {
        return messages.fold(HashMap()) { map, message ->
            val sender = message.displayOriginatingAddress

            // A later part from the same sender is appended to the earlier text, so the segments
            // join in broadcast order.
            if (!map.containsKey(sender)) {
                map[sender] = message.displayMessageBody
            } else {
                val body = map[sender] ?: ""
                map[sender] = body + message.messageBody
            }

            map
        }
    }
}
