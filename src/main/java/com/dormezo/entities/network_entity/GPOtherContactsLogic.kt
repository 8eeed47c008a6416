/*
 * Configures sync for the GMAIL network type, using the provider imported under the alias
 * GPOtherContactsDataProvider. Its runner holds a single name-sorting strategy over that
 * provider's friends. Re-login dates are read from and written to googlePlusLastRelogin, the
 * preference GPNetworkLogic also uses, so a save through either class changes what both report.
 */
package com.dormezo.entities.network_entity

import app.friends.MatchStrategy
import app.friends.NameSortStrategy
import app.friends.SyncTaskRunner
import app.prefs.AppPreferences
import app.sync.providers.GmailInfoProvider as GPOtherContactsDataProvider
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import mecard.sync.MatchThreadsCoordinator

class GPOtherContactsLogic : NetworkLogic() {
  /**
   * One instance is kept per logic object, so the cast in getNetworkSyncRunnable always matches.
   */
  private val dataProvider = GPOtherContactsDataProvider()
  override fun getDataSourceProvider(): IManagerInfoProvider {
    return dataProvider
  }

  override fun saveLastReLoginNotificationDate(date: Long) {
    AppPreferences.instance.googlePlusLastRelogin = date
  }

  override fun getNetworkSyncRunnable(matchThreadsCoordinator: MatchThreadsCoordinator): SyncTaskRunner {
    val strategies = mutableListOf<MatchStrategy>()

    val friends = (getDataSourceProvider() as GPOtherContactsDataProvider).friends

    strategies.add(NameSortStrategy(friends, SocialNetworkType.GMAIL))

    return SyncTaskRunner(strategies, SocialNetworkType.GMAIL, matchThreadsCoordinator)

  }

  override fun getLastReLoginNotificationDate() = AppPreferences.instance.googlePlusLastRelogin

  /**
   * Returns null without consulting AppPreferences.
   */
  override fun getAccessToken(): String? = null
}
