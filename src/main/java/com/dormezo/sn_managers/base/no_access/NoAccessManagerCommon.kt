package com.dormezo.sn_managers.base.no_access

import androidx.annotation.WorkerThread
import com.dormezo.sn_managers.base.SMSNManager
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogOut

/**
 * Logout steps shared by the scraping managers; each caller then clears its own logged-in flag.
 */
object NoAccessManagerCommon {

    /** Drops the cached user and friends, then tells listeners the manager logged out. */
    @JvmStatic
    @WorkerThread
    fun logout(manager: SMSNManager<*, *, *>) {
        manager.cacheManager?.let {
            it.clearData()
            it.forceSaveLightCache()
        }
        SNManagerEventLogOut().setManager(manager).dispatch()
    }
}
