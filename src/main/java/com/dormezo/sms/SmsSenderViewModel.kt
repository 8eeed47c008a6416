/*
 * Tracks delivery of outgoing text messages by splitting each one into parts, sending them, and
 * listening for one sent-result broadcast per part. sendSmsMessage assigns a full id and one
 * partial id per part, registers a PartialSmsReceiver for each part and records a FullSmsMessage
 * in fullSmsMessagesMapLiveData. Each receiver unregisters itself, moves its part out of the
 * pending set and into the error array if it failed, then publishes a copied map. The
 * partial-id-to-receiver array is shared state; onCleared or
 * stopMonitoringCurrentlyPendingSmsMessages unregister whatever is still in it.
 */
package com.dormezo.sms

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.SmsManager
import android.util.LongSparseArray
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.core.util.keyIterator
import androidx.core.util.valueIterator
import androidx.lifecycle.MutableLiveData
import com.dormezo.activities.after_call.fragments.BaseAfterCallFragmentViewModel
import com.dormezo.infra.BaseViewModel
import com.dormezo.missed_call_assistant.MissedCallAssistant
import com.dormezo.syncmeapp.R
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.SmsManagerCompat

open class SmsSenderViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        private val ACTION_SMS_SENT_FORMAT = BaseAfterCallFragmentViewModel::class.java.canonicalName!! + "_ACTION_SENT_"
    }

    /**
     * Handles the sent-result broadcast for one part and is registered for a single action string,
     * so it fires at most once before unregistering itself.
     */
    private inner class PartialSmsReceiver(private val fullSmsId: Long, private val partialSmsId: Long) : BroadcastReceiver() {

        @Suppress("DEPRECATION")
        override fun onReceive(someContext: Context, intent: Intent) {
            applicationContext.unregisterReceiver(this)
            partialSmsIdToSmsReceiverMap.remove(partialSmsId)

            // If the entry was already removed, for example by
            // stopMonitoringCurrentlyPendingSmsMessages, the result is dropped after
            // unregistering.
            val map = fullSmsMessagesMapLiveData.value ?: return
            val fullSms = map[fullSmsId] ?: return

            val error: SmsError? = when (resultCode) {
                Activity.RESULT_OK, Activity.RESULT_CANCELED -> null
                SmsManager.RESULT_ERROR_GENERIC_FAILURE -> SmsError(resultCode, "General error")
                SmsManager.RESULT_ERROR_RADIO_OFF -> SmsError(resultCode, "Radio off")
                SmsManager.RESULT_ERROR_NULL_PDU -> SmsError(resultCode, "No PDU")
                SmsManager.RESULT_ERROR_NO_SERVICE -> SmsError(resultCode, "No service")
                SmsManager.RESULT_ERROR_LIMIT_EXCEEDED -> SmsError(resultCode, "Limit exceeded")
                SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE -> SmsError(resultCode, "FDN check failure")
                SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED -> SmsError(resultCode, "Short code not allowed")
                SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED -> SmsError(resultCode, "Short code never allowed")
                else -> SmsError(resultCode, "Unknown error")
            }

            // Copies are made before changing anything, so the map and collections already given
            // to observers are not modified in place.
            val errorPendingPartialSmsIds = fullSms.errorPartialSmsIdsToErrorMap.clone()
            if (error != null) {
                errorPendingPartialSmsIds.put(partialSmsId, error)
            }

            val pendingPartialSmsIds = HashSet(fullSms.pendingPartialSmsIds)
            pendingPartialSmsIds.remove(partialSmsId)

            val newFullSms = FullSmsMessage(fullSmsId, pendingPartialSmsIds, errorPendingPartialSmsIds)

            val newMap: HashMap<Long, FullSmsMessage> = HashMap(map)
            newMap[fullSmsId] = newFullSms
            fullSmsMessagesMapLiveData.value = newMap

            // The entry is removed only when no part is pending and no part failed. For example,
            // with parts 5 and 6 both returning RESULT_OK, the entry is dropped after part 6
            // arrives. If part 6 returned RESULT_ERROR_RADIO_OFF, the entry stays with an empty
            // pending set and error {6}. Observers see the completed state before the removal.
            if (newFullSms.pendingPartialSmsIds.isEmpty() && newFullSms.errorPartialSmsIdsToErrorMap.size() == 0) {
                val newMapWithoutFullSmsMessage: HashMap<Long, FullSmsMessage> = HashMap(newMap)
                newMapWithoutFullSmsMessage.remove(fullSmsId)
                fullSmsMessagesMapLiveData.value = newMapWithoutFullSmsMessage
            }
        }
    }

    class SmsError(val errorCode: Int, val errorName: String) {
        override fun toString(): String = "ErrorSendingSms(errorCode=$errorCode, errorName='$errorName')"
    }

    class FullSmsMessage(private val fullSmsId: Long, val pendingPartialSmsIds: HashSet<Long>, val errorPartialSmsIdsToErrorMap: LongSparseArray<SmsError>) {
        override fun toString(): String = "FullSmsMessage(id=$fullSmsId, pendingPartialSmsIds=$pendingPartialSmsIds, errorPartialSmsIdsToErrorMap=$errorPartialSmsIdsToErrorMap)"
    }

    /**
     * These start at 0 and count up once per message and once per part, so ids are unique only
     * within this instance.
     */
    private var fullSmsIdCounter = 0L
    private var partialSmsIdCounter = 0L

    val fullSmsMessagesMapLiveData: MutableLiveData<HashMap<Long, FullSmsMessage>> = MutableLiveData(HashMap())
    /**
     * Keyed by partial id. An entry is removed when its receiver fires or monitoring stops, so
     * only receivers still registered remain.
     */
    private val partialSmsIdToSmsReceiverMap = LongSparseArray<PartialSmsReceiver>()

    /**
     * Unregisters every receiver that has not fired yet, so none outlive the ViewModel.
     */
    override fun onCleared() {
        super.onCleared()

        partialSmsIdToSmsReceiverMap.valueIterator().forEach {
            applicationContext.unregisterReceiver(it)
        }
    }

    @UiThread
    fun sendSmsMessage(message: String, contactPhoneNumber: String): Long {
        // Formats the text with the default signature and splits it into parts. It returns the
        // full id that stopMonitoringCurrentlyPendingSmsMessages accepts.
        MissedCallAssistant.removePendingAsync(applicationContext, contactPhoneNumber)

        val defaultSignature = applicationContext.getString(R.string.pref__sms_quick_replay_signature_default)
        val textMessage = applicationContext.getString(R.string.activity_after_call__message_sms_format, message, defaultSignature)
        val messageList = SmsManagerCompat.getDefault(applicationContext).divideMessage(textMessage)

        val piList = ArrayList<PendingIntent>(messageList.size)
        val fullSmsId = fullSmsIdCounter++
        val pendingPartialSmsIds = HashSet<Long>()
        for (i in messageList.indices) {
            val partialSmsId = partialSmsIdCounter++
            val partialSmsIdAction = "$ACTION_SMS_SENT_FORMAT$partialSmsId"
            // All parts use request code 0. Each part still gets its own PendingIntent because the
            // action string embeds the partial id.
            val piSent = PendingIntent.getBroadcast(applicationContext, 0, Intent(partialSmsIdAction), PendingIntent.FLAG_IMMUTABLE)
            piList.add(piSent)

            val smsReceiver = PartialSmsReceiver(fullSmsId, partialSmsId)
            partialSmsIdToSmsReceiverMap.put(partialSmsId, smsReceiver)

            ContextCompat.registerReceiver(applicationContext, smsReceiver, IntentFilter(partialSmsIdAction), ContextCompat.RECEIVER_NOT_EXPORTED)

            pendingPartialSmsIds.add(partialSmsId)
        }

        // The receivers and the map entry are set up before sending, so a quick result broadcast
        // finds its entry.
        val map: HashMap<Long, FullSmsMessage> = HashMap(fullSmsMessagesMapLiveData.value ?: HashMap())
        map[fullSmsId] = FullSmsMessage(fullSmsId, pendingPartialSmsIds, LongSparseArray())
        fullSmsMessagesMapLiveData.value = map

        PhoneUtil.sendSmsUsingDefaultOrFirstSimCard(applicationContext, contactPhoneNumber, messageList, piList)
        return fullSmsId
    }

    /**
     * This method can be called if we want to stop monitoring previously sent sms status.
     */
    @UiThread
    fun stopMonitoringCurrentlyPendingSmsMessages(fullSmsMessageId: Long) {
        val map = fullSmsMessagesMapLiveData.value ?: return
        val fullSmsMessage = map[fullSmsMessageId] ?: return

        val newMap: HashMap<Long, FullSmsMessage> = HashMap(map)
        newMap.remove(fullSmsMessageId)

        // Receivers of parts still pending are unregistered and forgotten, so their later results
        // are never applied.
        fullSmsMessage.pendingPartialSmsIds.forEach { smsId ->
            val smsReceiver = partialSmsIdToSmsReceiverMap.get(smsId)
            if (smsReceiver != null) {
                applicationContext.unregisterReceiver(smsReceiver)
                partialSmsIdToSmsReceiverMap.remove(smsId)
            }
        }

        fullSmsMessage.errorPartialSmsIdsToErrorMap.keyIterator().forEach { smsId ->
            val smsReceiver = partialSmsIdToSmsReceiverMap.get(smsId)
            if (smsReceiver != null) {
                applicationContext.unregisterReceiver(smsReceiver)
                partialSmsIdToSmsReceiverMap.remove(smsId)
            }
        }

        fullSmsMessagesMapLiveData.value = newMap
    }
}
