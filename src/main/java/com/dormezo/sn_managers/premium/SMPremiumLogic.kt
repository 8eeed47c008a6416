/*
 * Wires SYNC_PREMIUM into network sync. PremiumInfoProvider reads premium friends from
 * BrataLorManager and turns them into SocialNetwork entries with
 * SMPremiumUserToSocialNetworkConverter. getNetworkSyncRunnable hands that provider to a
 * SyncTaskRunner that holds a single PhoneMatchStrategy.
 */
package com.dormezo.sn_managers.premium

import app.friends.MatchStrategy
import app.friends.PhoneMatchStrategy
import app.friends.SyncTaskRunner
import com.dormezo.entities.network_entity.NetworkLogic
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import com.dormezo.sn_managers.premium.converters.SMPremiumUserToSocialNetworkConverter
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse
import mecard.sync.MatchThreadsCoordinator

/**
 * SYNC_PREMIUM: premium photos the server has for the user's contacts' phones. They carry their
 * phone, so they match contacts by phone only. There is no token and no relogin reminder.
 */
class SMPremiumLogic : NetworkLogic() {

    private class PremiumInfoProvider : IManagerInfoProvider {
        override fun getNetworkType(): SocialNetworkType = SocialNetworkType.SYNC_PREMIUM

        /**
         * Reads through BrataLorManager.friends, unlike doBasicInfoForIDs, which reads the cache
         * directly.
         */
        override fun getFriends(): List<SocialNetwork> =
            SMPremiumUserToSocialNetworkConverter().convertFirst(BrataLorManager.friends)

        /** Entries are keyed by phone; unknown ids give nothing. */
        override fun doBasicInfoForIDs(
            ids: HashMap<String, Int>,
            extra: Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject>?
        ): List<SocialNetwork> {
            // With nothing cached, this returns an empty list rather than null.
            val friends = BrataLorManager.cache.friends ?: return emptyList()
            // The keys of ids are compared with each friend's phone. For example, ids {"+123": 0}
            // keeps only the friend whose phone is "+123".
            return SMPremiumUserToSocialNetworkConverter().convertFirst(friends.filter { ids.containsKey(it.phone) })
        }
    }

    /**
     * Each call builds a new provider; it holds no state of its own.
     */
    override fun getDataSourceProvider(): IManagerInfoProvider = PremiumInfoProvider()

    /**
     * Nothing is stored, so getLastReLoginNotificationDate always returns 0.
     */
    override fun saveLastReLoginNotificationDate(date: Long) {}

    override fun getLastReLoginNotificationDate(): Long = 0L

    override fun getNetworkSyncRunnable(matchThreadsCoordinator: MatchThreadsCoordinator): SyncTaskRunner {
        val provider = getDataSourceProvider()
        // Phone matching is the only strategy. provider.friends converts the friends once, here,
        // so the strategy works on the list as it stood when the runner was built.
        val strategies = mutableListOf<MatchStrategy>(PhoneMatchStrategy(provider, provider.friends))
        return SyncTaskRunner(strategies, SocialNetworkType.SYNC_PREMIUM, matchThreadsCoordinator)
    }

    override fun getAccessToken(): String? = null
}
