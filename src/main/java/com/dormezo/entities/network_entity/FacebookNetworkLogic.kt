/*
 * Supplies the Facebook pieces that the NetworkLogic contract asks for: a data provider, the
 * stored re-login notification time, and a sync runner. The runner gets the provider's friends
 * list and two strategies, name sorting followed by smart cloud, both tagged
 * SocialNetworkType.FACEBOOK.
 */
package com.dormezo.entities.network_entity

import app.friends.MatchStrategy
import app.friends.NameSortStrategy
import app.friends.SmartCloudStrategy
import app.friends.SyncTaskRunner
import app.prefs.AppPreferences
import app.sync.providers.FacebookDataProvider
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import mecard.sync.MatchThreadsCoordinator

class FacebookNetworkLogic : NetworkLogic() {
  /**
   * A new provider is built on each call, so getNetworkSyncRunnable reads friends from a fresh
   * instance.
   */
  override fun getDataSourceProvider(): IManagerInfoProvider = FacebookDataProvider()

  override fun saveLastReLoginNotificationDate(date: Long) {
    AppPreferences.instance.facebookLastRelogin = date
  }

  override fun getNetworkSyncRunnable(matchThreadsCoordinator: MatchThreadsCoordinator): SyncTaskRunner {
    val provider = getDataSourceProvider()
    val friends = provider.friends
    val networkType = SocialNetworkType.FACEBOOK

    return SyncTaskRunner(mutableListOf<MatchStrategy>(
      NameSortStrategy(friends, networkType),
      SmartCloudStrategy(provider, friends, networkType)
    ), networkType, matchThreadsCoordinator)
  }

  override fun getLastReLoginNotificationDate(): Long {
    return AppPreferences.instance.facebookLastRelogin
  }

  /**
   * Returns null without reading AppPreferences.
   */
  override fun getAccessToken(): String? = null
}
