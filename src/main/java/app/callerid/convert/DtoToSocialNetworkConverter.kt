/*
 * Copies each field of a stored OfflineSocialNetwork into a new SocialNetwork response object, one
 * assignment per field. Only convertSecond, the offline-to-response direction, produces a value.
 */
package app.callerid.convert

import app.callerid.db.OfflineSocialNetwork
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.SocialNetwork

class DtoToSocialNetworkConverter : BidirectionalConverter<SocialNetwork, OfflineSocialNetwork>() {
    override fun convertFirst(socialNetwork: SocialNetwork): OfflineSocialNetwork {
        throw Exception("not implemented as not needed");
    }

    override fun convertSecond(offlineSocialNetworkDTO: OfflineSocialNetwork): SocialNetwork {
        return SocialNetwork().apply {
            idType = offlineSocialNetworkDTO.idType
            socialNetworkId = offlineSocialNetworkDTO.socialNetworkId
            socialNetworkType = offlineSocialNetworkDTO.socialNetworkType
            thumbnail = offlineSocialNetworkDTO.thumbnail
            firstName = offlineSocialNetworkDTO.firstName
            middleName = offlineSocialNetworkDTO.middleName
            lastName = offlineSocialNetworkDTO.lastName
            profileUrl = offlineSocialNetworkDTO.profileUrl
            // The source property is spelled username while the target is userName; renaming
            // either breaks this mapping.
            userName = offlineSocialNetworkDTO.username
        }
    }
}
