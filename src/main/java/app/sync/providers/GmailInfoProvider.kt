/*
 * Supplies Gmail-typed social network profiles to the sync layer from the Google other-contacts
 * manager. Both methods look up the GMAIL manager and convert each Google user with a
 * GooglePlusUserConverter stamped with the current clock time. They then overwrite the resulting
 * network's type with GMAIL. A missing manager yields an empty list, and so does a manager of
 * another type or a null friends list in getFriends.
 */
package app.sync.providers

import app.util.DeviceUtils
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import com.dormezo.sn_managers.gp.other_contacts_sync.GoogleOtherContactsManager
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse
import time.ClockProvider
import app.sync.manager.SocialNetworkManagers
import app.sync.googleplus.GooglePlusUserConverter

class GmailInfoProvider : IManagerInfoProvider {
    override fun doBasicInfoForIDs(nonFriendsIDs: HashMap<String, Int>, extra: Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject>?): List<SocialNetwork> {
        val manager = SocialNetworkManagers.getManager(SocialNetworkType.GMAIL)
        if (manager != null) {
            // Only the map's keys are passed on. The cast requires the GMAIL manager to be a
            // GoogleOtherContactsManager, otherwise it throws ClassCastException.
            val businessData = (manager as GoogleOtherContactsManager).getBasicDataForGPUsers(ArrayList(nonFriendsIDs.keys))
            val userConverter = GooglePlusUserConverter(ClockProvider.getCurrentTime(DeviceUtils.getAppContext()))
            val list = ArrayList<SocialNetwork>(businessData.size)
            for (gpUser in businessData) {
                val network = userConverter.convertFirst(gpUser)
                // The type is set after conversion, so every returned network is GMAIL whatever
                // type the converter assigned.
                network.type = SocialNetworkType.GMAIL
                list.add(network)
            }

            return list
        }

        return emptyList()
    }

    override fun getNetworkType(): SocialNetworkType {
        return SocialNetworkType.GMAIL
    }

    override fun getFriends(): List<SocialNetwork> {
        // Waits for the GOOGLE_PLUS prefetch, not the GMAIL one, before reading the GMAIL
        // manager's friends.
        SocialNetworkManagers.awaitPrefetch(SocialNetworkType.GOOGLE_PLUS)
        val smsnManager = SocialNetworkManagers.getManager(SocialNetworkType.GMAIL)

        // A smart cast through is, so a manager of any other type, or null, falls through to the
        // empty result instead of throwing.
        if (smsnManager is GoogleOtherContactsManager) {
            val converter = GooglePlusUserConverter(ClockProvider.getCurrentTime(DeviceUtils.getAppContext()))
            var fetched: ArrayList<SocialNetwork>? = null
            val gmFriendIDs = smsnManager.friends

            if (gmFriendIDs != null) {
                fetched = ArrayList(gmFriendIDs.size)

                for (gmFriend in gmFriendIDs) {
                    val network = converter.convertFirst(gmFriend)
                    network.type = SocialNetworkType.GMAIL
                    fetched.add(network)
                }
            }

            return fetched ?: emptyList()
        }

        return emptyList()
    }
}
