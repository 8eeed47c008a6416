/*
 * Builds a minimal ICEContact from a remind-me-later record, with no photo, spam or retry data,
 * and marks it as loaded from the database.
 */
package app.callerid.convert

import com.dormezo.caller_id.ICEContact
import com.dormezo.db.remind_me_later.RemindMeLaterDTO

class RemindMeLaterConverter {

    fun toContact(remindMeLaterDTO: RemindMeLaterDTO): ICEContact {
        val output = ICEContact()
        output.setContactPhotoThumbnail(null)
        output.photoPath = null
        output.reportedAsSpam = 0
        output.setIsBigSpammer(false)
        // A null or empty contact key means the number is treated as not being a device contact.
        output.setIsDeviceContact(!remindMeLaterDTO.contactKey.isNullOrEmpty())
        output.contactKey = remindMeLaterDTO.contactKey

        output.calledNumber = remindMeLaterDTO.phoneNumber
        output.contactName = remindMeLaterDTO.displayName

        output.setFetchedFromDB(true)

        output.setIsRetryFetchRequired(false)

        return output
    }
}
