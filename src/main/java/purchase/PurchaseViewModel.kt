/*
 * Starts in-app purchases for two plans by reading product and purchase data from
 * InAppBillingHelper's shared state. Each purchase method returns null as soon as any needed piece
 * is missing or the purchase call reports failure, and otherwise returns the product id it
 * requested. Creating the model clears the shared purchasing LiveData, and connectBilling opens
 * the billing connection those lookups depend on.
 */
package purchase

import android.app.Application
import androidx.annotation.UiThread
import androidx.fragment.app.FragmentActivity
import com.dormezo.in_app_billing.InAppBillingHelper
import com.dormezo.infra.BaseViewModel

class PurchaseViewModel(mContext : Application) : BaseViewModel(mContext) {

    init {
        InAppBillingHelper.purchasingLiveData.value = null
    }

    @UiThread
    fun purchaseUnlimitedPlan(activity : FragmentActivity) : String? {
        val availablePurchases = InAppBillingHelper.availablePurchases ?: return null
        val unlimitedProduct = availablePurchases.unlimitedPremiumPlanGoogleProduct ?: return null
        val skuId = unlimitedProduct.productId ?: return null

        val premiumSubscriptionGoogleProduct = availablePurchases.premiumSubscriptionGoogleProduct ?: return null
        val premiumView = premiumSubscriptionGoogleProduct.productId ?: return null
        val purchases = InAppBillingHelper.userPurchasesHistory ?: return null
        val purchase = purchases.approved.firstOrNull { it.products.contains(premiumView) }
        val originalID = purchase?.purchaseToken
        val success = InAppBillingHelper.performPurchase(activity, skuId, originalID)
        return if (success) skuId else null
    }

    @UiThread
    fun purchasePremiumPlan(activity : FragmentActivity) : String? {
        val availablePurchases = InAppBillingHelper.availablePurchases ?: return null
        val premiumProduct = availablePurchases.premiumSubscriptionGoogleProduct ?: return null
        val skuId = premiumProduct.productId ?: return null
        val success = InAppBillingHelper.performPurchase(activity, skuId)
        return if (success) skuId else null
    }

    @UiThread
    fun connectBilling(){
        InAppBillingHelper.connectToPlayBillingService(true)
    }

}
