/*
 * Feeds Facebook data from the manager registered for this network type into the sync, converting
 * the manager's results into SocialNetwork records. getFriends waits on the manager prefetch
 * first, then stamps friends with the cache time; doBasicInfoForIDs looks users up without
 * waiting.
 */
package app.sync.providers

import app.social.FacebookFriendConverter
import app.social.FacebookPlainUserConverter
import app.sync.manager.SocialNetworkManagers
import app.util.DeviceUtils
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import com.dormezo.sn_managers.no_access_fb.NoAccessFBManager
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse
import time.ClockProvider

/**
 * Supplies Facebook friends (as collected by the manager) and basic user data to the sync.
 */
class FacebookDataProvider : IManagerInfoProvider {
    override fun getNetworkType(): SocialNetworkType = SocialNetworkType.FACEBOOK

    override fun getFriends(): List<SocialNetwork> {
        SocialNetworkManagers.awaitPrefetch(networkType)
        // The cast expects the manager registered for FACEBOOK to be a NoAccessFBManager.
        val manager = SocialNetworkManagers.getManager(networkType) as NoAccessFBManager
        // Friends are stamped with the time they were cached, else with now.
        val stamp = manager.cacheManager?.friendsCacheTime ?: ClockProvider.getTime(DeviceUtils.getAppContext())
        return FacebookFriendConverter(stamp).convertFirst(manager.friends)
    }

    override fun doBasicInfoForIDs(
        ids: HashMap<String, Int>,
        extra: Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject>?,
    ): List<SocialNetwork> {
        val manager = SocialNetworkManagers.getManager(networkType) as NoAccessFBManager
        // Passes the whole id map, values included, together with extra; the result is stamped
        // with the current time, not the cache time.
        val users = manager.getBasicDataForFBUsersEx(ids, extra)
        return FacebookPlainUserConverter(ClockProvider.getTime(DeviceUtils.getAppContext())).convertFirst(users)
    }
}
