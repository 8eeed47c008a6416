/*
 * Builds the premium upsell row. When there is a side header, the factory gives the container the
 * premium offer background. A tap opens InAppBillingActivity for the given PrePurchaseScreen and
 * logs a viral analytics event. Unlike the free-gift row, this class does not keep the binding as
 * a property after construction.
 */
package com.dormezo.activities.main_activity.extra_list_item

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ActivityMainPremiumListItemBinding
import app.util.resolveColor
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService

class ExtraItemPremiumViewHolder(binding: ActivityMainPremiumListItemBinding) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        /**
         * The listener captures prePurchaseScreen, so each row opens billing with the screen it
         * was created for.
         */
        fun create(activity: MainActivity, layoutInflater: LayoutInflater, parent: ViewGroup?, hasSideHeader: Boolean, prePurchaseScreen: PrePurchaseScreen): ExtraItemPremiumViewHolder {
            val binding = ActivityMainPremiumListItemBinding.inflate(layoutInflater, parent, false)

            if (hasSideHeader)
                binding.container.setBackgroundColor(activity.resolveColor(R.color.premium_offer_background))

            binding.root.setOnClickListener {
                // This uses the same resumed-state guard as the free-gift row, so a tap while the
                // activity is not resumed does nothing.
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    // The billing screen is started first, and the event is tracked after it.
                    activity.startActivity(InAppBillingActivity.createIntent(activity, prePurchaseScreen))
                    AnalyticsService.trackViralEvent(AnalyticsService.AnalyticsViralEvent.VIRAL_LIST_PREMIUM_PRESS_ON_GO_PREMIUM)
                }
            }

            return ExtraItemPremiumViewHolder(binding)
        }
    }
}
