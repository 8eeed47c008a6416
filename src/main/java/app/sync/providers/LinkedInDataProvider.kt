/*
 * Feeds LinkedIn data from the manager registered for LINKEDIN into the sync as SocialNetwork
 * records. getFriends waits on the prefetch, returns an empty list when there are no connections,
 * and stamps them with the cache time when one exists; doBasicInfoForIDs converts looked-up users
 * with a different converter, stamped with the current time.
 */
package app.sync.providers

import app.sync.manager.SocialNetworkManagers
import app.util.DeviceUtils
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import com.dormezo.sn_managers.ln.NoAccessLnManager
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse
import linkedin.LNFriendUserConverter
import linkedin.LNUserConverter
import time.ClockProvider

/**
 * Supplies LinkedIn connections (as collected by the manager) and basic user data to the sync.
 */
class LinkedInDataProvider : IManagerInfoProvider {
    override fun getNetworkType(): SocialNetworkType = SocialNetworkType.LINKEDIN

    override fun getFriends(): List<SocialNetwork> {
        SocialNetworkManagers.awaitPrefetch(networkType)
        val manager = SocialNetworkManagers.getManager(networkType) as NoAccessLnManager
        // Null friends end the call before the cache time is read.
        val friends = manager.friends ?: return emptyList()
        // Friends are stamped with the time they were cached, else with now.
        val stamp = manager.cacheManager?.friendsCacheTime ?: ClockProvider.getTime(DeviceUtils.getAppContext())
        return LNFriendUserConverter(stamp).convertFirst(friends)
    }

    override fun doBasicInfoForIDs(
        ids: HashMap<String, Int>,
        extra: Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject>?,
    ): List<SocialNetwork> {
        val manager = SocialNetworkManagers.getManager(networkType) as NoAccessLnManager
        // Only the id keys reach the manager; the map values and extra go unused, and a null
        // result becomes an empty list.
        val users = manager.getBasicDataForLNUsers(ArrayList(ids.keys)) ?: return emptyList()
        return LNUserConverter(ClockProvider.getTime(DeviceUtils.getAppContext())).convertFirst(users)
    }
}
