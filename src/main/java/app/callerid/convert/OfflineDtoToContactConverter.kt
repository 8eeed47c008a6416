/*
 * Builds ICEContact objects from offline caller-id records. Only this reverse direction is
 * implemented, and convertFirst always throws.
 */
package app.callerid.convert

import app.callerid.db.OfflineCallerId
import com.dormezo.caller_id.ICEContact
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.GeoLocation

class OfflineDtoToContactConverter : BidirectionalConverter<ICEContact, OfflineCallerId>() {

    override fun convertFirst(iceContact: ICEContact): OfflineCallerId {
        throw Exception("not implemented as not needed")
    }

    /**
     * Copies the display, spam and number fields, converts social networks through
     * DtoToSocialNetworkConverter and copies geolocation field by field. Device-contact status,
     * contact key, the fetched-from-DB flag and premium metadata are not set, so they keep the
     * values a new ICEContact starts with.
     */
    override fun convertSecond(offlineCallerIdDTO: OfflineCallerId): ICEContact {
        val output = ICEContact()
        output.setContactPhotoThumbnail(offlineCallerIdDTO.thumbnailPath)
        output.photoPath = offlineCallerIdDTO.photoPath
        output.reportedAsSpam = offlineCallerIdDTO.reportedAsSpam
        output.setIsBigSpammer(offlineCallerIdDTO.isBigSpammer)
        output.calledNumber = offlineCallerIdDTO.phoneNumber
        output.contactName = offlineCallerIdDTO.name

        offlineCallerIdDTO.socialNetworks?.let {
            output.socialNetworks = DtoToSocialNetworkConverter().convertSecond(it)
        }

        offlineCallerIdDTO.geoLocation?.let {
            val location = GeoLocation()
            location.country = it.country
            location.countryCode = it.countryCode
            location.latitude = it.latitude
            location.longitude = it.longitude
            location.region = it.region
            output.geoLocation = location
        }

        return output
    }
}
