/*
 * Configures sync for the TIKTOK network type. Each call to getNetworkSyncRunnable builds a new
 * TikTokInfoProvider and reads its friends. It wraps a name-sorting strategy and then a smart
 * cloud strategy in a SyncTaskRunner. Re-login notification times are stored in the
 * tiktokLastRelogin preference.
 */
package com.dormezo.entities.network_entity

import app.friends.MatchStrategy
import app.friends.NameSortStrategy
import app.friends.SmartCloudStrategy
import app.friends.SyncTaskRunner
import app.prefs.AppPreferences
import app.sync.providers.TikTokInfoProvider
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import mecard.sync.MatchThreadsCoordinator

class TikTokNetworkLogic : NetworkLogic() {
  /**
   * A new provider is built per call, and getNetworkSyncRunnable calls this once, so both of its
   * strategies share that instance.
   */
  override fun getDataSourceProvider(): IManagerInfoProvider = TikTokInfoProvider()

  override fun saveLastReLoginNotificationDate(date: Long) {
    AppPreferences.instance.tiktokLastRelogin = date
  }

  override fun getNetworkSyncRunnable(matchThreadsCoordinator: MatchThreadsCoordinator): SyncTaskRunner {
    val provider = getDataSourceProvider()
    val friends = provider.friends
    val networkType = SocialNetworkType.TIKTOK

    val strategies = mutableListOf<MatchStrategy>(
      NameSortStrategy(friends, networkType),
      SmartCloudStrategy(provider, friends, networkType)
    )

    return SyncTaskRunner(strategies, networkType, matchThreadsCoordinator)
  }

  override fun getLastReLoginNotificationDate() = AppPreferences.instance.tiktokLastRelogin

  override fun getAccessToken(): String? = TODO("Not yet implemented")
}
