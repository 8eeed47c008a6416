package app.prefs

import app.sync.manager.SocialNetworkManagers
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmecore.concurrency.SyncExecutors

/**
 * Used as the success listener of fetchAndActivate. It receives the Boolean telling whether new
 * values were activated.
 */
object PremiumLogoutCallback : (Boolean) -> Unit {

    override fun invoke(isActivatedNow: Boolean) {
        // The check and the logout each run as separate tasks on the compute executor, never on
        // the caller's thread.
        SyncExecutors.computeExecutor.execute {
            logoutBrataLorIfNeeded()
        }
    }

    private fun logoutBrataLorIfNeeded() {
        if (!PremiumFeatures.isBrataLorAndUnlimitedPlanAllowedToBeShown()) {
            // A null manager means nothing to log out, so this is skipped.
            SocialNetworkManagers.getManager(SocialNetworkType.SYNC_PREMIUM)?.let {
                SyncExecutors.computeExecutor.execute {
                    it.logout()
                }
            }
        }
    }
}
