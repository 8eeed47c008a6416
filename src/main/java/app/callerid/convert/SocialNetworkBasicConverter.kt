/*
 * Converts network lookup results into sync SocialNetwork objects, one per input item, in
 * iteration order.
 */
package app.callerid.convert

import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.DataSource
import com.dormezo.sync.sync_model.PhotoSyncField
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse

object SocialNetworkBasicConverter {
    @JvmStatic
    fun toSocialNetworks(networkBasicObjects: Collection<DCGetNetworksByPhoneResponse.NetworkBasicObject>):List<SocialNetwork>{
        val list = mutableListOf<SocialNetwork>()
        networkBasicObjects.forEach { list.add(toSocialNetwork(it)) }

        return list
    }

    fun toSocialNetwork(networkBasicObject: DCGetNetworksByPhoneResponse.NetworkBasicObject):SocialNetwork{
        val network = SocialNetwork()
        network.setId(networkBasicObject.userId)
        // The numeric type is turned into a string to look up the network type. The same number
        // selects the DataSource for the big photo below.
        network.type = SocialNetworkType.getNetworkTypeFromNetworkTypeStr("${networkBasicObject.type}")

        val bigPhotoUrl = networkBasicObject.bigPhotoUrl
        // A null or blank URL leaves bigPhoto unset.
        if (!bigPhotoUrl.isNullOrBlank()) {
            network.bigPhoto = PhotoSyncField(true, DataSource.getBySourceNum(networkBasicObject.type), bigPhotoUrl)
        }
        network.setFirstName(networkBasicObject.firstName)
        network.setLastName(networkBasicObject.lastName)
        network.setMiddleName(networkBasicObject.middleName)
        network.thumbnail = networkBasicObject.thumbnailUrl
        return network
    }
}
