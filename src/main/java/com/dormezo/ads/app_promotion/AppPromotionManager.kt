/*
 * Decides whether an app-promotion banner should show and supplies the intent it opens:
 * prepareIntentForAppBannerAd returns a store intent for the promoted package or null, based on
 * premium state, stored flags and remote config. It may also set the stored drawer-promotion flag
 * as a side effect.
 */
package com.dormezo.ads.app_promotion

import android.content.Context
import android.content.Intent
import app.prefs.AppPreferences
import app.prefs.RemoteConfig
import app.util.DeviceUtils
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.utils.ThirdPartyIntentsUtil

class AppPromotionManager {
    companion object {
        private const val CALLER_ID_APP_TO_PROMOTE = "me.sync.syncai"
        fun prepareIntentForAppBannerAd(context: Context, promotionType: PromotionType): Intent? {
            when (promotionType) {
                PromotionType.LIST_ITEM_ON_MAIN_SCREENS -> {
                    // List-item banners are suppressed for full premium users or once the banner
                    // has been pressed; the other types skip this check.
                    if (PremiumFeatures.isFullPremium() || AppPreferences.appPromotionBannerPressed) {
                        return null
                    }
                }

                else -> {}
            }
            val intentToOpenGooglePlay = ThirdPartyIntentsUtil.prepareIntentToOpenGooglePlay(CALLER_ID_APP_TO_PROMOTE)
            val isInstalled = DeviceUtils.isAppInstalled(context, CALLER_ID_APP_TO_PROMOTE)

            val triedToShowDrawerBanner = AppPreferences.triedDrawerAppPromotion
            // Once the promoted app is seen installed, the flag is set, so later calls return null
            // for as long as it stays set, even if the app is removed.
            if (isInstalled && !triedToShowDrawerBanner) {
                AppPreferences.triedDrawerAppPromotion = true
            }
            if (!isInstalled && !triedToShowDrawerBanner && context.packageManager.resolveActivity(intentToOpenGooglePlay, 0) != null && RemoteConfig.isDrawerAppPromotionEnabled()) {
                return intentToOpenGooglePlay
            }

            return null
        }
    }

    enum class PromotionType {
        BASIC,
        DRAWER,
        LIST_ITEM_ON_MAIN_SCREENS
    }
}
