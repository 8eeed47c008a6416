/*
 * Saves a user-entered name for a phone number. trySaveSuggestedName checks the input, then hands
 * storage to a background thread and schedules a caller ID update job. The thread looks up the
 * stored entity by the normalized number, updates it or creates a new one, writes it, and then
 * dispatches a NameUpdatedEvent.
 */
package app.dialogs

import androidx.annotation.UiThread
import app.contacts.util.PhoneNumbers
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SuggestedNameEntity
import com.dormezo.caller_id.events.NameUpdatedEvent
import com.dormezo.job_task.UpdateCallerIdJobTask
import com.dormezo.syncmeapp.App

object ContactNameSaver {

    private class SuggestedNameThread(private val phone: String, private val suggestedName: String) : Thread() {
        override fun run() {
            super.run()
            // If the number cannot be normalized, the thread ends quietly: nothing is stored and
            // no event is sent.
            val normalizedNumber = PhoneNumbers.normalize(phone) ?: return

            var suggestedNameEntity = CallerIdDBManager.getSuggestedNameEntity(normalizedNumber)
            if (suggestedNameEntity != null) {
                suggestedNameEntity.suggestedName = suggestedName
                CallerIdDBManager.addUpdateSuggestedPhone(suggestedNameEntity)

            } else {
                suggestedNameEntity = SuggestedNameEntity()
                suggestedNameEntity.phoneNumber = normalizedNumber
                suggestedNameEntity.suggestedName = suggestedName
                CallerIdDBManager.addUpdateSuggestedPhone(suggestedNameEntity)
            }

            NameUpdatedEvent(normalizedNumber, suggestedName).dispatch()
        }
    }

    @UiThread
    fun trySaveSuggestedName(contactName: String?, inputSuggestedName: String?, contactPhoneNumber: String?): Boolean {
        val cleanInputName = inputSuggestedName?.trim { it <= ' ' }

        // Example: input "  Ann " trims to "Ann". If contactName is also "Ann", nothing is saved
        // and false is returned.
        if (contactPhoneNumber.isNullOrBlank() || cleanInputName.isNullOrEmpty() || cleanInputName == contactName) {
            return false
        }

        val finalSuggestedName = cleanInputName.trim { it <= ' ' }
        SuggestedNameThread(contactPhoneNumber, finalSuggestedName).start()

        // The job gets the phone number as it was passed in, while the thread stores it under its
        // normalized form.
        UpdateCallerIdJobTask(contactPhoneNumber, contactName, finalSuggestedName)
                .schedule(App.getInstance())

        return true
    }
}
