/*
 * Provides the RecyclerView holder for an extra list row. Its factory inflates a fixed layout
 * without attaching it to the parent. It also attaches a click listener that opens the promotion
 * URL from AppSettings through ThirdPartyIntentsUtil. The opening is split into a separate
 * companion function so other code can trigger the same promotion without a row.
 */
package com.dormezo.activities.main_activity.extra_list_item

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.dormezo.activities.main_activity.MainActivity
import app.prefs.AppSettings
import com.dormezo.utils.ThirdPartyIntentsUtil
import me.sync.callerid.R

class ExtraItemProductHuntViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(
            activity: MainActivity,
            parent: ViewGroup,
            hasSideHeader: Boolean
        ): ExtraItemProductHuntViewHolder {
            val layoutResId = R.layout.activity_main__product_hunt_list_item

            val item =
                LayoutInflater.from(activity).inflate(layoutResId, parent, false)

            item.setOnClickListener {
                // Taps are ignored unless the activity is RESUMED, so a click handled while the
                // activity is pausing or stopped does not launch a website.
                if (activity.lifecycle.currentState == Lifecycle.State.RESUMED)
                    openProductAppPromotion(activity)
            }

            return ExtraItemProductHuntViewHolder(item)
        }

        /**
         * The URL is read from AppSettings on each call, not when the row is created, so a changed
         * setting applies to the next tap.
         */
        fun openProductAppPromotion(activity: Activity) {
            ThirdPartyIntentsUtil.openWebsite(activity, AppSettings.instance.getProductPromotionUrl(), true)
        }
    }
}
