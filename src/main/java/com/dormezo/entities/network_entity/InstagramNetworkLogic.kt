/*
 * Configures sync for the INSTAGRAM network type and exposes the stored Instagram access token.
 * getNetworkSyncRunnable takes the friends from a freshly built provider. It passes them to three
 * strategies in this order: name sorting, list matching and smart cloud. All three go into one
 * SyncTaskRunner.
 */
package com.dormezo.entities.network_entity

import app.friends.ListStrategy
import app.friends.MatchStrategy
import app.friends.NameSortStrategy
import app.friends.SmartCloudStrategy
import app.friends.SyncTaskRunner
import app.prefs.AppPreferences
import app.sync.providers.InstagramDataProvider
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import mecard.sync.MatchThreadsCoordinator

class InstagramNetworkLogic : NetworkLogic() {
  override fun getDataSourceProvider(): IManagerInfoProvider = InstagramDataProvider()

  override fun saveLastReLoginNotificationDate(date: Long) {
    AppPreferences.instance.instagramLastRelogin = date
  }

  override fun getNetworkSyncRunnable(matchThreadsCoordinator: MatchThreadsCoordinator): SyncTaskRunner {
    val provider = getDataSourceProvider()
    val friends = provider.friends
    val networkType = SocialNetworkType.INSTAGRAM

    // ListStrategy receives provider.networkType, while the other two strategies and the runner
    // receive the INSTAGRAM constant.
    val strategies = mutableListOf<MatchStrategy>(
      NameSortStrategy(friends, networkType),
      ListStrategy(provider.networkType, friends),
      SmartCloudStrategy(provider, friends, networkType)
    )

    return SyncTaskRunner(strategies, networkType, matchThreadsCoordinator)
  }

  override fun getLastReLoginNotificationDate() = AppPreferences.instance.instagramLastRelogin

  /**
   * The return type is inferred from the instagramAccessToken preference.
   */
  override fun getAccessToken() = AppPreferences.instance.instagramAccessToken
}
