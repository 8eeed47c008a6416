/*
 * Feeds Instagram data from the manager registered for INSTAGRAM into the sync as SocialNetwork
 * records. getFriends waits on the prefetch, returns an empty list when the manager has no
 * friends, and stamps friends with the cache time when there is one; doBasicInfoForIDs looks users
 * up by id without waiting.
 */
package app.sync.providers

import app.sync.manager.SocialNetworkManagers
import app.util.DeviceUtils
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import com.dormezo.sn_managers.ig.NoAccessIgManager
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse
import instagram.InstagramUserConverter
import time.ClockProvider

/**
 * Supplies Instagram friends (as collected by the manager) and basic user data to the sync.
 */
class InstagramDataProvider : IManagerInfoProvider {
    override fun getNetworkType(): SocialNetworkType = SocialNetworkType.INSTAGRAM

    override fun getFriends(): List<SocialNetwork> {
        SocialNetworkManagers.awaitPrefetch(networkType)
        // The cast expects a NoAccessIgManager for INSTAGRAM.
        val manager = SocialNetworkManagers.getManager(networkType) as NoAccessIgManager
        val friends = manager.friends ?: return emptyList()
        // Friends are stamped with the time they were cached, else with now.
        val stamp = manager.cacheManager?.friendsCacheTime ?: ClockProvider.getTime(DeviceUtils.getAppContext())
        return InstagramUserConverter(stamp).convertFirst(friends)
    }

    override fun doBasicInfoForIDs(
        ids: HashMap<String, Int>,
        extra: Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject>?,
    ): List<SocialNetwork> {
        val manager = SocialNetworkManagers.getManager(networkType) as NoAccessIgManager
        // Only the map keys are sent, the values and extra are not used, and a null answer from
        // the manager gives an empty list.
        val users = manager.getBasicDataForIGUsers(ArrayList(ids.keys)) ?: return emptyList()
        return InstagramUserConverter(ClockProvider.getTime(DeviceUtils.getAppContext())).convertFirst(users)
    }
}
