/*
 * Feeds Google People API data from the manager registered for GOOGLE_PLUS into the sync as
 * SocialNetwork records. getFriends waits on the prefetch and returns an empty list when the
 * manager has no friends; doBasicInfoForIDs hands the manager the id keys and the extra objects.
 */
package app.sync.providers

import app.sync.googleplus.GooglePlusFriendConverter
import app.sync.googleplus.GooglePlusUserConverter
import app.sync.manager.SocialNetworkManagers
import app.util.DeviceUtils
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import com.dormezo.sn_managers.gp.GooglePeopleAPIManager
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse
import time.ClockProvider

/**
 * Supplies Google contacts (the People API connections) to the sync. The manager keeps its own
 * friends cache.
 */
class GPSocialDataProvider : IManagerInfoProvider {
    override fun getNetworkType(): SocialNetworkType = SocialNetworkType.GOOGLE_PLUS

    override fun getFriends(): List<SocialNetwork> {
        SocialNetworkManagers.awaitPrefetch(networkType)
        val friends = manager().friends ?: return emptyList()
        // Unlike the other providers, friends here always carry the current time, not a cache
        // time.
        return GooglePlusFriendConverter(ClockProvider.getTime(DeviceUtils.getAppContext())).convertFirst(friends)
    }

    /**
     * Looks the ids (the keys) up among the cached connections.
     */
    override fun doBasicInfoForIDs(
        ids: HashMap<String, Int>,
        extra: Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject>?,
    ): List<SocialNetwork> {
        // Map values are dropped; only the keys, copied to a list, are looked up.
        val users = manager().getBasicDataForGPUsersEx(ArrayList(ids.keys), extra)
        return GooglePlusUserConverter(ClockProvider.getTime(DeviceUtils.getAppContext())).convertFirst(users)
    }

    private fun manager() = SocialNetworkManagers.getManager(networkType) as GooglePeopleAPIManager
}
