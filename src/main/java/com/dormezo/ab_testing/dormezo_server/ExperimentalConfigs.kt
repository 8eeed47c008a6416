/*
 * Picks the premium subscription product id: the experiment variant's product when the billing
 * manager knows that id, otherwise the annual product.
 */
package com.dormezo.ab_testing.dormezo_server

import com.dormezo.in_app_billing.InAppBillingManager
import com.dormezo.web_services.smartcloud.experiments.responses.DCGetExperimentsResponse

object ExperimentalConfigs {

    val inAppBillingPremiumSubscription: String
        get() {
            val offeredProduct = (ExperimentsManager.getExperiment(ExperimentType.PURCHASES_OFFERED_PRODUCTS) as? DCGetExperimentsResponse.DCPurchasesOfferedProductsExperiment)?.variant?.product
            // A missing experiment, a null variant or product, or an id unknown to the billing
            // manager all give the annual default.
            return if (offeredProduct != null && InAppBillingManager.Product.getProductById(offeredProduct) != null)
                offeredProduct
            else
                InAppBillingManager.Product.SUBSCRIPTION_ANNUAL_10_DOLLARS.productId
        }
}
