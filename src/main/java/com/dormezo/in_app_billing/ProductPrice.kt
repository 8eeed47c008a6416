/*
 * Builds a ProductPrice from Play Billing ProductDetails, keeping the amount in micros, the
 * currency code and the display string. getProductPrice uses a one-time purchase offer first. Only
 * when that is absent does it take the first subscription offer and pick a pricing phase from it.
 * Each step logs through CrashReporter, and unexpected shapes such as several offers or odd prices
 * are logged as warnings while the price found is still returned.
 */
package com.dormezo.in_app_billing

import app.collections.toDebugString
import app.report.CrashReporter
import com.android.billingclient.api.ProductDetails

/**
 * The constructors are private, so instances come only from getProductPrice.
 */
class ProductPrice {
    /**
     * Millionths of a currency unit, as in Play Billing, so 4.99 is stored as 4990000.
     */
    val priceAmountMicros: Long
    val priceCurrencyCode: String
    val formattedPrice: String

    private constructor(oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails) {
        this.priceAmountMicros = oneTimePurchaseOfferDetails.priceAmountMicros
        this.priceCurrencyCode = oneTimePurchaseOfferDetails.priceCurrencyCode
        this.formattedPrice = oneTimePurchaseOfferDetails.formattedPrice
    }

    private constructor(pricingPhase: ProductDetails.PricingPhase) {
        this.priceAmountMicros = pricingPhase.priceAmountMicros
        this.priceCurrencyCode = pricingPhase.priceCurrencyCode
        this.formattedPrice = pricingPhase.formattedPrice
    }

    companion object {
        /**
         * Returns null for a null input, for a product with neither a one-time offer nor a first
         * subscription offer, or when no pricing phase has a positive amount.
         */
        fun getProductPrice(productDetails: ProductDetails?): ProductPrice? {
            if (productDetails == null) return null

            CrashReporter.log("getProductPrice for product:" + productDetails.productId)

            var productPrice: ProductPrice? = null

            // When present, its values are taken as they are, and a zero amount is not rejected
            // here, only warned about at the end.
            val oneTimePurchaseOfferDetails = productDetails.oneTimePurchaseOfferDetails
            if (oneTimePurchaseOfferDetails != null) {
                CrashReporter.log("ProductPrice getProduct oneTimePurchaseOfferDetails: " +
                        "formattedPrice:\"" + oneTimePurchaseOfferDetails.formattedPrice + "\" " +
                        "priceAmountMicros:" + oneTimePurchaseOfferDetails.priceAmountMicros + " " +
                        "priceCurrencyCode:" + oneTimePurchaseOfferDetails.priceCurrencyCode
                )
                productPrice = ProductPrice(oneTimePurchaseOfferDetails)
            }

            // A one-time offer wins, and subscription offers are read only when productPrice was
            // not set above.
            if (productPrice == null) {
                val subscriptionOfferDetailsList = productDetails.subscriptionOfferDetails

                subscriptionOfferDetailsList?.also {

                    CrashReporter.log("ProductPrice getProduct subscriptionOfferDetails list (count:" + subscriptionOfferDetailsList.size + ") :")
                    // Null entries are logged and skipped by returning from the lambda, which
                    // moves on to the next index instead of leaving getProductPrice.
                    subscriptionOfferDetailsList.forEachIndexed { index, subscriptionDetails ->

                        if (subscriptionDetails == null) {
                            CrashReporter.log("$index : subscriptionDetails==null")
                            return@forEachIndexed
                        }

                        val offerId: String? = subscriptionDetails.offerId
                        val offerTag: List<String> = subscriptionDetails.offerTags
                        val basePlanId: String? = subscriptionDetails.basePlanId
                        CrashReporter.log("$index : offerId: $offerId offerTags:${offerTag.toDebugString()} basePlanId:$basePlanId")
                    }

                    if (subscriptionOfferDetailsList.size > 1) {
                        CrashReporter.logWarning("ProductPrice getProduct got too many subcriptionOfferDetails (${subscriptionOfferDetailsList.size})")
                    }
                }

                // Only the first offer is priced, and any others serve only the logs and the
                // warning above.
                val subscriptionOfferDetails = subscriptionOfferDetailsList?.firstOrNull()

                if (subscriptionOfferDetails == null) {
                    CrashReporter.logWarning("ProductPrice getProduct could not get the subscriptionOfferDetails subscriptionOfferDetailsList==null?" + (subscriptionOfferDetailsList == null))
                    return null
                }

                val pricingPhaseList = subscriptionOfferDetails.pricingPhases.pricingPhaseList
                CrashReporter.log("ProductPrice getProduct pricingPhaseList (count:" + pricingPhaseList.size + "):")
                pricingPhaseList.forEachIndexed { index, pricingPhase ->
                    if (pricingPhase == null) {
                        CrashReporter.log("$index : pricingPhase==null")
                        return@forEachIndexed
                    }

                    val formattedPrice = pricingPhase.formattedPrice
                    val priceAmountMicros = pricingPhase.priceAmountMicros
                    val priceCurrencyCode = pricingPhase.priceCurrencyCode
                    val billingPeriod = pricingPhase.billingPeriod
                    val billingCycleCount = pricingPhase.billingCycleCount
                    val recurrenceMode = pricingPhase.recurrenceMode

                    CrashReporter.log("$index : formattedPrice:\"$formattedPrice\" priceAmountMicros:$priceAmountMicros priceCurrencyCode:$priceCurrencyCode billingPeriod:$billingPeriod billingCycleCount:$billingCycleCount recurrenceMode:$recurrenceMode")
                }

                // More than two phases is only logged, and the selection below still runs over the
                // whole list.
                if (pricingPhaseList.size > 2) {
                    CrashReporter.logWarning("ProductPrice getProduct got too many pricingPhaseList (${pricingPhaseList.size})")
                }

                // the first phase with a positive price is used
                val validPricingPhase = pricingPhaseList.firstOrNull { it != null && it.priceAmountMicros > 0 }

                // Example: phases priced 0 and then 4990000 micros select the second, skipping the
                // zero-priced one. If every phase is null or zero, null is returned.
                if (validPricingPhase == null) {
                    CrashReporter.logWarning("ProductPrice getProduct could not get the price as all results do not seem valid")
                    return null
                } else {
                    productPrice = ProductPrice(validPricingPhase)
                }
            }

            // This check only warns, so a non-positive amount, a blank currency or a display
            // string without digits is still returned to the caller.
            if (productPrice.priceAmountMicros <= 0 || productPrice.priceCurrencyCode.isNullOrBlank() || !productPrice.formattedPrice.any { it.isDigit() }) {
                CrashReporter.logWarning("ProductPrice getProduct found weird price")
            }

            return productPrice
        }
    }
}
