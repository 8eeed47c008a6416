/*
 * Background loader that checks, sets or clears the spam mark on a phone number. A null markAsSpam
 * only reads the local caller-id database. True or false updates that database, schedules a
 * ReportSpamJobTask with the same phone and choice, and returns the new state.
 */
package app.contactdetails

import android.content.Context
import androidx.annotation.WorkerThread
import app.callerid.convert.ContactEntityConverter
import app.contacts.util.PhoneNumbers
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SpamCallEntity
import com.dormezo.job_task.ReportSpamJobTask
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmeapp.App

class SpamReportLoader(
    context: Context,
    private val markAsSpam: Boolean?,
    private val iceContact: ICEContact,
    private val normalizedPhone: String
) :
    BaseAsyncLoader<Boolean>(context) {

    @WorkerThread
    override fun loadInBackground(): Boolean {
        // A null value means query only, with no database write and no job scheduled.
        if (markAsSpam == null) return CallerIdDBManager.isSpamPhone(normalizedPhone)

        val iceName: String?

        if (markAsSpam) {
            // The entity is converted from the ICEContact and stored with isDeviceContact forced
            // to false.
            CallerIdDBManager.addSpamPhone(
                ContactEntityConverter().toEntity(iceContact, SpamCallEntity::class.java)
                    .apply { isDeviceContact = false })
            iceName = iceContact.contactName
        } else {
            // The phone is normalized again before removal, and a null result from
            // PhoneNumbers.normalize would throw here.
            CallerIdDBManager.removeSpamPhoneByPhoneNumber(
                PhoneNumbers.normalize(normalizedPhone)!!
            )
            iceName = null
        }

        // The job receives the contact name only when marking as spam. Unmarking passes null.
        ReportSpamJobTask(normalizedPhone, markAsSpam, iceName).schedule(App.getInstance())

        return markAsSpam
    }

}
