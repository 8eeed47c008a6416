/*
 * Builds the free-gift banner row and keeps its binding. When there is a side header, the factory
 * gives the container the premium offer background. A tap on the row logs a banner-click analytics
 * event and then passes the activity to FreeGiftHelper.
 */
package com.dormezo.activities.main_activity.extra_list_item

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.freegift.FreeGiftHelper
import app.ui.binding.FreeGiftListItemBinding
import app.util.resolveColor
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService

class ExtraItemFreeGiftViewHolder(val binding: FreeGiftListItemBinding) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        fun create(activity: MainActivity, layoutInflater: LayoutInflater, parent: ViewGroup?, hasSideHeader: Boolean): ExtraItemFreeGiftViewHolder {
            val binding = FreeGiftListItemBinding.inflate(layoutInflater, parent, false)

            // When hasSideHeader is false, the layout keeps its own background.
            if (hasSideHeader)
                binding.container.setBackgroundColor(activity.resolveColor(R.color.premium_offer_background))

            binding.root.setOnClickListener {
                // A tap is ignored unless the activity is resumed, so a paused, stopped or
                // destroyed activity gets no event and no navigation.
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    AnalyticsService.trackFreeGiftViaSmsEvent(AnalyticsService.FreeGiftViaSmsEvent.FREE_GIFT_BANNER_CLICKED)
                    FreeGiftHelper.showFreeGiftOrRedirect(activity)
                }
            }

            return ExtraItemFreeGiftViewHolder(binding)
        }
    }
}
