/*
 * Builds the row view for the app promotion banner. The factory inflates the layout and sets the
 * caller's listener on the whole row, so any tap on it reaches that listener.
 */
package com.dormezo.activities.main_activity.extra_list_item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dormezo.syncmeapp.R

class ExtraItemAppPromotionBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup?, onClickListener: View.OnClickListener): ExtraItemAppPromotionBannerViewHolder {
            // Passing false leaves attaching the view to the RecyclerView, which the adapter does
            // later.
            val view = layoutInflater.inflate(R.layout.activity_main__app_promotion_banner_list_item, parent, false)
            view.setOnClickListener(onClickListener)
            return ExtraItemAppPromotionBannerViewHolder(view)
        }
    }
}
