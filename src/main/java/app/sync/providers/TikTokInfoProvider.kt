/*
 * Supplies TikTok profiles to the sync layer from a NoAccessTikTokManager. doBasicInfoForIDs
 * converts the users returned for the requested IDs, stamping them with the current time.
 * getFriends waits for the TikTok prefetch. It then serves the manager's cached friends if the
 * cache time is recent enough, and otherwise the manager's live friends list.
 */
package app.sync.providers

import app.util.DateUtils
import app.util.DeviceUtils
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import com.dormezo.sn_managers.tiktok.NoAccessTikTokManager
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse
import time.ClockProvider
import app.sync.manager.SocialNetworkManagers
import app.prefs.AppConstants
import app.tiktok.convert.TikTokFriendNetworkConverter
import app.tiktok.convert.TikTokUserNetworkConverter

class TikTokInfoProvider : IManagerInfoProvider {
    override fun getNetworkType(): SocialNetworkType {
        return SocialNetworkType.TIKTOK
    }

    override fun doBasicInfoForIDs(
        ids: HashMap<String, Int>,
        extra: Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject>?
    ): List<SocialNetwork> {
        // The non-nullable cast throws if the manager is null or of another type, and getFriends
        // relies on the same cast.
        val tikTokManager = SocialNetworkManagers.getManager(SocialNetworkType.TIKTOK) as NoAccessTikTokManager
        val users = tikTokManager.getBasicDataForTikTokUsers(ArrayList(ids.keys))

        // An empty result returns early, without building a converter.
        if (users.isEmpty()) {
            return emptyList()
        }

        val result = ArrayList<SocialNetwork>()
        val converter = TikTokUserNetworkConverter(ClockProvider.getCurrentTime(DeviceUtils.getAppContext()))
        for (user in users) {
            result.add(converter.convertFirst(user))
        }

        return result
    }

    override fun getFriends(): List<SocialNetwork> {
        // networkType resolves to getNetworkType(), so this waits for the TIKTOK prefetch.
        SocialNetworkManagers.awaitPrefetch(networkType)

        val tikTokManager = SocialNetworkManagers.getManager(SocialNetworkType.TIKTOK) as NoAccessTikTokManager
        val refreshTime = tikTokManager.cache.friendsCacheTime

        if (refreshTime != null) {
            val nowTime = ClockProvider.getCurrentTime(DeviceUtils.getAppContext())
            // both times are in seconds; the difference is taken in minutes
            val diff = DateUtils.getTimeDifferenceInUnits(
                nowTime * 1000,
                refreshTime * 1000,
                DateUtils.TimeUnitCompat.MINUTES
            )

            // Cached friends are used while they are at most FRIENDS_CACHE_MINUTES old.
            // For example, a cache written 600 seconds ago is 10 minutes old. Past that limit, or
            // with no cache time, friends are fetched from the manager.
            if (diff <= AppConstants.FRIENDS_CACHE_MINUTES) {
                // The converter is stamped with the cache time rather than the current time, so
                // these networks carry the moment the cache was written.
                return TikTokFriendNetworkConverter(refreshTime).convertFirst(tikTokManager.cache.friends)
            }
        }

        // Reached when there is no cache time or the cache is past the limit; converted networks
        // carry the current time.
        return TikTokFriendNetworkConverter(ClockProvider.getCurrentTime(DeviceUtils.getAppContext()))
            .convertFirst(tikTokManager.friends)
    }
}
