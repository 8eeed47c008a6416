/*
 * Runs on the view model's dispatcher thread. It matches each missed-call item against the spam
 * list and the stored suggested names, then posts a BlockingLoaded array whose indexes line up
 * with the items.
 */
package com.dormezo.activities.missed_call_reminder

import com.dormezo.activities.missed_call_reminder.BraveTiaActivity.MissedCallsItem
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SpamCallEntity
import app.contacts.util.PhoneNumbers

class BuildBlockingData(
        private val items: List<MissedCallsItem>,
        private val model: BraveTiaViewModel
) : () -> Unit {
    override fun invoke() {
        // Keyed by raw phone string, with the last entry winning on duplicates; a null spam list
        // leaves every item unblocked.
        val spamCallEntityMap = CallerIdDBManager.getAllSpamPhones()?.let { spamCalls ->
            HashMap<String, SpamCallEntity>(spamCalls.size).also { map ->
                spamCalls.forEach { map[it.phoneNumber] = it }
            }
        }

        val suggestedNamesForPhones = CallerIdDBManager.getPhoneToSuggestedNameEntityMap()

        val extraData = Array<BraveTiaViewModel.ExtraDataForBlocking?>(items.size) { null }
        items.forEachIndexed { index, item ->
            val phone = item.phoneNumber
            val isBlocked = spamCallEntityMap?.let { it[phone] } != null
            val parsedPhone = PhoneNumbers.parsePhone(phone)

            extraData[index] = when {
                // An unparseable number yields null even when that number is on the spam list.
                parsedPhone == null -> null
                isBlocked -> {
                    val suggestedName = suggestedNamesForPhones[phone]
                    BraveTiaViewModel.ExtraDataForBlocking(
                            phoneNumberEx = parsedPhone,
                            isBlocked = true,
                            suggestedName = suggestedName?.suggestedName ?: spamCallEntityMap!![phone]!!.name)
                }
                else -> BraveTiaViewModel.ExtraDataForBlocking(parsedPhone, false, null)
            }
        }

        // postValue is used because this code runs off the main thread.
        model.blockingState.postValue(BraveTiaViewModel.BlockingListState.BlockingLoaded(extraData))
    }
}
