/*
 * Copies a caller-id web response onto an ICEContact, either a new one through convert or an
 * existing one through fillContact.
 */
package app.callerid.convert

import com.dormezo.caller_id.ICEContact
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.DCGetCallerIdResponse

class ResponseToContactConverter {

    fun convert(response: DCGetCallerIdResponse): ICEContact {
        val contact = ICEContact()
        fillContact(response, contact)
        return contact
    }

    fun fillContact(response: DCGetCallerIdResponse, contact: ICEContact) {
        // Nothing is copied when isSuccess is false, so convert then returns an untouched new
        // contact. On success the fields are assigned directly, so a null in the response replaces
        // an existing value.
        contact.run {
            if (response.isSuccess) {
                contactName = response.contactName
                setContactPhotoThumbnail(response.contactThumbnailUrl)
                photoPath = response.getContactPhotoUrl()
                reportedAsSpam = response.numOfReportedAsSpam
                setIsBigSpammer(response.isBigSpammer)
                socialNetworks = response.getSocialNetworks()
                geoLocation = response.geoLocation
                // only take the response's number when the contact has none yet
                if (contactPhoneNumber.isNullOrEmpty())
                    calledNumber = response.phoneNumber

                premiumMetadata = response.premiumData
            }
        }
    }
}
