/*
 * Defines what each network's logic must supply: a data provider, a stored re-login notification
 * time, a sync runner and an access token.
 */
package com.dormezo.entities.network_entity

import app.friends.SyncTaskRunner
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import mecard.sync.MatchThreadsCoordinator

abstract class NetworkLogic {
  abstract fun getDataSourceProvider(): IManagerInfoProvider
  abstract fun saveLastReLoginNotificationDate(date: Long)
  abstract fun getLastReLoginNotificationDate(): Long
  abstract fun getNetworkSyncRunnable(matchThreadsCoordinator: MatchThreadsCoordinator): SyncTaskRunner
  /**
   * Null unless a subclass links a second logic, as GPNetworkLogic does with GPOtherContactsLogic.
   */
  open fun getChildLogic(): NetworkLogic? = null

  abstract fun getAccessToken(): String?
}
