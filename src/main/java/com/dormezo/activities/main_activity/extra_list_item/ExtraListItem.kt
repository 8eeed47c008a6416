/*
 * Decides which extra row, if any, goes into the main list after a given number of ordinary rows.
 * At count 4 it returns the app promotion banner, if banners are allowed. At count 0 it returns a
 * premium or free-gift offer for users with neither full premium nor removed ads. The random
 * choice between premium and free gift is cached in process-wide state until
 * randomizeItemsIfPossible clears it.
 */
package com.dormezo.activities.main_activity.extra_list_item

import android.content.Context
import app.prefs.AppPreferences
import app.prefs.RemoteConfig
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.utils.analytics.AnalyticsService
import java.util.concurrent.ThreadLocalRandom
import permissions.PermissionGroup
import permissions.PermissionHelper

object ExtraListItem {

    enum class ExtraListItemType { NONE, PREMIUM, FREE_GIFT, APP_PROMOTION }

    private const val PREMIUM_OR_FREE_GIFT_LIST_ITEM_POS = 0

    /**
     * NONE means no choice has been made yet. The random draw therefore happens at most once per
     * reset.
     */
    private var preferredPremiumOrFreeGiftExtraListItemType = ExtraListItemType.NONE

    fun getExtraListItemType(context: Context, nonHeaderNormalItemsSoFar: Int, allowAppPromotionBanners: Boolean): ExtraListItemType = when {
        allowAppPromotionBanners && nonHeaderNormalItemsSoFar == 4 -> ExtraListItemType.APP_PROMOTION
        nonHeaderNormalItemsSoFar == PREMIUM_OR_FREE_GIFT_LIST_ITEM_POS -> {
            if (!PremiumFeatures.isFullPremium() && !PremiumFeatures.hasRemovedAds()) {
                // Unsupported preferences, a past SMS gift grant or a missing contacts permission
                // force PREMIUM, and these cases leave the cache unchanged.
                if (!AppPreferences.isSupported || PremiumFeatures.hasEverGrantedFreeGiftViaSms() || !PermissionHelper.hasGroupPermission(context, PermissionGroup.CONTACTS)) {
                    ExtraListItemType.PREMIUM
                } else {
                    if (preferredPremiumOrFreeGiftExtraListItemType == ExtraListItemType.NONE) {
                        val freeGiftBannerChance = ThreadLocalRandom.current().nextDouble()
                        // The draw falls in [0,1). With a config value of 0.3, a draw of 0.25
                        // picks FREE_GIFT and logs it, while 0.6 picks PREMIUM.
                        preferredPremiumOrFreeGiftExtraListItemType = if (freeGiftBannerChance <= RemoteConfig.freeGiftExtraItemChanceInPercentage) {
                            AnalyticsService.trackFreeGiftViaSmsEvent(AnalyticsService.FreeGiftViaSmsEvent.FREE_GIFT_BANNER_CHOSEN_TO_BE_SHOWN)
                            ExtraListItemType.FREE_GIFT
                        } else ExtraListItemType.PREMIUM
                    }

                    preferredPremiumOrFreeGiftExtraListItemType
                }
            } else ExtraListItemType.NONE
        }
        else -> ExtraListItemType.NONE
    }

    /**
     * Clears the cached choice, so the next query at count 0 draws again.
     */
    fun randomizeItemsIfPossible() {
        preferredPremiumOrFreeGiftExtraListItemType = ExtraListItemType.NONE
    }
}
