/*
 * Answers entitlement questions by asking InAppBillingManager whether given products are
 * purchased, with the application instance as context. Each feature check passes if the user has
 * any subscription or that feature's own gift product. isShowFullData also passes for the user's
 * own stored number.
 */
package com.dormezo.in_app_billing

import com.dormezo.syncmeapp.App
import app.contacts.util.PhoneNumbers
import app.prefs.AppPreferences
import java.util.EnumSet

object PremiumFeatures {

    /**
     * Lists every subscription product plus the three free gift products, and owning any of them
     * counts as full premium in isFullPremium.
     */
    private fun getAvailableSubscriptions(): MutableList<InAppBillingManager.Product> =
            arrayListOf<InAppBillingManager.Product>().apply {
                addAll(InAppBillingManager.Product.getAllProductsByType(InAppBillingManager.ProductType.SUBSCRIPTION))
                add(InAppBillingManager.Product.FREE_WEEK_GIFT)
                add(InAppBillingManager.Product.FREE_MONTH_GIFT)
                add(InAppBillingManager.Product.FREE_GIFT)
            }

    /**
     * Unlike isFullPremium, counts only subscription products and leaves out the free gifts.
     */
    @JvmStatic
    fun isReallyPurchased() = InAppBillingManager
            .isAnyProductPurchased(App.getInstance(), arrayListOf<InAppBillingManager.Product>()
                    .apply { addAll(InAppBillingManager.Product.getAllProductsByType(InAppBillingManager.ProductType.SUBSCRIPTION)) })

    /**
     * Asks isEverProductPurchased, not isAnyProductPurchased, about the four single-feature gift
     * products.
     */
    fun hasEverGrantedFreeGiftViaSms() =
            InAppBillingManager.isEverProductPurchased(App.getInstance(), EnumSet.of(
                    InAppBillingManager.Product.GIFT_NO_ADS,
                    InAppBillingManager.Product.GIFT_AUTOMATIC_BACKUP,
                    InAppBillingManager.Product.GIFT_MERGE_DUPLICATES,
                    InAppBillingManager.Product.GIFT_FULL_SCREEN_THEME))

    fun isUnlimitedPremium() = InAppBillingManager
            .isAnyProductPurchased(App.getInstance(), arrayListOf(
                    InAppBillingManager.Product.SUBSCRIPTION_ANNUAL_30_DOLLARS__UNLIMITED_PLAN))

    fun isFullPremium() = InAppBillingManager.isAnyProductPurchased(App.getInstance(), getAvailableSubscriptions())

    /**
     * The Kotlin or infix evaluates both operands, so the gift lookup runs even when isFullPremium
     * is already true.
     */
    fun hasRemovedAds() =
            isFullPremium() or InAppBillingManager.isAnyProductPurchased(
                    App.getInstance(), EnumSet.of(InAppBillingManager.Product.GIFT_NO_ADS))

    fun hasAccessToAutomaticBackupFeature() =
            isFullPremium() or InAppBillingManager.isAnyProductPurchased(
                    App.getInstance(), EnumSet.of(InAppBillingManager.Product.GIFT_AUTOMATIC_BACKUP))

    fun hasAccessToMergeDuplicatesFeature() =
            isFullPremium() or InAppBillingManager.isAnyProductPurchased(
                    App.getInstance(), EnumSet.of(InAppBillingManager.Product.GIFT_MERGE_DUPLICATES))

    fun hasAccessToPremiumThemesFeature() =
            isFullPremium() or InAppBillingManager.isAnyProductPurchased(
                    App.getInstance(), EnumSet.of(InAppBillingManager.Product.GIFT_FULL_SCREEN_THEME))

    fun isBrataLorAndUnlimitedPlanAllowedToBeShown() = false

    /**
     * A null or empty number gives false. A number that normalizes to the stored fullPhoneNumber
     * gives true without any purchase. Any other number depends on isFullPremium.
     */
    fun isShowFullData(phoneNumber: String?) =
            if (phoneNumber.isNullOrEmpty()) false
            else if (PhoneNumbers.normalize(phoneNumber) == AppPreferences.instance.fullPhoneNumber) true
            else isFullPremium()
}
