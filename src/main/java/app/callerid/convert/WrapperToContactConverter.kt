/*
 * Builds an ICEContact for the history screen from a wrapper that pairs a stored ContactIdEntity
 * with an optional device contact. It mirrors ContactEntityConverter.toContact, except that
 * device-contact status and the contact key come from the wrapper's device contact rather than
 * from the entity.
 */
package app.callerid.convert

import com.dormezo.activities.main_activity.fragment_history.HistoryFragmentViewModel
import com.dormezo.caller_id.ICEContact
import com.dormezo.web_services.caller_id.data_contract.response.DCPremiumMetadataResponse
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.GeoLocation

object WrapperToContactConverter {
    fun convert(contactIdEntityWrapper: HistoryFragmentViewModel.ContactIdEntityWrapper): ICEContact {
        val contactIdEntity = contactIdEntityWrapper.contactIdEntity
        val contact = ICEContact()
        contact.setContactPhotoThumbnail(contactIdEntity.thumbnailPath)
        contact.photoPath = contactIdEntity.photoPath
        contact.reportedAsSpam = contactIdEntity.reportedAsSpam
        contact.setIsBigSpammer(contactIdEntity.isBigSpammer)
        // A wrapper without a device contact gives a non-device contact with a null key, even if
        // the stored entity has a key.
        contact.setIsDeviceContact(contactIdEntityWrapper.deviceContact != null)
        contact.contactKey = contactIdEntityWrapper.deviceContact?.contactKey
        contact.calledNumber = contactIdEntity.phoneNumber
        contact.contactName = contactIdEntity.name
        contact.setFetchedFromDB(true)
        contact.setIsRetryFetchRequired(contactIdEntity.isFetchRetryRequired)
        contactIdEntity.socialNetworks?.let { contact.socialNetworks = SocialNetworkEntityConverter().convertSecond(it) }
        // Only the location fields are copied; the stored row's id and phone number are not
        // carried over.
        contactIdEntity.geoLocation?.let {
            val location = GeoLocation()
            location.country = it.country
            location.countryCode = it.countryCode
            location.latitude = it.latitude
            location.longitude = it.longitude
            location.region = it.region
            contact.geoLocation = location
        }
        contact.setIsNameSuggested(contactIdEntity.isNameSuggested)
        // The premium entity's phone number is not copied; the contact keeps the number taken from
        // the entity itself.
        contactIdEntity.premiumMetadataEntity?.let {
            val response = DCPremiumMetadataResponse()
            response.dateOfBirth = it.dob
            response.educations = it.educations
            response.emails = it.emails
            response.gender = it.gender
            response.jobs = it.jobs
            response.addresses = it.addresses
            response.languages = it.languages
            response.names = it.names
            response.originCountries = it.originCountries
            response.phones = it.phones
            response.socialNetworks = it.socialNetworks
            contact.premiumMetadata = response
        }
        return contact
    }
}
