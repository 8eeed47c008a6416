/*
 * Configures sync for the GOOGLE_PLUS network type around one GPSocialDataProvider that lives as
 * long as this object. getNetworkSyncRunnable passes that provider's friends to three strategies
 * (phone matching, then name sorting, then smart cloud) and wraps them in a SyncTaskRunner. It
 * also returns GPOtherContactsLogic as its child logic, which stores its re-login time in the same
 * preference.
 */
package com.dormezo.entities.network_entity

import app.friends.MatchStrategy
import app.friends.NameSortStrategy
import app.friends.PhoneMatchStrategy
import app.friends.SmartCloudStrategy
import app.friends.SyncTaskRunner
import app.prefs.AppPreferences
import app.sync.providers.GPSocialDataProvider
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import mecard.sync.MatchThreadsCoordinator

class GPNetworkLogic : NetworkLogic() {
  /**
   * Kept as a field, so every getDataSourceProvider call returns this same instance: the cast
   * below always succeeds, and PhoneMatchStrategy and SmartCloudStrategy share one provider.
   */
  private val mGPSocialDataProvider = GPSocialDataProvider()

  override fun getDataSourceProvider(): IManagerInfoProvider {
    return mGPSocialDataProvider
  }

  override fun saveLastReLoginNotificationDate(date: Long) {
    AppPreferences.instance.googlePlusLastRelogin = date
  }

  override fun getNetworkSyncRunnable(matchThreadsCoordinator: MatchThreadsCoordinator): SyncTaskRunner {
    val strategies = mutableListOf<MatchStrategy>()

    val provider = getDataSourceProvider() as GPSocialDataProvider
    val friends = provider.friends

    // Added first, so it comes before the name and smart cloud strategies in the list the runner
    // receives.
    strategies.add(PhoneMatchStrategy(getDataSourceProvider(), friends))
    val networkType = SocialNetworkType.GOOGLE_PLUS

    strategies.add(NameSortStrategy(friends, networkType))
    strategies.add(SmartCloudStrategy(provider, friends, networkType))

    return SyncTaskRunner(strategies, networkType, matchThreadsCoordinator)

  }

  override fun getLastReLoginNotificationDate(): Long {
    return AppPreferences.instance.googlePlusLastRelogin
  }

  /**
   * Builds a fresh GPOtherContactsLogic on each call, whereas the base class returns null.
   */
  override fun getChildLogic(): NetworkLogic = GPOtherContactsLogic()

  override fun getAccessToken(): String? = null
}
